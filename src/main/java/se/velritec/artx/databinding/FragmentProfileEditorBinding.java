/*
 * Gives typed access to the eleven required views of the profile editor layout, all under its
 * FrameLayout root. Both inflate overloads end in bind, which looks each view up by id and passes
 * them, with the root, to the private constructor. The first id that is not found ends the lookup
 * and is thrown as a NullPointerException naming that resource, so a binding never holds a null
 * view.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FragmentProfileEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText about;

  @NonNull
  public final Button backdropBtn;

  @NonNull
  public final ImageView backdropImage;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final EditText name;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final ScrollView profileView;

  @NonNull
  public final FrameLayout progressView;

  @NonNull
  public final EditText username;

  @NonNull
  public final TextView usernameEditWarning;

  @NonNull
  public final TextView usernameLockInfo;

  private FragmentProfileEditorBinding(@NonNull FrameLayout rootView, @NonNull EditText about, @NonNull Button backdropBtn, @NonNull ImageView backdropImage, @NonNull TextView errorMessage, @NonNull EditText name, @NonNull ImageView profileImage, @NonNull ScrollView profileView, @NonNull FrameLayout progressView, @NonNull EditText username, @NonNull TextView usernameEditWarning, @NonNull TextView usernameLockInfo) {
    this.rootView = rootView;
    this.about = about;
    this.backdropBtn = backdropBtn;
    this.backdropImage = backdropImage;
    this.errorMessage = errorMessage;
    this.name = name;
    this.profileImage = profileImage;
    this.profileView = profileView;
    this.progressView = progressView;
    this.username = username;
    this.usernameEditWarning = usernameEditWarning;
    this.usernameLockInfo = usernameLockInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attach true it returns the parent rather
    // than the layout's root that bind needs. Passing the parent still lets it build layout params
    // that suit that container.
    View root = inflater.inflate(R.layout.fragment_profile_editor, parent, false);
    // attachToParent true needs a non-null parent, since the root is added here by hand.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileEditorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // Lookups run in this fixed order, so when several views are missing only the first one in
    // this order is reported.
    missingId: {
      id = R.id.about;
      EditText about = rootView.findViewById(id);
      if (about == null) {
        break missingId;
      }

      id = R.id.backdrop_btn;
      Button backdropBtn = rootView.findViewById(id);
      if (backdropBtn == null) {
        break missingId;
      }

      id = R.id.backdrop_image;
      ImageView backdropImage = rootView.findViewById(id);
      if (backdropImage == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profile_view;
      ScrollView profileView = rootView.findViewById(id);
      if (profileView == null) {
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

      id = R.id.username_edit_warning;
      TextView usernameEditWarning = rootView.findViewById(id);
      if (usernameEditWarning == null) {
        break missingId;
      }

      id = R.id.username_lock_info;
      TextView usernameLockInfo = rootView.findViewById(id);
      if (usernameLockInfo == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the
      // layout's root is not a FrameLayout.
      return new FragmentProfileEditorBinding((FrameLayout) rootView, about, backdropBtn, backdropImage, errorMessage, name, profileImage, profileView, progressView, username, usernameEditWarning, usernameLockInfo);
    }
    // Reached only through a break. getResourceName gives the package:type/entry form, so if about
    // is found but backdrop_btn is not, the message ends in :id/backdrop_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
