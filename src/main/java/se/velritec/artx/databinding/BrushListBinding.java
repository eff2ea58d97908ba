/*
 * Binds R.layout.brush_list, exposing a required RecyclerView and an optional FrameLayout detail
 * container. The root is kept as a plain View, since bind never casts it to anything more
 * specific. The only failure path is a missing brush_list id, which is reported as a
 * NullPointerException with the id's resource name.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class BrushListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Nullable: callers must check it before use, since bind stores whatever the lookup returns,
   * including null.
   */
  @Nullable
  public final FrameLayout brushDetailContainer;

  @NonNull
  public final RecyclerView brushList;

  private BrushListBinding(@NonNull View rootView,
      @Nullable FrameLayout brushDetailContainer, @NonNull RecyclerView brushList) {
    this.rootView = rootView;
    this.brushDetailContainer = brushDetailContainer;
    this.brushList = brushList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BrushListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrushListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root, which bind then searches.
    View root = inflater.inflate(R.layout.brush_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrushListBinding bind(@NonNull View rootView) {
    // The detail container only exists in some layout variants, so it may be null.
    FrameLayout brushDetailContainer = rootView.findViewById(R.id.brush_detail_container);

    // Set only for the required lookup, so the optional container's id never reaches the error
    // path.
    int id;
    missingId: {
      id = R.id.brush_list;
      RecyclerView brushList = rootView.findViewById(id);
      if (brushList == null) {
        break missingId;
      }

      return new BrushListBinding(rootView, brushDetailContainer, brushList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
