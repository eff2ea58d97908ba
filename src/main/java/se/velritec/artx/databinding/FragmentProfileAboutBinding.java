/*
 * Binds the profile about layout: a ScrollView root holding a RecyclerView of badges and four
 * TextViews. inflate hands the root to bind, which looks up the five children by id and then
 * reuses the root as the scroll field. The binding is constructed only if every lookup found a
 * view.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FragmentProfileAboutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView badges;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView joinDate;

  @NonNull
  public final TextView memberNumber;

  @NonNull
  public final TextView postCount;

  /**
   * scroll is not a separate child. bind assigns it the root, so it is the same object getRoot()
   * returns.
   */
  @NonNull
  public final ScrollView scroll;

  private FragmentProfileAboutBinding(@NonNull ScrollView rootView, @NonNull RecyclerView badges,
      @NonNull TextView description, @NonNull TextView joinDate, @NonNull TextView memberNumber,
      @NonNull TextView postCount, @NonNull ScrollView scroll) {
    this.rootView = rootView;
    this.badges = badges;
    this.description = description;
    this.joinDate = joinDate;
    this.memberNumber = memberNumber;
    this.postCount = postCount;
    this.scroll = scroll;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws at addView, so pass a container whenever
    // attaching.
    View root = inflater.inflate(R.layout.fragment_profile_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileAboutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    missingId: {
      // The checks run in the order badges, description, join_date, member_number, post_count.
      // With join_date and post_count both absent, join_date is the one reported.
      id = R.id.badges;
      RecyclerView badges = rootView.findViewById(id);
      if (badges == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.join_date;
      TextView joinDate = rootView.findViewById(id);
      if (joinDate == null) {
        break missingId;
      }

      id = R.id.member_number;
      TextView memberNumber = rootView.findViewById(id);
      if (memberNumber == null) {
        break missingId;
      }

      id = R.id.post_count;
      TextView postCount = rootView.findViewById(id);
      if (postCount == null) {
        break missingId;
      }

      // scroll needs no null check because it is the root itself. The cast throws
      // ClassCastException if the root is not a ScrollView.
      ScrollView scroll = (ScrollView) rootView;

      return new FragmentProfileAboutBinding((ScrollView) rootView, badges, description, joinDate,
          memberNumber, postCount, scroll);
    }
    // This line is reached only by a break, so id is the first absent one, and scroll can never be
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
