/*
 * Wraps the inflated comments_fragment layout so callers reach its fourteen public view fields
 * through typed final references instead of repeated lookups. A caller either inflates the layout
 * with one of the two inflate methods or passes an already inflated tree to bind. Both routes end
 * in bind, which resolves every view once and hands them to the private constructor. The object
 * keeps no state beyond those references, and getRoot returns the top view for the host to
 * display.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class CommentsFragmentBinding implements ViewBinding {
  /**
   * Top of the bound tree; it is the same object as container, because bind casts the root for
   * both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View commentMargin;

  @NonNull
  public final RecyclerView comments;

  /**
   * Not looked up by ID: bind fills it with the root view itself, so this field and getRoot return
   * one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView imageBtn;

  @NonNull
  public final EditText newComment;

  @NonNull
  public final FrameLayout notificationBanner;

  @NonNull
  public final TextView notificationStatus;

  @NonNull
  public final Button notificationsOnBtn;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final FragmentContainerView searchFragment;

  @NonNull
  public final ImageView sendBtn;

  @NonNull
  public final TextView status;

  @NonNull
  public final FrameLayout statusContainer;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is null once an
   * instance exists.
   */
  private CommentsFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull View commentMargin,
      @NonNull RecyclerView comments, @NonNull ConstraintLayout container,
      @NonNull ImageView imageBtn, @NonNull EditText newComment,
      @NonNull FrameLayout notificationBanner, @NonNull TextView notificationStatus,
      @NonNull Button notificationsOnBtn, @NonNull ProgressBar progress,
      @NonNull FrameLayout searchContainer, @NonNull FragmentContainerView searchFragment,
      @NonNull ImageView sendBtn, @NonNull TextView status, @NonNull FrameLayout statusContainer) {
    this.rootView = rootView;
    this.commentMargin = commentMargin;
    this.comments = comments;
    this.container = container;
    this.imageBtn = imageBtn;
    this.newComment = newComment;
    this.notificationBanner = notificationBanner;
    this.notificationStatus = notificationStatus;
    this.notificationsOnBtn = notificationsOnBtn;
    this.progress = progress;
    this.searchContainer = searchContainer;
    this.searchFragment = searchFragment;
    this.sendBtn = sendBtn;
    this.status = status;
    this.statusContainer = statusContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params derived from a container and
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params that suit it, while false stops
    // it from attaching; attachment, if wanted, happens just below. When attachToParent is true,
    // parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.comments_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentsFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID of the first lookup that failed; it is read only after a break leaves the
    // labelled block.
    int id;
    // Each check breaks out of this block at the first missing view, so only one ID is reported
    // even if several are absent; reaching the return means every view was found.
    missingId: {
      // findViewById searches the root and its descendants; a view whose ID matches but whose type
      // differs makes the assignment throw ClassCastException.
      View commentMargin = rootView.findViewById(R.id.comment_margin);
      if (commentMargin == null) {
        id = R.id.comment_margin;
        break missingId;
      }

      RecyclerView comments = rootView.findViewById(R.id.comments);
      if (comments == null) {
        id = R.id.comments;
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type throws ClassCastException
      // here, before the remaining lookups run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      ImageView imageBtn = rootView.findViewById(R.id.image_btn);
      if (imageBtn == null) {
        id = R.id.image_btn;
        break missingId;
      }

      EditText newComment = rootView.findViewById(R.id.new_comment);
      if (newComment == null) {
        id = R.id.new_comment;
        break missingId;
      }

      FrameLayout notificationBanner = rootView.findViewById(R.id.notification_banner);
      if (notificationBanner == null) {
        id = R.id.notification_banner;
        break missingId;
      }

      TextView notificationStatus = rootView.findViewById(R.id.notification_status);
      if (notificationStatus == null) {
        id = R.id.notification_status;
        break missingId;
      }

      Button notificationsOnBtn = rootView.findViewById(R.id.notifications_on_btn);
      if (notificationsOnBtn == null) {
        id = R.id.notifications_on_btn;
        break missingId;
      }

      ProgressBar progress = rootView.findViewById(R.id.progress);
      if (progress == null) {
        id = R.id.progress;
        break missingId;
      }

      FrameLayout searchContainer = rootView.findViewById(R.id.search_container);
      if (searchContainer == null) {
        id = R.id.search_container;
        break missingId;
      }

      FragmentContainerView searchFragment = rootView.findViewById(R.id.search_fragment);
      if (searchFragment == null) {
        id = R.id.search_fragment;
        break missingId;
      }

      ImageView sendBtn = rootView.findViewById(R.id.send_btn);
      if (sendBtn == null) {
        id = R.id.send_btn;
        break missingId;
      }

      TextView status = rootView.findViewById(R.id.status);
      if (status == null) {
        id = R.id.status;
        break missingId;
      }

      FrameLayout statusContainer = rootView.findViewById(R.id.status_container);
      if (statusContainer == null) {
        id = R.id.status_container;
        break missingId;
      }

      return new CommentsFragmentBinding((ConstraintLayout) rootView, commentMargin, comments,
          container, imageBtn, newComment, notificationBanner, notificationStatus,
          notificationsOnBtn, progress, searchContainer, searchFragment, sendBtn, status,
          statusContainer);
    }
    // Turns the integer ID into its full resource name, such as se.velritec.artx:id/status, so the
    // exception message names the missing view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
