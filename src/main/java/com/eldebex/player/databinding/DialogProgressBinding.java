/*
 * Binds the dialog_progress layout, a CardView root containing a title label, a percent label and
 * a determinate ProgressBar, to typed final fields. inflate builds the layout and delegates to
 * bind, and bind can also wrap a root inflated elsewhere. The fields are fixed once constructed,
 * so the same views stay reachable for repeated progress updates for as long as the binding is
 * held.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class DialogProgressBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView lblProgressPercent;

  @NonNull
  public final TextView lblProgressTitle;

  @NonNull
  public final ProgressBar progressBarDeterminate;

  private DialogProgressBinding(@NonNull CardView rootView, @NonNull TextView lblProgressPercent,
      @NonNull TextView lblProgressTitle, @NonNull ProgressBar progressBarDeterminate) {
    this.rootView = rootView;
    this.lblProgressPercent = lblProgressPercent;
    this.lblProgressTitle = lblProgressTitle;
    this.progressBarDeterminate = progressBarDeterminate;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the card's own layout params from XML are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; when attachToParent is true the root is added
    // afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null breaks out of this block to the error path below, leaving id
    // set to the view that could not be found.
    missingId: {
      id = R.id.lblProgressPercent;
      TextView lblProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (lblProgressPercent == null) {
        break missingId;
      }

      id = R.id.lblProgressTitle;
      TextView lblProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblProgressTitle == null) {
        break missingId;
      }

      id = R.id.progressBarDeterminate;
      ProgressBar progressBarDeterminate = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDeterminate == null) {
        break missingId;
      }

      // Reached only when all three views exist. The root is cast to CardView, so binding a root
      // of another type throws ClassCastException.
      return new DialogProgressBinding((CardView) rootView, lblProgressPercent, lblProgressTitle,
          progressBarDeterminate);
    }
    // For example, if progressBarDeterminate is absent, id is R.id.progressBarDeterminate here and
    // the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
