/*
 * Binds the five views of the palette layout. inflate adds the layout's views straight into parent
 * and then searches parent, so the binding's root is parent itself, not a new view. bind looks up
 * each view by id and throws at the first one it cannot find, so every field of a returned binding
 * is set.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class PaletteBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView add;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView remove;

  private PaletteBinding(@NonNull View rootView, @NonNull ImageView add,
      @NonNull RecyclerView list, @NonNull ImageView menu, @NonNull TextView name,
      @NonNull ImageView remove) {
    this.rootView = rootView;
    this.add = add;
    this.list = list;
    this.menu = menu;
    this.name = name;
    this.remove = remove;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PaletteBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the layout is inflated into it and it becomes the root. A null
    // parent fails here with the message parent, rather than later inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument inflate attaches to parent, so its return value is parent and is not kept.
    // bind(parent) then finds the new views among parent's descendants.
    inflater.inflate(R.layout.palette, parent);
    return bind(parent);
  }

  @NonNull
  public static PaletteBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the first missing id in the order
    // add, list, menu, name, remove.
    missingId: {
      id = R.id.add;
      ImageView add = rootView.findViewById(id);
      if (add == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = rootView.findViewById(id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.remove;
      ImageView remove = rootView.findViewById(id);
      if (remove == null) {
        break missingId;
      }

      // rootView is kept as a plain View with no cast, so any container passed as parent is
      // accepted.
      return new PaletteBinding(rootView, add, list, menu, name, remove);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
