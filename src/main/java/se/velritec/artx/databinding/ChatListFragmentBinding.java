/*
 * Binds the chat list layout, made of a list, a progress bar and a swipe-to-refresh container, to
 * typed fields. inflate builds the tree and passes the root to bind, which checks each id in turn
 * and throws on the first missing view.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class ChatListFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView chats;

  @NonNull
  public final ProgressBar progress;

  /**
   * A SwipeRefreshLayout from AndroidX; the view under this id must be that class, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwipeRefreshLayout swipe;

  private ChatListFragmentBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView chats, @NonNull ProgressBar progress, @NonNull SwipeRefreshLayout swipe) {
    this.rootView = rootView;
    this.chats = chats;
    this.progress = progress;
    this.swipe = swipe;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent only for layout parameters; when attachToParent is true, addView attaches
    // the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // The three lookups run in field order; the first null breaks out, so later ids are not
    // checked.
    missingId: {
      id = R.id.chats;
      RecyclerView chats = rootView.findViewById(id);
      if (chats == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = rootView.findViewById(id);
      if (swipe == null) {
        break missingId;
      }

      // The top view must be a FrameLayout for this cast to succeed.
      return new ChatListFragmentBinding((FrameLayout) rootView, chats, progress, swipe);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
