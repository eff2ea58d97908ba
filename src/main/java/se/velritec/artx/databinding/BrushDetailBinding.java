/*
 * Binds R.layout.brush_detail, whose root is itself a TextView, so bind does no child lookups and
 * both the private root and the public brushDetail field refer to the same view.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class BrushDetailBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView brushDetail;

  private BrushDetailBinding(@NonNull TextView rootView, @NonNull TextView brushDetail) {
    this.rootView = rootView;
    this.brushDetail = brushDetail;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BrushDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrushDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.brush_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrushDetailBinding bind(@NonNull View rootView) {
    // Needed because the cast below accepts null; without this check, a null root would produce a
    // binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with ClassCastException.
    TextView brushDetail = (TextView) rootView;

    return new BrushDetailBinding((TextView) rootView, brushDetail);
  }
}
