/*
 * Binds the chat editor layout: a LinearLayout root with a SwitchCompat, two EditText fields, an
 * ImageView and a ProgressBar. The inflate overloads inflate the layout and hand the root to bind.
 * bind resolves the five children by id and passes them to the private constructor, so callers get
 * either a binding with every field set or an exception.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FragmentChatEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat allowImages;

  @NonNull
  public final EditText description;

  @NonNull
  public final ImageView image;

  @NonNull
  public final EditText name;

  @NonNull
  public final ProgressBar progress;

  private FragmentChatEditorBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat allowImages, @NonNull EditText description, @NonNull ImageView image,
      @NonNull EditText name, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.allowImages = allowImages;
    this.description = description;
    this.image = image;
    this.name = name;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater call never attaches the root. Attaching happens only through addView when it is
    // requested, and the root is bound either way.
    View root = inflater.inflate(R.layout.fragment_chat_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatEditorBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    missingId: {
      // The order of the checks decides which id is reported. If allow_images exists but
      // description and name do not, description is the one named.
      id = R.id.allow_images;
      SwitchCompat allowImages = rootView.findViewById(id);
      if (allowImages == null) {
        break missingId;
      }

      id = R.id.description;
      EditText description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new FragmentChatEditorBinding((LinearLayout) rootView, allowImages, description, image,
          name, progress);
    }
    // Only the first absent id is reported, because later lookups never run. Other absent views
    // surface one at a time, as each earlier one is added.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
