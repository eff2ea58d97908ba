/*
 * Binds the layer item layout, whose LinearLayout root holds a thumb image and a visibility image.
 * inflate creates the layout and calls bind. bind finds both views by id, thumb first, and either
 * returns the binding or throws a NullPointerException naming the first id that is missing.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class LayerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final ImageView visibility;

  private LayerItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView thumb, @NonNull ImageView visibility) {
    this.rootView = rootView;
    this.thumb = thumb;
    this.visibility = visibility;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that root is its own LinearLayout, and attaching is left
    // to the addView below.
    View root = inflater.inflate(R.layout.layer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayerItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // If both views are missing, only thumb is reported, because its lookup breaks out first.
    missingId: {
      id = R.id.thumb;
      ImageView thumb = rootView.findViewById(id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.visibility;
      ImageView visibility = rootView.findViewById(id);
      if (visibility == null) {
        break missingId;
      }

      // The root itself is cast, so a layout whose root is not a LinearLayout fails here with
      // ClassCastException.
      return new LayerItemBinding((LinearLayout) rootView, thumb, visibility);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
