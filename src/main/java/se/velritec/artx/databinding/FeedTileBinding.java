/*
 * Binds the feed_tile layout, whose root is a CardView, to fifteen typed public fields, including
 * a custom FadeView for the text area. Callers inflate through either inflate method, which
 * delegates to bind, or call bind on an existing tree. bind casts the root for the cardView field,
 * looks up the other fourteen views by ID in a fixed order, and stops at the first missing one
 * with an exception naming it. Once built, the object only holds final references to one tile's
 * views.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;
import se.velritec.artx.ui.feed.FadeView;

public final class FeedTileBinding implements ViewBinding {
  /**
   * Same object as cardView, since bind assigns the cast root to both.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Not found by ID: bind uses the root itself, so changing the layout's root type breaks the cast
   * in bind.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView contentTypeIcon;

  @NonNull
  public final ConstraintLayout footerNameSection;

  @NonNull
  public final ImageView gifIndicator;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView previewDescription;

  @NonNull
  public final TextView previewTitle;

  @NonNull
  public final FrameLayout sensitiveOverlay;

  @NonNull
  public final LinearLayout textContainer;

  /**
   * A custom view from the feed UI; bind needs the text_fade view to be a FadeView, or the
   * assignment throws ClassCastException.
   */
  @NonNull
  public final FadeView textFade;

  @NonNull
  public final FrameLayout thumb;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  /**
   * Reached only from bind after every lookup succeeds, so all fields are non-null.
   */
  private FeedTileBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageView contentTypeIcon, @NonNull ConstraintLayout footerNameSection,
      @NonNull ImageView gifIndicator, @NonNull ImageView image,
      @NonNull FrameLayout imageContainer, @NonNull TextView name,
      @NonNull TextView previewDescription, @NonNull TextView previewTitle,
      @NonNull FrameLayout sensitiveOverlay, @NonNull LinearLayout textContainer,
      @NonNull FadeView textFade, @NonNull FrameLayout thumb, @NonNull TextView time,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.contentTypeIcon = contentTypeIcon;
    this.footerNameSection = footerNameSection;
    this.gifIndicator = gifIndicator;
    this.image = image;
    this.imageContainer = imageContainer;
    this.name = name;
    this.previewDescription = previewDescription;
    this.previewTitle = previewTitle;
    this.sensitiveOverlay = sensitiveOverlay;
    this.textContainer = textContainer;
    this.textFade = textFade;
    this.thumb = thumb;
    this.time = time;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedTileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller decides where the returned CardView
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching is done explicitly on the next
    // lines, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.feed_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedTileBinding bind(@NonNull View rootView) {
    // Set to the ID of the first view not found and read only after a break leaves the labelled
    // block.
    int id;
    // Each check below exits this block at the first missing view, so the thrown message names one
    // ID even if several are absent.
    missingId: {
      // The root must be a CardView, or this cast throws ClassCastException before any lookup
      // runs.
      CardView cardView = (CardView) rootView;

      // findViewById searches the root and its descendants and returns null when no view has this
      // ID.
      ImageView contentTypeIcon = rootView.findViewById(R.id.content_type_icon);
      if (contentTypeIcon == null) {
        id = R.id.content_type_icon;
        break missingId;
      }

      ConstraintLayout footerNameSection = rootView.findViewById(R.id.footer_name_section);
      if (footerNameSection == null) {
        id = R.id.footer_name_section;
        break missingId;
      }

      ImageView gifIndicator = rootView.findViewById(R.id.gif_indicator);
      if (gifIndicator == null) {
        id = R.id.gif_indicator;
        break missingId;
      }

      ImageView image = rootView.findViewById(R.id.image);
      if (image == null) {
        id = R.id.image;
        break missingId;
      }

      FrameLayout imageContainer = rootView.findViewById(R.id.image_container);
      if (imageContainer == null) {
        id = R.id.image_container;
        break missingId;
      }

      TextView name = rootView.findViewById(R.id.name);
      if (name == null) {
        id = R.id.name;
        break missingId;
      }

      TextView previewDescription = rootView.findViewById(R.id.preview_description);
      if (previewDescription == null) {
        id = R.id.preview_description;
        break missingId;
      }

      TextView previewTitle = rootView.findViewById(R.id.preview_title);
      if (previewTitle == null) {
        id = R.id.preview_title;
        break missingId;
      }

      FrameLayout sensitiveOverlay = rootView.findViewById(R.id.sensitive_overlay);
      if (sensitiveOverlay == null) {
        id = R.id.sensitive_overlay;
        break missingId;
      }

      LinearLayout textContainer = rootView.findViewById(R.id.text_container);
      if (textContainer == null) {
        id = R.id.text_container;
        break missingId;
      }

      FadeView textFade = rootView.findViewById(R.id.text_fade);
      if (textFade == null) {
        id = R.id.text_fade;
        break missingId;
      }

      FrameLayout thumb = rootView.findViewById(R.id.thumb);
      if (thumb == null) {
        id = R.id.thumb;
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

      return new FeedTileBinding((CardView) rootView, cardView, contentTypeIcon, footerNameSection,
          gifIndicator, image, imageContainer, name, previewDescription, previewTitle,
          sensitiveOverlay, textContainer, textFade, thumb, time, title);
    }
    // Turns the integer ID into a full name such as se.velritec.artx:id/thumb for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
