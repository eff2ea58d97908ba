/*
 * Binds the start screen's LinearLayout root from R.layout.activity_start to typed fields,
 * including a SignInButton from the Google Play services library alongside platform widgets. The
 * inflate overloads create the tree and call bind. bind looks up each child id in order, stops at
 * the first missing one and throws a NullPointerException carrying its resource name. The private
 * constructor stores the views only when every lookup succeeds.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.common.SignInButton;

import se.velritec.artx.R;

public final class ActivityStartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button retryBtn;

  @NonNull
  public final TextView serviceMessage;

  @NonNull
  public final LinearLayout signIn;

  /**
   * Typed as the Play services SignInButton, so the layout must declare that class under
   * R.id.sign_in_button for the assignment in bind to succeed.
   */
  @NonNull
  public final SignInButton signInButton;

  @NonNull
  public final TextView termsBtn;

  private ActivityStartBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull ProgressBar progress, @NonNull Button retryBtn,
      @NonNull TextView serviceMessage, @NonNull LinearLayout signIn,
      @NonNull SignInButton signInButton, @NonNull TextView termsBtn) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.progress = progress;
    this.retryBtn = retryBtn;
    this.serviceMessage = serviceMessage;
    this.signIn = signIn;
    this.signInButton = signInButton;
    this.termsBtn = termsBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root comes back detached, and the caller must add getRoot() to the
    // view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      // As with each lookup here, findViewById's generic result is cast at the assignment, so a
      // view of another class under this id throws ClassCastException instead of the missing-view
      // error.
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      Button retryBtn = rootView.findViewById(id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.service_message;
      TextView serviceMessage = rootView.findViewById(id);
      if (serviceMessage == null) {
        break missingId;
      }

      id = R.id.sign_in;
      LinearLayout signIn = rootView.findViewById(id);
      if (signIn == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      SignInButton signInButton = rootView.findViewById(id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.terms_btn;
      TextView termsBtn = rootView.findViewById(id);
      if (termsBtn == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all child checks pass, so a mismatched root
      // type shows up here as ClassCastException.
      return new ActivityStartBinding((LinearLayout) rootView, imageView, progress, retryBtn,
          serviceMessage, signIn, signInButton, termsBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
