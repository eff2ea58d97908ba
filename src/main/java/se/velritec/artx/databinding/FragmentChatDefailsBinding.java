/*
 * Binds the chat details layout, whose ScrollView root holds text views, an image and a
 * SwitchCompat. Inflating goes through bind, which looks up six children by id in a fixed order
 * and stops at the first one that is absent. It builds the binding only when all six exist, so
 * every public field is non-null.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FragmentChatDefailsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView moderators;

  @NonNull
  public final TextView name;

  @NonNull
  public final SwitchCompat notifications;

  @NonNull
  public final TextView owner;

  private FragmentChatDefailsBinding(@NonNull ScrollView rootView, @NonNull TextView description,
      @NonNull ImageView image, @NonNull TextView moderators, @NonNull TextView name,
      @NonNull SwitchCompat notifications, @NonNull TextView owner) {
    this.rootView = rootView;
    this.description = description;
    this.image = image;
    this.moderators = moderators;
    this.name = name;
    this.notifications = notifications;
    this.owner = owner;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatDefailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated detached, and layout params declared on its root
    // element are not applied to it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatDefailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails at addView, so callers that attach must supply
    // the container.
    View root = inflater.inflate(R.layout.fragment_chat_defails, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatDefailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    missingId: {
      // Lookups run in field order, and the first failed check ends the block. So if both
      // description and owner are absent, the message names description.
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.moderators;
      TextView moderators = rootView.findViewById(id);
      if (moderators == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.notifications;
      SwitchCompat notifications = rootView.findViewById(id);
      if (notifications == null) {
        break missingId;
      }

      id = R.id.owner;
      TextView owner = rootView.findViewById(id);
      if (owner == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ScrollView. Any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new FragmentChatDefailsBinding((ScrollView) rootView, description, image, moderators,
          name, notifications, owner);
    }
    // getResourceName returns the full package:type/entry name of the id that failed, and the
    // message carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
