/*
 * Binds the offensive report layout: a LinearLayout root holding six TextViews. The inflate
 * overloads inflate the layout and pass its root to bind. bind resolves each TextView by id and
 * stops at the first absent one, so a constructed binding always holds six non-null views.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.velritec.artx.R;

public final class FragmentOffensiveReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All six fields share the TextView type, so only their ids tell them apart. A layout that swaps
   * or reuses ids binds the wrong view with no error.
   */
  @NonNull
  public final TextView doxing;

  @NonNull
  public final TextView harassment;

  @NonNull
  public final TextView hateSpeech;

  @NonNull
  public final TextView selfHarm;

  @NonNull
  public final TextView sexual;

  @NonNull
  public final TextView violence;

  private FragmentOffensiveReportBinding(@NonNull LinearLayout rootView, @NonNull TextView doxing,
      @NonNull TextView harassment, @NonNull TextView hateSpeech, @NonNull TextView selfHarm,
      @NonNull TextView sexual, @NonNull TextView violence) {
    this.rootView = rootView;
    this.doxing = doxing;
    this.harassment = harassment;
    this.hateSpeech = hateSpeech;
    this.selfHarm = selfHarm;
    this.sexual = sexual;
    this.violence = violence;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOffensiveReportBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so attributes that depend on one, such as its layout
    // params, are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOffensiveReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false lets the root take layout params from
    // it. The decision to attach is left to the flag below.
    View root = inflater.inflate(R.layout.fragment_offensive_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOffensiveReportBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    missingId: {
      id = R.id.doxing;
      TextView doxing = rootView.findViewById(id);
      if (doxing == null) {
        break missingId;
      }

      id = R.id.harassment;
      TextView harassment = rootView.findViewById(id);
      if (harassment == null) {
        break missingId;
      }

      // If hate_speech is absent while doxing and harassment exist, id still holds hate_speech at
      // the break, and that is the name the exception reports.
      id = R.id.hate_speech;
      TextView hateSpeech = rootView.findViewById(id);
      if (hateSpeech == null) {
        break missingId;
      }

      id = R.id.self_harm;
      TextView selfHarm = rootView.findViewById(id);
      if (selfHarm == null) {
        break missingId;
      }

      id = R.id.sexual;
      TextView sexual = rootView.findViewById(id);
      if (sexual == null) {
        break missingId;
      }

      id = R.id.violence;
      TextView violence = rootView.findViewById(id);
      if (violence == null) {
        break missingId;
      }

      return new FragmentOffensiveReportBinding((LinearLayout) rootView, doxing, harassment,
          hateSpeech, selfHarm, sexual, violence);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
