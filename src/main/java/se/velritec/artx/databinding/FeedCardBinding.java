/*
 * Gives typed access to the views of the feed_card layout, a RelativeLayout root holding twenty
 * named child views that include a custom PollView. Callers get an instance from either inflate
 * method, which inflates the layout and delegates to bind, or from bind directly when the tree
 * already exists. bind finds each child by ID in a fixed order and builds the object through the
 * private constructor only when all are present. The instance holds nothing but final view
 * references, so one binding serves one inflated card for as long as the caller keeps it.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;
import se.velritec.artx.ui.post.PollView;

public final class FeedCardBinding implements ViewBinding {
  /**
   * The view passed to bind, kept so getRoot can return it; bind requires it to be a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Unlike the tile binding, where the card is the root itself, this CardView is a child found by
   * its card_view ID.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView channelBtn;

  @NonNull
  public final ImageView collabIndicator;

  @NonNull
  public final ImageView commentBtn;

  @NonNull
  public final TextView commentCount;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ImageView gifIndicator;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout imageContainer;

  @NonNull
  public final ImageView likeBtn;

  @NonNull
  public final TextView name;

  /**
   * A custom view type from the post UI; bind requires the view with the poll ID to be a PollView,
   * or the assignment fails with ClassCastException.
   */
  @NonNull
  public final PollView poll;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextView reactionCount;

  @NonNull
  public final FrameLayout sensitiveOverlay;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView username;

  /**
   * Reached only from bind after all twenty lookups succeed, so every public field is non-null.
   */
  private FeedCardBinding(@NonNull RelativeLayout rootView, @NonNull CardView cardView,
      @NonNull TextView channelBtn, @NonNull ImageView collabIndicator,
      @NonNull ImageView commentBtn, @NonNull TextView commentCount, @NonNull TextView description,
      @NonNull LinearLayout footer, @NonNull ImageView gifIndicator, @NonNull LinearLayout header,
      @NonNull ImageView image, @NonNull ConstraintLayout imageContainer,
      @NonNull ImageView likeBtn, @NonNull TextView name, @NonNull PollView poll,
      @NonNull ImageView profileImage, @NonNull TextView reactionCount,
      @NonNull FrameLayout sensitiveOverlay, @NonNull TextView time, @NonNull TextView title,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.channelBtn = channelBtn;
    this.collabIndicator = collabIndicator;
    this.commentBtn = commentBtn;
    this.commentCount = commentCount;
    this.description = description;
    this.footer = footer;
    this.gifIndicator = gifIndicator;
    this.header = header;
    this.image = image;
    this.imageContainer = imageContainer;
    this.likeBtn = likeBtn;
    this.name = name;
    this.poll = poll;
    this.profileImage = profileImage;
    this.reactionCount = reactionCount;
    this.sensitiveOverlay = sensitiveOverlay;
    this.time = time;
    this.title = title;
    this.username = username;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment; the caller must add the
    // returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view, while the parent still supplies layout
    // params; the view is attached on the next lines only if requested. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.feed_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedCardBinding bind(@NonNull View rootView) {
    // Receives the ID of the first view not found; it is used only when control leaves the
    // labelled block through a break.
    int id;
    // The lookups run in field order, and the first null breaks out, so the error reports a single
    // ID even when several views are absent from the layout.
    missingId: {
      // findViewById checks the root and all its descendants and returns null when nothing
      // matches, which the following check turns into a break.
      CardView cardView = rootView.findViewById(R.id.card_view);
      if (cardView == null) {
        id = R.id.card_view;
        break missingId;
      }

      TextView channelBtn = rootView.findViewById(R.id.channel_btn);
      if (channelBtn == null) {
        id = R.id.channel_btn;
        break missingId;
      }

      ImageView collabIndicator = rootView.findViewById(R.id.collab_indicator);
      if (collabIndicator == null) {
        id = R.id.collab_indicator;
        break missingId;
      }

      ImageView commentBtn = rootView.findViewById(R.id.comment_btn);
      if (commentBtn == null) {
        id = R.id.comment_btn;
        break missingId;
      }

      TextView commentCount = rootView.findViewById(R.id.comment_count);
      if (commentCount == null) {
        id = R.id.comment_count;
        break missingId;
      }

      TextView description = rootView.findViewById(R.id.description);
      if (description == null) {
        id = R.id.description;
        break missingId;
      }

      LinearLayout footer = rootView.findViewById(R.id.footer);
      if (footer == null) {
        id = R.id.footer;
        break missingId;
      }

      ImageView gifIndicator = rootView.findViewById(R.id.gif_indicator);
      if (gifIndicator == null) {
        id = R.id.gif_indicator;
        break missingId;
      }

      LinearLayout header = rootView.findViewById(R.id.header);
      if (header == null) {
        id = R.id.header;
        break missingId;
      }

      ImageView image = rootView.findViewById(R.id.image);
      if (image == null) {
        id = R.id.image;
        break missingId;
      }

      ConstraintLayout imageContainer = rootView.findViewById(R.id.image_container);
      if (imageContainer == null) {
        id = R.id.image_container;
        break missingId;
      }

      ImageView likeBtn = rootView.findViewById(R.id.like_btn);
      if (likeBtn == null) {
        id = R.id.like_btn;
        break missingId;
      }

      TextView name = rootView.findViewById(R.id.name);
      if (name == null) {
        id = R.id.name;
        break missingId;
      }

      // If the layout puts a different view type under this ID, the typed assignment throws
      // ClassCastException instead of reporting a missing view.
      PollView poll = rootView.findViewById(R.id.poll);
      if (poll == null) {
        id = R.id.poll;
        break missingId;
      }

      ImageView profileImage = rootView.findViewById(R.id.profile_image);
      if (profileImage == null) {
        id = R.id.profile_image;
        break missingId;
      }

      TextView reactionCount = rootView.findViewById(R.id.reaction_count);
      if (reactionCount == null) {
        id = R.id.reaction_count;
        break missingId;
      }

      FrameLayout sensitiveOverlay = rootView.findViewById(R.id.sensitive_overlay);
      if (sensitiveOverlay == null) {
        id = R.id.sensitive_overlay;
        break missingId;
      }

      TextView time = rootView.findViewById(R.id.time);
      if (time == null) {
        id = R.id.time;
        break missingId;
      }

      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }

      TextView username = rootView.findViewById(R.id.username);
      if (username == null) {
        id = R.id.username;
        break missingId;
      }

      // The root cast throws ClassCastException if the inflated layout's top view is not a
      // RelativeLayout.
      return new FeedCardBinding((RelativeLayout) rootView, cardView, channelBtn, collabIndicator,
          commentBtn, commentCount, description, footer, gifIndicator, header, image, imageContainer,
          likeBtn, name, poll, profileImage, reactionCount, sensitiveOverlay, time, title, username);
    }
    // Resolves the numeric ID to its full resource name, such as se.velritec.artx:id/poll, so the
    // message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
