/*
 * Binds a LinearLayout from R.layout.brush_asset_selector that holds two pairs of views: a stamp
 * container with its ImageView, and a texture container with its ImageView. bind looks up the four
 * ids in that order and builds the instance only if all of them exist. Otherwise it throws a
 * NullPointerException naming the first absent id, resolved through the root's Resources.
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

public final class BrushAssetSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout stamp;

  @NonNull
  public final ImageView stampImage;

  @NonNull
  public final LinearLayout texture;

  @NonNull
  public final ImageView textureImage;

  private BrushAssetSelectorBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout stamp,
      @NonNull ImageView stampImage, @NonNull LinearLayout texture,
      @NonNull ImageView textureImage) {
    this.rootView = rootView;
    this.stamp = stamp;
    this.stampImage = stampImage;
    this.texture = texture;
    this.textureImage = textureImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrushAssetSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrushAssetSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any parent only supplies layout parameters here; the view is added to it afterwards by
    // addView when attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.brush_asset_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrushAssetSelectorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in field order, so if both stamp and texture were missing, the error would
      // name stamp, the first one checked.
      id = R.id.stamp;
      LinearLayout stamp = rootView.findViewById(id);
      if (stamp == null) {
        break missingId;
      }

      id = R.id.stamp_image;
      ImageView stampImage = rootView.findViewById(id);
      if (stampImage == null) {
        break missingId;
      }

      id = R.id.texture;
      LinearLayout texture = rootView.findViewById(id);
      if (texture == null) {
        break missingId;
      }

      id = R.id.texture_image;
      ImageView textureImage = rootView.findViewById(id);
      if (textureImage == null) {
        break missingId;
      }

      // Children are found before the root cast, so a root that is not a LinearLayout is only
      // detected here, as ClassCastException.
      return new BrushAssetSelectorBinding((LinearLayout) rootView, stamp, stampImage, texture,
          textureImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
