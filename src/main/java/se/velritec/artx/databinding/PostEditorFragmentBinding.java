/*
 * Holds typed references to the twenty-three views of the post editor layout: switches and their
 * info texts, title and description inputs, a channel spinner, progress views and a search
 * fragment container. inflate builds the tree detached, adds it to parent only when asked, and
 * passes the root to bind. bind checks every view in one fixed order and throws for the first
 * absent one, so no field of a returned binding is null. The root must be a FrameLayout.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class PostEditorFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Four switches are bound: this one, allowDownload, disableComments and sensitive. Three of them
   * have a matching info text field; disableComments has none.
   */
  @NonNull
  public final SwitchCompat allowCollaboration;

  @NonNull
  public final TextView allowCollaborationInfo;

  @NonNull
  public final SwitchCompat allowDownload;

  @NonNull
  public final TextView allowDownloadInfo;

  @NonNull
  public final Spinner channel;

  @NonNull
  public final LinearLayout collabHeader;

  @NonNull
  public final TextView collabHeaderInfo;

  /**
   * description and title are the two EditText fields. Each has a TextView counterpart in this
   * binding: descriptionRemaining and titleRemaining.
   */
  @NonNull
  public final EditText description;

  @NonNull
  public final LinearLayout descriptionContainer;

  @NonNull
  public final TextView descriptionRemaining;

  @NonNull
  public final SwitchCompat disableComments;

  @NonNull
  public final LinearLayout editor;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final LinearLayout post;

  @NonNull
  public final FrameLayout progressOverlay;

  @NonNull
  public final FrameLayout searchContainer;

  /**
   * The binding holds only the container view. No fragment placed in it is referenced by any field
   * here.
   */
  @NonNull
  public final FragmentContainerView searchFragment;

  @NonNull
  public final SwitchCompat sensitive;

  @NonNull
  public final TextView sensitiveInfo;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final EditText title;

  @NonNull
  public final TextView titleRemaining;

  /**
   * Arguments come in the same order as the lookups in bind. Many of them share a type, so
   * swapping two same-typed arguments would still compile and would silently bind the wrong views.
   */
  private PostEditorFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull SwitchCompat allowCollaboration, @NonNull TextView allowCollaborationInfo,
      @NonNull SwitchCompat allowDownload, @NonNull TextView allowDownloadInfo,
      @NonNull Spinner channel, @NonNull LinearLayout collabHeader,
      @NonNull TextView collabHeaderInfo, @NonNull EditText description,
      @NonNull LinearLayout descriptionContainer, @NonNull TextView descriptionRemaining,
      @NonNull SwitchCompat disableComments, @NonNull LinearLayout editor,
      @NonNull TextView errorMessage, @NonNull ProgressBar loadingProgress,
      @NonNull LinearLayout post, @NonNull FrameLayout progressOverlay,
      @NonNull FrameLayout searchContainer, @NonNull FragmentContainerView searchFragment,
      @NonNull SwitchCompat sensitive, @NonNull TextView sensitiveInfo, @NonNull ImageView thumb,
      @NonNull EditText title, @NonNull TextView titleRemaining) {
    this.rootView = rootView;
    this.allowCollaboration = allowCollaboration;
    this.allowCollaborationInfo = allowCollaborationInfo;
    this.allowDownload = allowDownload;
    this.allowDownloadInfo = allowDownloadInfo;
    this.channel = channel;
    this.collabHeader = collabHeader;
    this.collabHeaderInfo = collabHeaderInfo;
    this.description = description;
    this.descriptionContainer = descriptionContainer;
    this.descriptionRemaining = descriptionRemaining;
    this.disableComments = disableComments;
    this.editor = editor;
    this.errorMessage = errorMessage;
    this.loadingProgress = loadingProgress;
    this.post = post;
    this.progressOverlay = progressOverlay;
    this.searchContainer = searchContainer;
    this.searchFragment = searchFragment;
    this.sensitive = sensitive;
    this.sensitiveInfo = sensitiveInfo;
    this.thumb = thumb;
    this.title = title;
    this.titleRemaining = titleRemaining;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostEditorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PostEditorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps root as the FrameLayout the layout defines, which bind casts. An attached
    // inflate would return parent instead.
    View root = inflater.inflate(R.layout.post_editor_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostEditorFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id, so a break leaves id naming the first absent view in the
    // order below. If thumb and title are both missing, only thumb is reported.
    missingId: {
      id = R.id.allow_collaboration;
      SwitchCompat allowCollaboration = rootView.findViewById(id);
      if (allowCollaboration == null) {
        break missingId;
      }

      id = R.id.allow_collaboration_info;
      TextView allowCollaborationInfo = rootView.findViewById(id);
      if (allowCollaborationInfo == null) {
        break missingId;
      }

      id = R.id.allow_download;
      SwitchCompat allowDownload = rootView.findViewById(id);
      if (allowDownload == null) {
        break missingId;
      }

      id = R.id.allow_download_info;
      TextView allowDownloadInfo = rootView.findViewById(id);
      if (allowDownloadInfo == null) {
        break missingId;
      }

      id = R.id.channel;
      Spinner channel = rootView.findViewById(id);
      if (channel == null) {
        break missingId;
      }

      id = R.id.collab_header;
      LinearLayout collabHeader = rootView.findViewById(id);
      if (collabHeader == null) {
        break missingId;
      }

      id = R.id.collab_header_info;
      TextView collabHeaderInfo = rootView.findViewById(id);
      if (collabHeaderInfo == null) {
        break missingId;
      }

      id = R.id.description;
      EditText description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_container;
      LinearLayout descriptionContainer = rootView.findViewById(id);
      if (descriptionContainer == null) {
        break missingId;
      }

      id = R.id.description_remaining;
      TextView descriptionRemaining = rootView.findViewById(id);
      if (descriptionRemaining == null) {
        break missingId;
      }

      id = R.id.disable_comments;
      SwitchCompat disableComments = rootView.findViewById(id);
      if (disableComments == null) {
        break missingId;
      }

      id = R.id.editor;
      LinearLayout editor = rootView.findViewById(id);
      if (editor == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = rootView.findViewById(id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.post;
      LinearLayout post = rootView.findViewById(id);
      if (post == null) {
        break missingId;
      }

      id = R.id.progress_overlay;
      FrameLayout progressOverlay = rootView.findViewById(id);
      if (progressOverlay == null) {
        break missingId;
      }

      id = R.id.search_container;
      FrameLayout searchContainer = rootView.findViewById(id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.search_fragment;
      // Found by id like any other view, so the container must already be in the inflated tree. It
      // is checked before sensitive, sensitive_info, thumb, title and title_remaining.
      FragmentContainerView searchFragment = rootView.findViewById(id);
      if (searchFragment == null) {
        break missingId;
      }

      id = R.id.sensitive;
      SwitchCompat sensitive = rootView.findViewById(id);
      if (sensitive == null) {
        break missingId;
      }

      id = R.id.sensitive_info;
      TextView sensitiveInfo = rootView.findViewById(id);
      if (sensitiveInfo == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = rootView.findViewById(id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.title;
      EditText title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_remaining;
      TextView titleRemaining = rootView.findViewById(id);
      if (titleRemaining == null) {
        break missingId;
      }

      // The root cast runs only after all twenty-three lookups succeed. A missing child is
      // therefore reported before a wrong root type is.
      return new PostEditorFragmentBinding((FrameLayout) rootView, allowCollaboration,
          allowCollaborationInfo, allowDownload, allowDownloadInfo, channel, collabHeader,
          collabHeaderInfo, description, descriptionContainer, descriptionRemaining,
          disableComments, editor, errorMessage, loadingProgress, post, progressOverlay,
          searchContainer, searchFragment, sensitive, sensitiveInfo, thumb, title, titleRemaining);
    }
    // For a missing title_remaining, this yields a message ending in id/title_remaining.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
