/*
 * Binds the layer tool layout: a LinearLayout root with a RecyclerView list and a new-layer
 * ImageView. Both inflate overloads go through bind. bind looks up list and then new_layer and
 * throws a NullPointerException with the resource name of the first one not found, so both fields
 * are always set.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class LayerToolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ImageView newLayer;

  private LayerToolBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list, @NonNull ImageView newLayer) {
    this.rootView = rootView;
    this.list = list;
    this.newLayer = newLayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayerToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayerToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is carried out by addView below rather than by the inflater, so root stays
    // this layout's own root view.
    View root = inflater.inflate(R.layout.layer_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayerToolBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      // findViewById's result is cast on assignment, so a view with this id that is not a
      // RecyclerView or a subclass throws ClassCastException.
      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.new_layer;
      ImageView newLayer = rootView.findViewById(id);
      if (newLayer == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new LayerToolBinding((LinearLayout) rootView, list, newLayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
