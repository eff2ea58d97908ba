/*
 * Holds typed references to the four views of the notification list item layout. The inflate
 * overloads build the view tree and hand its root to bind. bind finds each view by id and throws
 * if any is absent, so every field of a returned binding is set. The root must be a LinearLayout,
 * because bind casts it.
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

public final class NotificationListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView time;

  private NotificationListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView profileImage, @NonNull TextView text, @NonNull ImageView thumb,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.profileImage = profileImage;
    this.text = text;
    this.thumb = thumb;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters that suit it. Passing false keeps
    // root as the layout's own root view rather than parent, so attaching is done by hand below.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.notification_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is stored before each lookup, so after a break it still names the first view not found.
    // If several views are absent, the order profile_image, text, thumb, time decides which one is
    // reported.
    missingId: {
      id = R.id.profile_image;
      ImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = rootView.findViewById(id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      return new NotificationListItemBinding((LinearLayout) rootView, profileImage, text, thumb,
          time);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a tree without the
    // thumb view fails with a message ending in id/thumb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
