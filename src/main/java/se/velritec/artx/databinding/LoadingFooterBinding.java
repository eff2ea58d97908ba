/*
 * Binds the loading footer layout, whose root is itself the ProgressBar, so there are no child
 * views to find. The inflate overloads inflate it detached, add it to the parent only when asked,
 * and pass it to bind, which wraps it.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class LoadingFooterBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  private LoadingFooterBinding(@NonNull ProgressBar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loading_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingFooterBinding bind(@NonNull View rootView) {
    // No child views are looked up, so a null root and the cast below are the only failures; a
    // root that is not a ProgressBar throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LoadingFooterBinding((ProgressBar) rootView);
  }
}
