/*
 * Binds the poll choice row, whose root is a RelativeLayout. It exposes a button, the choice
 * container, count and title texts, and a fill view of type PollView.PollChoiceBar. Every path
 * goes the same way: inflate without attaching, optionally add to parent, then bind by id lookup.
 * As a result, each field of a returned binding is non-null.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;
import se.velritec.artx.ui.post.PollView;

public final class PollChoiceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final LinearLayout choice;

  @NonNull
  public final TextView count;

  @NonNull
  public final PollView.PollChoiceBar fill;

  @NonNull
  public final TextView title;

  private PollChoiceBinding(@NonNull RelativeLayout rootView, @NonNull Button btn,
      @NonNull LinearLayout choice, @NonNull TextView count, @NonNull PollView.PollChoiceBar fill,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btn = btn;
    this.choice = choice;
    this.count = count;
    this.fill = fill;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PollChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the row comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PollChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.poll_choice, parent, false);
    if (attachToParent) {
      // Adding by hand after a detached inflate keeps root pointing at the row itself. bind
      // therefore receives the RelativeLayout it casts to.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PollChoiceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn;
      Button btn = rootView.findViewById(id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.choice;
      LinearLayout choice = rootView.findViewById(id);
      if (choice == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = rootView.findViewById(id);
      if (count == null) {
        break missingId;
      }

      id = R.id.fill;
      // The lookup result is assigned to the PollView.PollChoiceBar type. A view with this id of
      // another class therefore causes a ClassCastException here, rather than the missing-view
      // exception.
      PollView.PollChoiceBar fill = rootView.findViewById(id);
      if (fill == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new PollChoiceBinding((RelativeLayout) rootView, btn, choice, count, fill, title);
    }
    // Reached only through a break, so id is the first id not found in the order btn, choice,
    // count, fill, title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
