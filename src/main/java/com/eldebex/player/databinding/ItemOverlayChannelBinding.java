/*
 * Binds the item_overlay_channel layout, a LinearLayout root with a small icon and a name text, to
 * typed fields. inflate builds the layout and hands its root to bind, which looks up both children
 * by id and throws naming the first one absent. getRoot returns the row so it can be added to a
 * list or container.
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

public final class ItemOverlayChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIconSmall;

  @NonNull
  public final TextView txtNameSmall;

  private ItemOverlayChannelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgIconSmall, @NonNull TextView txtNameSmall) {
    this.rootView = rootView;
    this.imgIconSmall = imgIconSmall;
    this.txtNameSmall = txtNameSmall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOverlayChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOverlayChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false; the parent only supplies layout params, and attaching below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_overlay_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOverlayChannelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // imgIconSmall is checked first; if it is missing the block exits before txtNameSmall is
      // looked up.
      id = R.id.imgIconSmall;
      ImageView imgIconSmall = ViewBindings.findChildViewById(rootView, id);
      if (imgIconSmall == null) {
        break missingId;
      }

      id = R.id.txtNameSmall;
      TextView txtNameSmall = ViewBindings.findChildViewById(rootView, id);
      if (txtNameSmall == null) {
        break missingId;
      }

      // Both children exist; the root must be a LinearLayout or this cast throws
      // ClassCastException.
      return new ItemOverlayChannelBinding((LinearLayout) rootView, imgIconSmall, txtNameSmall);
    }
    // id holds whichever lookup failed, and the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
