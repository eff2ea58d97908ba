/*
 * Binds R.layout.brush_list_content: a FrameLayout root holding a name TextView, a plain View and
 * an ImageView. bind looks up the three child ids in order and reports the first missing one as a
 * NullPointerException. It reuses the root itself as selectionBg, so getRoot() and selectionBg are
 * the same object.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class BrushListContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView name;

  /**
   * Declared as a plain View, so the lookup accepts any view class under R.id.selected_bg.
   */
  @NonNull
  public final View selectedBg;

  @NonNull
  public final FrameLayout selectionBg;

  @NonNull
  public final ImageView settingsBtn;

  private BrushListContentBinding(@NonNull FrameLayout rootView, @NonNull TextView name,
      @NonNull View selectedBg, @NonNull FrameLayout selectionBg, @NonNull ImageView settingsBtn) {
    this.rootView = rootView;
    this.name = name;
    this.selectedBg = selectedBg;
    this.selectionBg = selectionBg;
    this.settingsBtn = settingsBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrushListContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrushListContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.brush_list_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrushListContentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selected_bg;
      View selectedBg = rootView.findViewById(id);
      if (selectedBg == null) {
        break missingId;
      }

      // No lookup for selectionBg: it is the root cast to FrameLayout, and id is left unchanged,
      // so this step can throw ClassCastException but never the missing-view error.
      FrameLayout selectionBg = (FrameLayout) rootView;

      // Checked after the root cast, so with a root of the wrong class this id is never looked up.
      id = R.id.settings_btn;
      ImageView settingsBtn = rootView.findViewById(id);
      if (settingsBtn == null) {
        break missingId;
      }

      return new BrushListContentBinding((FrameLayout) rootView, name, selectedBg, selectionBg,
          settingsBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
