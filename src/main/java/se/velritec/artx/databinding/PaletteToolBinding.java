/*
 * Binds the palette tool layout's new_btn text and palettes container. It inflates the layout into
 * parent and then treats parent as the root, the same way PaletteBinding does.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class PaletteToolBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView newBtn;

  @NonNull
  public final LinearLayout palettes;

  private PaletteToolBinding(@NonNull View rootView, @NonNull TextView newBtn,
      @NonNull LinearLayout palettes) {
    this.rootView = rootView;
    this.newBtn = newBtn;
    this.palettes = palettes;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PaletteToolBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with attachment puts the new views under parent, so bind must search parent.
    // Calling bind on any other view would fail at the first lookup.
    inflater.inflate(R.layout.palette_tool, parent);
    return bind(parent);
  }

  @NonNull
  public static PaletteToolBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null. If new_btn is absent, the exception names it even when
    // palettes is also absent.
    missingId: {
      id = R.id.new_btn;
      TextView newBtn = rootView.findViewById(id);
      if (newBtn == null) {
        break missingId;
      }

      id = R.id.palettes;
      LinearLayout palettes = rootView.findViewById(id);
      if (palettes == null) {
        break missingId;
      }

      return new PaletteToolBinding(rootView, newBtn, palettes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
