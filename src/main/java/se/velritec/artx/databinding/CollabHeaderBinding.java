/*
 * Binds the collab header layout, an image plus five text views, to typed fields. inflate builds
 * the view tree from the layout and passes its root to bind, which looks up each child by id in
 * field order and stops at the first missing one with an error naming it.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

/**
 * One final reference per child, set in the private constructor, so a holder is never half-filled.
 */
public final class CollabHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView collabImage;

  @NonNull
  public final TextView createdAt;

  @NonNull
  public final TextView createdBy;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView remixCount;

  @NonNull
  public final TextView title;

  /**
   * Reached only from bind, after all six lookups have succeeded.
   */
  private CollabHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView collabImage, @NonNull TextView createdAt, @NonNull TextView createdBy, @NonNull TextView description, @NonNull TextView remixCount, @NonNull TextView title) {
    this.rootView = rootView;
    this.collabImage = collabImage;
    this.createdAt = createdAt;
    this.createdBy = createdBy;
    this.description = description;
    this.remixCount = remixCount;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollabHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollabHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters only; addView below attaches the root, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.collab_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollabHeaderBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // Every failed lookup breaks to the throw after this block; the return inside is reached only
    // with all six views found.
    missingId: {
      id = R.id.collab_image;
      ImageView collabImage = rootView.findViewById(id);
      if (collabImage == null) {
        break missingId;
      }

      id = R.id.created_at;
      TextView createdAt = rootView.findViewById(id);
      if (createdAt == null) {
        break missingId;
      }

      id = R.id.created_by;
      TextView createdBy = rootView.findViewById(id);
      if (createdBy == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.remix_count;
      TextView remixCount = rootView.findViewById(id);
      if (remixCount == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new CollabHeaderBinding((LinearLayout) rootView, collabImage, createdAt, createdBy, description, remixCount, title);
    }
    // For example, with no remix count view the first four lookups pass and the message names the
    // remix_count resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
