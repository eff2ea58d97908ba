/*
 * Binds the user list layout: a FrameLayout root with a TextView empty, a ProgressBar progress and
 * a RecyclerView users. inflate hands the inflated root to bind. bind looks up empty, progress and
 * users in that order and stops at the first one missing, throwing a NullPointerException with its
 * resource name.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class UserListFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView users;

  private UserListFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView empty, @NonNull ProgressBar progress, @NonNull RecyclerView users) {
    this.rootView = rootView;
    this.empty = empty;
    this.progress = progress;
    this.users = users;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that root is its own FrameLayout; attaching is done by
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.user_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserListFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // If progress and users are both missing, only progress is reported, because its lookup breaks
    // out first.
    missingId: {
      id = R.id.empty;
      TextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.users;
      RecyclerView users = rootView.findViewById(id);
      if (users == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new UserListFragmentBinding((FrameLayout) rootView, empty, progress, users);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
