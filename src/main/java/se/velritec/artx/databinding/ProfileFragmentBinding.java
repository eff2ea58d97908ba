/*
 * Gives typed access to the thirteen views of the profile screen layout, including the header, the
 * counts, the follow and chat buttons, the tabs and a feed placeholder. inflate always inflates
 * without attaching, adds the root to the parent only when asked, and hands it to bind. bind finds
 * each view by id in a fixed order. It either builds the binding with the FrameLayout root or, at
 * the first id not found, throws a NullPointerException carrying that id's resource name. The
 * fields are final and set only by the private constructor, so none of them is null once bind
 * returns.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.tabs.TabLayout;

import se.velritec.artx.R;

public final class ProfileFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backdrop;

  @NonNull
  public final TextView blockInfo;

  @NonNull
  public final Button chatBtn;

  @NonNull
  public final FrameLayout feedPlaceholder;

  @NonNull
  public final Button followBtn;

  @NonNull
  public final TextView followCount;

  @NonNull
  public final TextView followerCount;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView name;

  /**
   * Typed as a plain View, so the layout may use any view class under the online id, and the
   * lookup fails only when the id is absent.
   */
  @NonNull
  public final View online;

  @NonNull
  public final ImageView profileImage;

  /**
   * TabLayout comes from the Material Components library; a view with the tabs id of another class
   * fails the assignment with ClassCastException.
   */
  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final TextView username;

  private ProfileFragmentBinding(@NonNull FrameLayout rootView, @NonNull ImageView backdrop, @NonNull TextView blockInfo, @NonNull Button chatBtn, @NonNull FrameLayout feedPlaceholder, @NonNull Button followBtn, @NonNull TextView followCount, @NonNull TextView followerCount, @NonNull LinearLayout header, @NonNull TextView name, @NonNull View online, @NonNull ImageView profileImage, @NonNull TabLayout tabs, @NonNull TextView username) {
    this.rootView = rootView;
    this.backdrop = backdrop;
    this.blockInfo = blockInfo;
    this.chatBtn = chatBtn;
    this.feedPlaceholder = feedPlaceholder;
    this.followBtn = followBtn;
    this.followCount = followCount;
    this.followerCount = followerCount;
    this.header = header;
    this.name = name;
    this.online = online;
    this.profileImage = profileImage;
    this.tabs = tabs;
    this.username = username;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here so that root is the layout's own root and not the parent; the
    // parent only shapes its layout params.
    View root = inflater.inflate(R.layout.profile_fragment, parent, false);
    // A non-null parent is needed when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // With several views missing, the one looked up first is named: a layout that lacks both
    // chat_btn and tabs reports chat_btn.
    missingId: {
      id = R.id.backdrop;
      ImageView backdrop = rootView.findViewById(id);
      if (backdrop == null) {
        break missingId;
      }

      id = R.id.block_info;
      TextView blockInfo = rootView.findViewById(id);
      if (blockInfo == null) {
        break missingId;
      }

      id = R.id.chat_btn;
      Button chatBtn = rootView.findViewById(id);
      if (chatBtn == null) {
        break missingId;
      }

      id = R.id.feed_placeholder;
      FrameLayout feedPlaceholder = rootView.findViewById(id);
      if (feedPlaceholder == null) {
        break missingId;
      }

      id = R.id.follow_btn;
      Button followBtn = rootView.findViewById(id);
      if (followBtn == null) {
        break missingId;
      }

      id = R.id.follow_count;
      TextView followCount = rootView.findViewById(id);
      if (followCount == null) {
        break missingId;
      }

      id = R.id.follower_count;
      TextView followerCount = rootView.findViewById(id);
      if (followerCount == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.online;
      View online = rootView.findViewById(id);
      if (online == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new ProfileFragmentBinding((FrameLayout) rootView, backdrop, blockInfo, chatBtn, feedPlaceholder, followBtn, followCount, followerCount, header, name, online, profileImage, tabs, username);
    }
    // Reached only by a break. id still holds the failing lookup, which getResourceName turns into
    // package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
