/*
 * Binds the chat screen layout to typed fields: inflate builds the view tree and passes its root
 * to bind, which finds each of ten required children by id before building the holder. Here bind
 * writes the id only when a lookup fails, so the throw at the end names the view that was missing.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

/**
 * Fields are final and set once; the layout must declare each id with a compatible view type.
 */
public final class ChatFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageBtn;

  @NonNull
  public final RecyclerView messages;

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
  public final ImageView sendBtn;

  @NonNull
  public final TextView status;

  @NonNull
  public final FrameLayout statusContainer;

  /**
   * Private, so the only way to get an instance is through bind, after every lookup has succeeded.
   */
  private ChatFragmentBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageBtn,
      @NonNull RecyclerView messages, @NonNull EditText newComment,
      @NonNull FrameLayout notificationBanner, @NonNull TextView notificationStatus,
      @NonNull Button notificationsOnBtn, @NonNull ProgressBar progress,
      @NonNull ImageView sendBtn, @NonNull TextView status,
      @NonNull FrameLayout statusContainer) {
    this.rootView = rootView;
    this.imageBtn = imageBtn;
    this.messages = messages;
    this.newComment = newComment;
    this.notificationBanner = notificationBanner;
    this.notificationStatus = notificationStatus;
    this.notificationsOnBtn = notificationsOnBtn;
    this.progress = progress;
    this.sendBtn = sendBtn;
    this.status = status;
    this.statusContainer = statusContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: without a parent the root receives no parent-based layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false even when attachToParent is true, so the root is added exactly once, by the
    // addView below; a true flag with a null parent fails there.
    View root = inflater.inflate(R.layout.chat_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatFragmentBinding bind(@NonNull View rootView) {
    // Left unassigned until a lookup fails; Java's definite-assignment rule accepts the read below
    // because each break follows an assignment and the block otherwise ends in return.
    int id;
    missingId: {
      // Looks up by the literal id and stores it in id only on failure, so a successful run never
      // touches id.
      ImageView imageBtn = rootView.findViewById(R.id.image_btn);
      if (imageBtn == null) {
        id = R.id.image_btn;
        break missingId;
      }

      RecyclerView messages = rootView.findViewById(R.id.messages);
      if (messages == null) {
        id = R.id.messages;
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

      // The root is cast to LinearLayout, so a layout with another top view type fails here even
      // if every child exists.
      return new ChatFragmentBinding((LinearLayout) rootView, imageBtn, messages, newComment,
          notificationBanner, notificationStatus, notificationsOnBtn, progress, sendBtn, status,
          statusContainer);
    }
    // For example, if the notifications button is absent, the first five lookups pass and the
    // message names the notifications_on_btn resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
