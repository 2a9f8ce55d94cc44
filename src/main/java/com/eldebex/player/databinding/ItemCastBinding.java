/*
 * Binds the item_cast layout, a LinearLayout root holding an image and a name text, to typed
 * fields, the shape used for a single row or cell. inflate builds the layout from the inflater and
 * passes the root to bind, which resolves both children by id or throws naming the first one
 * missing.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ItemCastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgCast;

  @NonNull
  public final TextView txtCastName;

  private ItemCastBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCast,
      @NonNull TextView txtCastName) {
    this.rootView = rootView;
    this.imgCast = imgCast;
    this.txtCastName = txtCastName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCastBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, so no container layout params, and the root is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the parent only contributes layout params; adding the root happens
    // below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_cast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // imgCast is checked before txtCastName, so if both are absent the error names imgCast.
      id = R.id.imgCast;
      ImageView imgCast = ViewBindings.findChildViewById(rootView, id);
      if (imgCast == null) {
        break missingId;
      }

      id = R.id.txtCastName;
      TextView txtCastName = ViewBindings.findChildViewById(rootView, id);
      if (txtCastName == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ItemCastBinding((LinearLayout) rootView, imgCast, txtCastName);
    }
    // Converts the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
