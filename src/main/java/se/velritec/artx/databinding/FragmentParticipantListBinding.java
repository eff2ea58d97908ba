/*
 * Binds the participant list layout, whose only view is its RecyclerView root. bind does no
 * lookups; it casts the root and stores it twice.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FragmentParticipantListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView userList;

  private FragmentParticipantListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView userList) {
    this.rootView = rootView;
    this.userList = userList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParticipantListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParticipantListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_participant_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentParticipantListBinding bind(@NonNull View rootView) {
    // With no children to look up, the only input check is for a null root, which is reported by
    // name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // userList and the root are the same object. A root that is not a RecyclerView throws
    // ClassCastException at this cast.
    RecyclerView userList = (RecyclerView) rootView;

    return new FragmentParticipantListBinding((RecyclerView) rootView, userList);
  }
}
