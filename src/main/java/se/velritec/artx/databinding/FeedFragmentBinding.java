/*
 * Binds the feed_fragment layout, exposing its RecyclerView and SwipeRefreshLayout as typed fields
 * under a RelativeLayout root. Both inflate methods inflate the layout and pass the result to
 * bind, which checks that both views exist before it builds the instance.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FeedFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView gallery;

  @NonNull
  public final SwipeRefreshLayout swipe;

  /**
   * Called only by bind once gallery and swipe are both found, so neither field is null.
   */
  private FeedFragmentBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView gallery,
      @NonNull SwipeRefreshLayout swipe) {
    this.rootView = rootView;
    this.gallery = gallery;
    this.swipe = swipe;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params but is not attached to by the inflater; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.feed_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The first missing view breaks out with its ID, so only gallery is reported when both are
    // absent.
    missingId: {
      RecyclerView gallery = rootView.findViewById(R.id.gallery);
      if (gallery == null) {
        id = R.id.gallery;
        break missingId;
      }

      SwipeRefreshLayout swipe = rootView.findViewById(R.id.swipe);
      if (swipe == null) {
        id = R.id.swipe;
        break missingId;
      }

      return new FeedFragmentBinding((RelativeLayout) rootView, gallery, swipe);
    }
    // Converts the numeric ID to its resource name for the message, such as
    // se.velritec.artx:id/swipe.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
