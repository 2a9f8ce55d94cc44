/*
 * Binds the item_category_row layout, a LinearLayout root with a title text and a nested
 * RecyclerView, to typed fields. inflate creates the tree and hands its root to bind, which checks
 * that both children exist before building the binding. The inner RecyclerView is exposed as is,
 * so whoever holds the binding configures it.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ItemCategoryRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerInner;

  @NonNull
  public final TextView txtCategoryTitle;

  private ItemCategoryRowBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerInner, @NonNull TextView txtCategoryTitle) {
    this.rootView = rootView;
    this.recyclerInner = recyclerInner;
    this.txtCategoryTitle = txtCategoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; the parent only helps build layout params. When
    // attachToParent is true, parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.item_category_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // recyclerInner is looked up first; if it is missing the block exits at once and
      // txtCategoryTitle is never checked.
      id = R.id.recyclerInner;
      RecyclerView recyclerInner = ViewBindings.findChildViewById(rootView, id);
      if (recyclerInner == null) {
        break missingId;
      }

      id = R.id.txtCategoryTitle;
      TextView txtCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoryTitle == null) {
        break missingId;
      }

      // Both lookups succeeded; the root is cast to LinearLayout, which throws if the layout's
      // root is another type.
      return new ItemCategoryRowBinding((LinearLayout) rootView, recyclerInner, txtCategoryTitle);
    }
    // id still holds whichever lookup failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
