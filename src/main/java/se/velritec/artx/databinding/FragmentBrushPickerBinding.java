/*
 * Binds the brush picker layout. Both inflate overloads inflate it and pass the root to bind,
 * which finds the RecyclerView and the Toolbar by id and stores them, with the LinearLayout root,
 * in final fields. bind can also wrap a view that was inflated elsewhere.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FragmentBrushPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView brushes;

  @NonNull
  public final Toolbar toolbar;

  private FragmentBrushPickerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView brushes, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.brushes = brushes;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrushPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrushPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's layout params for it, but
    // attaching is left false here. The root is attached only by addView below, so attachToParent
    // true needs a non-null parent or that call fails.
    View root = inflater.inflate(R.layout.fragment_brush_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrushPickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    missingId: {
      id = R.id.brushes;
      RecyclerView brushes = rootView.findViewById(id);
      if (brushes == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // brushes is checked before toolbar, so if both are absent the error names brushes. The cast
      // throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentBrushPickerBinding((LinearLayout) rootView, brushes, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
