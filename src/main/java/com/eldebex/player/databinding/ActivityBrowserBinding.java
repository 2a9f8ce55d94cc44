/*
 * Holds typed references to the views of the activity_browser layout. Both inflate overloads end
 * in bind. bind finds each child by ID and stops at the first absent one. It builds the instance
 * only after every lookup succeeds, and all fields are final and set once there.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ActivityBrowserBinding implements ViewBinding {
  /**
   * Reached only through getRoot. bind casts the supplied root to LinearLayout, so a layout with
   * another root type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnReloadCategory;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView recyclerCategories;

  @NonNull
  public final RecyclerView recyclerGrid;

  @NonNull
  public final TextView txtBrowserTitle;

  @NonNull
  public final TextView txtSelectedChannel;

  /**
   * Private, so bind is the only way to build an instance. recyclerCategories and recyclerGrid
   * share a type, as do the two TextViews, so swapping either pair at the call site compiles but
   * binds the wrong views.
   */
  private ActivityBrowserBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnReloadCategory, @NonNull ImageView btnSearch,
      @NonNull EditText etSearch, @NonNull RecyclerView recyclerCategories,
      @NonNull RecyclerView recyclerGrid, @NonNull TextView txtBrowserTitle,
      @NonNull TextView txtSelectedChannel) {
    this.rootView = rootView;
    this.btnReloadCategory = btnReloadCategory;
    this.btnSearch = btnSearch;
    this.etSearch = etSearch;
    this.recyclerCategories = recyclerCategories;
    this.recyclerGrid = recyclerGrid;
    this.txtBrowserTitle = txtBrowserTitle;
    this.txtSelectedChannel = txtSelectedChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent, which is what bind needs. parent still shapes the root's layout params. When
    // attachToParent is true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowserBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.btnReloadCategory;
      ImageButton btnReloadCategory = ViewBindings.findChildViewById(rootView, id);
      if (btnReloadCategory == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.recyclerCategories;
      RecyclerView recyclerCategories = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCategories == null) {
        break missingId;
      }

      id = R.id.recyclerGrid;
      RecyclerView recyclerGrid = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGrid == null) {
        break missingId;
      }

      id = R.id.txtBrowserTitle;
      TextView txtBrowserTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtBrowserTitle == null) {
        break missingId;
      }

      id = R.id.txtSelectedChannel;
      TextView txtSelectedChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedChannel == null) {
        break missingId;
      }

      return new ActivityBrowserBinding((LinearLayout) rootView, btnReloadCategory, btnSearch,
          etSearch, recyclerCategories, recyclerGrid, txtBrowserTitle, txtSelectedChannel);
    }
    // Reached only through a break. For example, if btnSearch is absent, id holds R.id.btnSearch
    // and the message ends with id/btnSearch, in the package:type/entry form that getResourceName
    // returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
