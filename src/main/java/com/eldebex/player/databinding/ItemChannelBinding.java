/*
 * Binds the item_channel layout, a CardView root with a logo image and a border view, to typed
 * fields. The card container field is the root itself, while the logo and border are looked up
 * among its children. inflate creates the tree and hands the root to bind, which throws naming the
 * first child it cannot find.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ItemChannelBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final View viewBorder;

  private ItemChannelBinding(@NonNull CardView rootView, @NonNull CardView cardContainer,
      @NonNull ImageView imgLogo, @NonNull View viewBorder) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.imgLogo = imgLogo;
    this.viewBorder = viewBorder;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card is neither attached nor given a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root; the parent supplies layout params only. When
    // attachToParent is true, parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as the container, so this cast replaces a lookup and throws
      // ClassCastException if the root is not a CardView.
      CardView cardContainer = (CardView) rootView;

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.viewBorder;
      // viewBorder is typed only as View, so any view class carrying this id is accepted.
      View viewBorder = ViewBindings.findChildViewById(rootView, id);
      if (viewBorder == null) {
        break missingId;
      }

      // cardContainer and rootView refer to the same card.
      return new ItemChannelBinding((CardView) rootView, cardContainer, imgLogo, viewBorder);
    }
    // id holds the lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
