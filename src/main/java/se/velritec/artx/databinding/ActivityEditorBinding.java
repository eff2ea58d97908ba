/*
 * Binds the editor screen's layout to typed fields. The inflate methods build the view tree from
 * the layout and pass its root to bind, which looks up each required child by id and builds the
 * holder once all are found. The first missing child stops the lookup with a NullPointerException
 * naming its resource, so the layout and this class must agree on every id and view type.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import se.velritec.artx.editor.LayerToolView;

import se.velritec.artx.R;

/**
 * Holds one direct reference per child view, fixed at construction, so callers skip repeated
 * findViewById lookups.
 */
public final class ActivityEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout editorBg;

  @NonNull
  public final FrameLayout canvasContainer;

  @NonNull
  public final TextView debug;

  /**
   * Typed as a plain View, so a view of any type under this id passes the lookup.
   */
  @NonNull
  public final View history;

  /**
   * A custom view from the editor package; the layout must use that class under this id, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LayerToolView layerTool;

  @NonNull
  public final Button menuBtn;

  @NonNull
  public final Button undoBtn;

  @NonNull
  public final Button redoBtn;

  @NonNull
  public final Button brushBtn;

  @NonNull
  public final Button colorBtn;

  @NonNull
  public final Button eraserBtn;

  @NonNull
  public final Button transformDone;

  @NonNull
  public final FrameLayout pickerContainer;

  /**
   * Private: instances come only from bind, after every view has been found.
   */
  private ActivityEditorBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout editorBg, @NonNull FrameLayout canvasContainer, @NonNull TextView debug, @NonNull View history, @NonNull LayerToolView layerTool, @NonNull Button menuBtn, @NonNull Button undoBtn, @NonNull Button redoBtn, @NonNull Button brushBtn, @NonNull Button colorBtn, @NonNull Button eraserBtn, @NonNull Button transformDone, @NonNull FrameLayout pickerContainer) {
    this.rootView = rootView;
    this.editorBg = editorBg;
    this.canvasContainer = canvasContainer;
    this.debug = debug;
    this.history = history;
    this.layerTool = layerTool;
    this.menuBtn = menuBtn;
    this.undoBtn = undoBtn;
    this.redoBtn = redoBtn;
    this.brushBtn = brushBtn;
    this.colorBtn = colorBtn;
    this.eraserBtn = eraserBtn;
    this.transformDone = transformDone;
    this.pickerContainer = pickerContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the layout's top view, which is what an activity passes to setContentView.
    return rootView;
  }

  @NonNull
  public static ActivityEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, so the parent only supplies layout
    // parameters and the root is added once, by addView below; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block to the throw below; the return inside it runs
    // only when all thirteen views are found.
    missingId: {
      id = R.id.editor_bg;
      ConstraintLayout editorBg = rootView.findViewById(id);
      if (editorBg == null) {
        break missingId;
      }

      id = R.id.canvas_container;
      FrameLayout canvasContainer = rootView.findViewById(id);
      if (canvasContainer == null) {
        break missingId;
      }

      id = R.id.debug;
      TextView debug = rootView.findViewById(id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.history;
      View history = rootView.findViewById(id);
      if (history == null) {
        break missingId;
      }

      id = R.id.layer_tool;
      LayerToolView layerTool = rootView.findViewById(id);
      if (layerTool == null) {
        break missingId;
      }

      id = R.id.menu_btn;
      Button menuBtn = rootView.findViewById(id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.undo_btn;
      Button undoBtn = rootView.findViewById(id);
      if (undoBtn == null) {
        break missingId;
      }

      id = R.id.redo_btn;
      Button redoBtn = rootView.findViewById(id);
      if (redoBtn == null) {
        break missingId;
      }

      id = R.id.brush_btn;
      Button brushBtn = rootView.findViewById(id);
      if (brushBtn == null) {
        break missingId;
      }

      id = R.id.color_btn;
      Button colorBtn = rootView.findViewById(id);
      if (colorBtn == null) {
        break missingId;
      }

      id = R.id.eraser_btn;
      Button eraserBtn = rootView.findViewById(id);
      if (eraserBtn == null) {
        break missingId;
      }

      id = R.id.transform_done;
      Button transformDone = rootView.findViewById(id);
      if (transformDone == null) {
        break missingId;
      }

      id = R.id.picker_container;
      FrameLayout pickerContainer = rootView.findViewById(id);
      if (pickerContainer == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so a layout whose top view is of another type
      // fails here.
      return new ActivityEditorBinding((ConstraintLayout) rootView, editorBg, canvasContainer, debug, history, layerTool, menuBtn, undoBtn, redoBtn, brushBtn, colorBtn, eraserBtn, transformDone, pickerContainer);
    }
    // For example, a layout without the undo button stops at that lookup, and the message ends
    // with the full resource name of undo_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
