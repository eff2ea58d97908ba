/*
 * Gives typed access to the poll layout: a choices container, the poll state and question texts, a
 * progress bar and a vote count. inflate builds the tree without attaching it, adds it to parent
 * only on request, and passes the root to bind. bind looks up each view by id, fails at the first
 * absent one, and requires the root itself to be a LinearLayout.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class PollBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout choices;

  @NonNull
  public final TextView pollState;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView question;

  @NonNull
  public final TextView voteCount;

  private PollBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout choices,
      @NonNull TextView pollState, @NonNull ProgressBar progress, @NonNull TextView question,
      @NonNull TextView voteCount) {
    this.rootView = rootView;
    this.choices = choices;
    this.pollState = pollState;
    this.progress = progress;
    this.question = question;
    this.voteCount = voteCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PollBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root gets no parent-derived layout parameters and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps root as the layout's own root view. An attached inflate would return parent
    // instead, and bind would then search and cast the wrong view. attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.poll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PollBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run choices, poll_state, progress, question, vote_count, and id is updated before
    // each one. If progress and question are both absent, the message names progress.
    missingId: {
      id = R.id.choices;
      LinearLayout choices = rootView.findViewById(id);
      if (choices == null) {
        break missingId;
      }

      id = R.id.poll_state;
      TextView pollState = rootView.findViewById(id);
      if (pollState == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.question;
      TextView question = rootView.findViewById(id);
      if (question == null) {
        break missingId;
      }

      id = R.id.vote_count;
      TextView voteCount = rootView.findViewById(id);
      if (voteCount == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a LinearLayout,
      // even when every child view was found.
      return new PollBinding((LinearLayout) rootView, choices, pollState, progress, question,
          voteCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
