/*
 * Wraps the post screen's view tree, whose root is a ScrollView, and exposes its child views as
 * typed public fields so callers need no findViewById calls of their own. Both inflate overloads
 * build the tree from R.layout.activity_post_view and pass it to bind. bind looks up each child by
 * id in a fixed order and builds the instance through the private constructor. If any lookup
 * returns null, bind stops at that view and throws a NullPointerException naming its resource id,
 * so an instance only exists with every field non-null.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;
import se.velritec.artx.ui.post.PollView;

public final class ActivityPostViewBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type so
   * callers get a ScrollView without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView channelBtn;

  @NonNull
  public final LinearLayout collabBar;

  @NonNull
  public final Button collabBaseBtn;

  @NonNull
  public final Button collabEditBtn;

  @NonNull
  public final Button collabOpenBtn;

  @NonNull
  public final Button collabPostBtn;

  @NonNull
  public final ImageView commentBtn;

  @NonNull
  public final TextView commentCount;

  @NonNull
  public final TextView createdAt;

  @NonNull
  public final ImageView gifIndicator;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final LinearLayout info;

  @NonNull
  public final ImageView likeBtn;

  @NonNull
  public final TextView name;

  /**
   * PollView is the app's own class from the ui.post package, so the layout must declare a
   * PollView under R.id.poll for the assignment in bind to succeed.
   */
  @NonNull
  public final PollView poll;

  @NonNull
  public final TextView postDescription;

  @NonNull
  public final TextView postTitle;

  @NonNull
  public final LinearLayout profile;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView reactionCount;

  @NonNull
  public final TextView username;

  /**
   * Private, so bind is the only way to create an instance; it stores the views as given and
   * relies on bind's null checks.
   */
  private ActivityPostViewBinding(@NonNull ScrollView rootView, @NonNull TextView channelBtn,
      @NonNull LinearLayout collabBar, @NonNull Button collabBaseBtn,
      @NonNull Button collabEditBtn, @NonNull Button collabOpenBtn,
      @NonNull Button collabPostBtn, @NonNull ImageView commentBtn,
      @NonNull TextView commentCount, @NonNull TextView createdAt, @NonNull ImageView gifIndicator,
      @NonNull ImageView image, @NonNull FrameLayout imageContainer, @NonNull LinearLayout info,
      @NonNull ImageView likeBtn, @NonNull TextView name, @NonNull PollView poll,
      @NonNull TextView postDescription, @NonNull TextView postTitle, @NonNull LinearLayout profile,
      @NonNull ImageView profileImage, @NonNull ProgressBar progress,
      @NonNull TextView reactionCount, @NonNull TextView username) {
    this.rootView = rootView;
    this.channelBtn = channelBtn;
    this.collabBar = collabBar;
    this.collabBaseBtn = collabBaseBtn;
    this.collabEditBtn = collabEditBtn;
    this.collabOpenBtn = collabOpenBtn;
    this.collabPostBtn = collabPostBtn;
    this.commentBtn = commentBtn;
    this.commentCount = commentCount;
    this.createdAt = createdAt;
    this.gifIndicator = gifIndicator;
    this.image = image;
    this.imageContainer = imageContainer;
    this.info = info;
    this.likeBtn = likeBtn;
    this.name = name;
    this.poll = poll;
    this.postDescription = postDescription;
    this.postTitle = postTitle;
    this.profile = profile;
    this.profileImage = profileImage;
    this.progress = progress;
    this.reactionCount = reactionCount;
    this.username = username;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPostViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and its layout attributes have no parent to
    // be resolved against; the caller must put getRoot() into the hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPostViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, because with true the inflater returns
    // the parent instead of the layout root, and bind could not cast that to ScrollView.
    View root = inflater.inflate(R.layout.activity_post_view, parent, false);
    // With attachToParent true, the parent must be non-null because addView is called on it
    // directly; the root is appended as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so a missing-view exception leaves the root already added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPostViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block to the error path below it, while
    // success leaves through the return inside, so the code after the block runs only when a view
    // is missing.
    missingId: {
      id = R.id.channel_btn;
      // findViewById has a generic return type, so the result is cast at this assignment; a view
      // with this id but of another class throws ClassCastException here rather than reaching the
      // missing-view error.
      TextView channelBtn = rootView.findViewById(id);
      if (channelBtn == null) {
        break missingId;
      }

      id = R.id.collab_bar;
      LinearLayout collabBar = rootView.findViewById(id);
      if (collabBar == null) {
        break missingId;
      }

      id = R.id.collab_base_btn;
      Button collabBaseBtn = rootView.findViewById(id);
      if (collabBaseBtn == null) {
        break missingId;
      }

      id = R.id.collab_edit_btn;
      Button collabEditBtn = rootView.findViewById(id);
      if (collabEditBtn == null) {
        break missingId;
      }

      id = R.id.collab_open_btn;
      Button collabOpenBtn = rootView.findViewById(id);
      if (collabOpenBtn == null) {
        break missingId;
      }

      id = R.id.collab_post_btn;
      Button collabPostBtn = rootView.findViewById(id);
      if (collabPostBtn == null) {
        break missingId;
      }

      id = R.id.comment_btn;
      ImageView commentBtn = rootView.findViewById(id);
      if (commentBtn == null) {
        break missingId;
      }

      id = R.id.comment_count;
      TextView commentCount = rootView.findViewById(id);
      if (commentCount == null) {
        break missingId;
      }

      id = R.id.created_at;
      TextView createdAt = rootView.findViewById(id);
      if (createdAt == null) {
        break missingId;
      }

      id = R.id.gif_indicator;
      ImageView gifIndicator = rootView.findViewById(id);
      if (gifIndicator == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_container;
      FrameLayout imageContainer = rootView.findViewById(id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.info;
      LinearLayout info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.like_btn;
      ImageView likeBtn = rootView.findViewById(id);
      if (likeBtn == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.poll;
      PollView poll = rootView.findViewById(id);
      if (poll == null) {
        break missingId;
      }

      id = R.id.post_description;
      TextView postDescription = rootView.findViewById(id);
      if (postDescription == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = rootView.findViewById(id);
      if (postTitle == null) {
        break missingId;
      }

      id = R.id.profile;
      LinearLayout profile = rootView.findViewById(id);
      if (profile == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.reaction_count;
      TextView reactionCount = rootView.findViewById(id);
      if (reactionCount == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after all children are found, so a layout whose top
      // element is another type fails here with ClassCastException.
      return new ActivityPostViewBinding((ScrollView) rootView, channelBtn, collabBar,
          collabBaseBtn, collabEditBtn, collabOpenBtn, collabPostBtn, commentBtn, commentCount,
          createdAt, gifIndicator, image, imageContainer, info, likeBtn, name, poll, postDescription,
          postTitle, profile, profileImage, progress, reactionCount, username);
    }
    // Example: if the layout lacks R.id.poll, the earlier lookups succeed and id still holds
    // R.id.poll at the break. getResourceName then gives a package:id/poll style name for the
    // message. Only the first missing view in lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
