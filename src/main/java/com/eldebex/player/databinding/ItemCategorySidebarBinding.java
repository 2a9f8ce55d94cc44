/*
 * Binds the item_category_sidebar layout, a LinearLayout root with a name text and a count text,
 * to typed fields. The container field is the root itself rather than a child, so only the two
 * text views are looked up. inflate builds the layout and passes the root to bind, which throws
 * naming the first text view it cannot find.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ItemCategorySidebarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout catContainer;

  @NonNull
  public final TextView catCount;

  @NonNull
  public final TextView catName;

  private ItemCategorySidebarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout catContainer, @NonNull TextView catCount, @NonNull TextView catName) {
    this.rootView = rootView;
    this.catContainer = catContainer;
    this.catCount = catCount;
    this.catName = catName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategorySidebarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategorySidebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here; attaching is done by hand below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_category_sidebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategorySidebarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root view itself, cast rather than searched among children, so it
      // cannot be reported missing. catContainer and rootView end up as the same object.
      LinearLayout catContainer = (LinearLayout) rootView;

      // catCount is looked up before catName, so if both are absent the error names catCount.
      id = R.id.catCount;
      TextView catCount = ViewBindings.findChildViewById(rootView, id);
      if (catCount == null) {
        break missingId;
      }

      id = R.id.catName;
      TextView catName = ViewBindings.findChildViewById(rootView, id);
      if (catName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails earlier at the catContainer cast, before any
      // lookup.
      return new ItemCategorySidebarBinding((LinearLayout) rootView, catContainer, catCount, catName);
    }
    // Converts the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
