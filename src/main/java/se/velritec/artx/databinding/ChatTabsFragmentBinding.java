/*
 * Binds the chat tabs layout to typed fields: a tab bar and two fragment containers, one for
 * private and one for public chats. inflate builds the view tree and hands its root to bind, which
 * finds each child by id and throws on the first one missing.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.tabs.TabLayout;

import se.velritec.artx.R;

public final class ChatTabsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the container view is held here; the fragment manager, not this class, decides what is
   * placed inside.
   */
  @NonNull
  public final FragmentContainerView privateChats;

  @NonNull
  public final FragmentContainerView publicChats;

  @NonNull
  public final TabLayout tabs;

  private ChatTabsFragmentBinding(@NonNull LinearLayout rootView, @NonNull FragmentContainerView privateChats, @NonNull FragmentContainerView publicChats, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.privateChats = privateChats;
    this.publicChats = publicChats;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatTabsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatTabsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that, when attachToParent is true, the root is added once by addView;
    // that path needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_tabs_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatTabsFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // For example, a layout without the tabs view passes both container lookups, then breaks out
    // with id set to the tabs id.
    missingId: {
      id = R.id.private_chats;
      FragmentContainerView privateChats = rootView.findViewById(id);
      if (privateChats == null) {
        break missingId;
      }

      id = R.id.public_chats;
      FragmentContainerView publicChats = rootView.findViewById(id);
      if (publicChats == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout.
      return new ChatTabsFragmentBinding((LinearLayout) rootView, privateChats, publicChats, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
