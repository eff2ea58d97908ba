/*
 * Binds the fragment_brush_config layout, a LinearLayout root holding an attributes list, a stroke
 * area, a custom ColorToolView and an AppCompat Toolbar. Callers get an instance from either
 * inflate method, which delegates to bind, or by calling bind on an existing tree. bind finds the
 * four views by ID and builds the object only when all four are present.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;
import se.velritec.artx.editor.ColorToolView;

public final class FragmentBrushConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout attributes;

  @NonNull
  public final FrameLayout brushStrokeArea;

  /**
   * A custom editor view; if the color_tool ID belongs to another view type, bind throws
   * ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final ColorToolView colorTool;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Called only from bind once every lookup has succeeded, so every field holds a view.
   */
  private FragmentBrushConfigBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout attributes, @NonNull FrameLayout brushStrokeArea,
      @NonNull ColorToolView colorTool, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.attributes = attributes;
    this.brushStrokeArea = brushStrokeArea;
    this.colorTool = colorTool;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrushConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrushConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without the inflater attaching the view; attaching happens
    // just below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_brush_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrushConfigBinding bind(@NonNull View rootView) {
    int id;
    // The first missing view breaks out with its ID, so the exception reports only that one even
    // if others are absent too.
    missingId: {
      LinearLayout attributes = rootView.findViewById(R.id.attributes);
      if (attributes == null) {
        id = R.id.attributes;
        break missingId;
      }

      FrameLayout brushStrokeArea = rootView.findViewById(R.id.brush_stroke_area);
      if (brushStrokeArea == null) {
        id = R.id.brush_stroke_area;
        break missingId;
      }

      ColorToolView colorTool = rootView.findViewById(R.id.color_tool);
      if (colorTool == null) {
        id = R.id.color_tool;
        break missingId;
      }

      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout.
      return new FragmentBrushConfigBinding((LinearLayout) rootView, attributes, brushStrokeArea,
          colorTool, toolbar);
    }
    // Converts the numeric ID to a name such as se.velritec.artx:id/toolbar for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
