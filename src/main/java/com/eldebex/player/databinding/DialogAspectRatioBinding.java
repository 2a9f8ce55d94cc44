/*
 * Gives typed, non-null access to the four views of the dialog_aspect_ratio layout, whose root is
 * a CardView. inflate builds the tree and passes it to bind, which looks up each id in turn and
 * either returns a binding holding all four or throws a NullPointerException naming the first id
 * not found.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class DialogAspectRatioBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to CardView, so a root of another type fails with
   * ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RadioButton radioFill;

  @NonNull
  public final RadioButton radioFit;

  /**
   * This binding only finds the group and its buttons; it sets no checked state and no listener.
   */
  @NonNull
  public final RadioGroup radioGroupAspect;

  @NonNull
  public final RadioButton radioZoom;

  private DialogAspectRatioBinding(@NonNull CardView rootView, @NonNull RadioButton radioFill,
      @NonNull RadioButton radioFit, @NonNull RadioGroup radioGroupAspect,
      @NonNull RadioButton radioZoom) {
    this.rootView = rootView;
    this.radioFill = radioFill;
    this.radioFit = radioFit;
    this.radioGroupAspect = radioGroupAspect;
    this.radioZoom = radioZoom;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAspectRatioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAspectRatioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the CardView root itself, not the parent; a parent passed with
    // attachToParent true must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_aspect_ratio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before each lookup so a null result breaks out with the failing id kept. For
   * example, if radioGroupAspect is missing, radioFill and radioFit pass, the third lookup breaks,
   * and radioZoom is never checked.
   */
  @NonNull
  public static DialogAspectRatioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.radioFill;
      RadioButton radioFill = ViewBindings.findChildViewById(rootView, id);
      if (radioFill == null) {
        break missingId;
      }

      id = R.id.radioFit;
      RadioButton radioFit = ViewBindings.findChildViewById(rootView, id);
      if (radioFit == null) {
        break missingId;
      }

      id = R.id.radioGroupAspect;
      RadioGroup radioGroupAspect = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupAspect == null) {
        break missingId;
      }

      id = R.id.radioZoom;
      RadioButton radioZoom = ViewBindings.findChildViewById(rootView, id);
      if (radioZoom == null) {
        break missingId;
      }

      return new DialogAspectRatioBinding((CardView) rootView, radioFill, radioFit,
          radioGroupAspect, radioZoom);
    }
    // getResourceName turns the id number into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
