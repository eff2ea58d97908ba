/*
 * Binds the profile creation screen, a FrameLayout root from R.layout.activity_profile_creator, to
 * typed fields for a button, an error TextView, two EditTexts and a progress FrameLayout. inflate
 * builds the tree and delegates to bind. bind checks the five child ids in field order and throws
 * a NullPointerException naming the first one that is not found. Otherwise the private constructor
 * stores the views unchanged.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class ActivityProfileCreatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button createBtn;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final EditText name;

  @NonNull
  public final FrameLayout progressView;

  @NonNull
  public final EditText username;

  private ActivityProfileCreatorBinding(@NonNull FrameLayout rootView, @NonNull Button createBtn,
      @NonNull TextView errorMessage, @NonNull EditText name, @NonNull FrameLayout progressView,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.createBtn = createBtn;
    this.errorMessage = errorMessage;
    this.name = name;
    this.progressView = progressView;
    this.username = username;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileCreatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root, which bind casts to
    // FrameLayout; any attaching is done by addView below, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_profile_creator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileCreatorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.create_btn;
      Button createBtn = rootView.findViewById(id);
      if (createBtn == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      // The view found here is assigned to EditText, so a layout that gives this id to a plain
      // TextView fails with ClassCastException rather than the missing-view error.
      id = R.id.name;
      EditText name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.progress_view;
      FrameLayout progressView = rootView.findViewById(id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      return new ActivityProfileCreatorBinding((FrameLayout) rootView, createBtn, errorMessage,
          name, progressView, username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
