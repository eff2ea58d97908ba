/*
 * Binds the notifications layout, whose SwipeRefreshLayout root wraps a RecyclerView. inflate
 * passes the root to bind, which looks up the list by id and reuses the root itself as the swipe
 * field.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView notifications;

  @NonNull
  public final SwipeRefreshLayout swipe;

  private FragmentNotificationsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView notifications, @NonNull SwipeRefreshLayout swipe) {
    this.rootView = rootView;
    this.notifications = notifications;
    this.swipe = swipe;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    missingId: {
      // The list is the only child looked up, so it is the only id that can appear in the error
      // message.
      id = R.id.notifications;
      RecyclerView notifications = rootView.findViewById(id);
      if (notifications == null) {
        break missingId;
      }

      // No lookup is made for swipe; it is the root cast again. So swipe and getRoot() return the
      // same object, and a root of any other type throws ClassCastException here.
      SwipeRefreshLayout swipe = (SwipeRefreshLayout) rootView;

      return new FragmentNotificationsBinding((SwipeRefreshLayout) rootView, notifications, swipe);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
