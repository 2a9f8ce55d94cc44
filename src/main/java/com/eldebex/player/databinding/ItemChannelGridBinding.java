/*
 * Binds the item_channel_grid layout, a ConstraintLayout root containing a CardView with a logo,
 * three text views and a border view, to typed final fields for a grid cell. inflate builds the
 * layout and passes its root to bind, which resolves all six children by id in a fixed order. The
 * first child that cannot be found stops binding with an exception naming it, so a partly bound
 * instance is never created.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ItemChannelGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardRoot;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final TextView txtMeta;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtViews;

  @NonNull
  public final View viewBorderCard;

  private ItemChannelGridBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardRoot,
      @NonNull ImageView imgLogo, @NonNull TextView txtMeta, @NonNull TextView txtTitle,
      @NonNull TextView txtViews, @NonNull View viewBorderCard) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.imgLogo = imgLogo;
    this.txtMeta = txtMeta;
    this.txtTitle = txtTitle;
    this.txtViews = txtViews;
    this.viewBorderCard = viewBorderCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: a null parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater only uses parent for layout params; attaching happens
    // below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_channel_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelGridBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, and a null result breaks out of this block with id
    // naming the missing view.
    missingId: {
      // Unlike some item bindings, the card here is a child found by id rather than the root
      // itself.
      id = R.id.cardRoot;
      CardView cardRoot = ViewBindings.findChildViewById(rootView, id);
      if (cardRoot == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.txtMeta;
      TextView txtMeta = ViewBindings.findChildViewById(rootView, id);
      if (txtMeta == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtViews;
      TextView txtViews = ViewBindings.findChildViewById(rootView, id);
      if (txtViews == null) {
        break missingId;
      }

      id = R.id.viewBorderCard;
      // viewBorderCard is typed only as View, so any view class carrying this id is accepted.
      View viewBorderCard = ViewBindings.findChildViewById(rootView, id);
      if (viewBorderCard == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast throws if the root is not a
      // ConstraintLayout.
      return new ItemChannelGridBinding((ConstraintLayout) rootView, cardRoot, imgLogo, txtMeta,
          txtTitle, txtViews, viewBorderCard);
    }
    // For example, if txtMeta is missing, cardRoot and imgLogo were already found, id is
    // R.id.txtMeta, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
