/*
 * Binds R.layout.channel_header: a LinearLayout root with about, description and name TextViews
 * and a channel ImageView. The inflate overloads produce the tree and pass it to bind. bind finds
 * each child by id in a fixed order and throws a NullPointerException naming the first missing id.
 * The private constructor is called only when all four views are present.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class ChannelHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView about;

  @NonNull
  public final ImageView channelImage;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView name;

  /**
   * Stores the found views without checks; since the constructor is private, bind's lookups are
   * the only guard that the fields are non-null.
   */
  private ChannelHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView about,
      @NonNull ImageView channelImage, @NonNull TextView description, @NonNull TextView name) {
    this.rootView = rootView;
    this.about = about;
    this.channelImage = channelImage;
    this.description = description;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.channel_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelHeaderBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.about;
      TextView about = rootView.findViewById(id);
      if (about == null) {
        break missingId;
      }

      id = R.id.channel_image;
      ImageView channelImage = rootView.findViewById(id);
      if (channelImage == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // Example: a header layout missing only R.id.name passes the first three lookups, then
      // breaks here with id equal to R.id.name, and the message ends with that id's resource name.
      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      return new ChannelHeaderBinding((LinearLayout) rootView, about, channelImage, description,
          name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
