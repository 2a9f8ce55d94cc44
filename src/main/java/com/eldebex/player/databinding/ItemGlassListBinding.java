/*
 * Binds the item_glass_list layout, whose root is a single TextView. Because there are no children
 * to find, bind only checks for null and casts, and both the root and txtItemName refer to that
 * one view.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.eldebex.player.R;

public final class ItemGlassListBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView txtItemName;

  private ItemGlassListBinding(@NonNull TextView rootView, @NonNull TextView txtItemName) {
    this.rootView = rootView;
    this.txtItemName = txtItemName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGlassListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGlassListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root; addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_glass_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGlassListBinding bind(@NonNull View rootView) {
    // There are no child lookups that could fail, so a null root is rejected here directly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the item text; the cast throws ClassCastException if the layout's root is
    // not a TextView.
    TextView txtItemName = (TextView) rootView;

    // Both constructor arguments are the same object, so getRoot and txtItemName return the same
    // view.
    return new ItemGlassListBinding((TextView) rootView, txtItemName);
  }
}
