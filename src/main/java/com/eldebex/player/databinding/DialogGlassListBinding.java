/*
 * Binds the dialog_glass_list layout, a CardView root with a title, a close button and a
 * RecyclerView, to typed fields. inflate creates the view tree and passes its root to bind, which
 * looks up each child by id and fails fast if any is absent. The RecyclerView is exposed as is;
 * setting its adapter and layout manager is left to whoever owns the binding.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class DialogGlassListBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnCloseDialog;

  @NonNull
  public final RecyclerView recyclerGlassList;

  @NonNull
  public final TextView txtDialogTitle;

  private DialogGlassListBinding(@NonNull CardView rootView, @NonNull Button btnCloseDialog,
      @NonNull RecyclerView recyclerGlassList, @NonNull TextView txtDialogTitle) {
    this.rootView = rootView;
    this.btnCloseDialog = btnCloseDialog;
    this.recyclerGlassList = recyclerGlassList;
    this.txtDialogTitle = txtDialogTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGlassListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflation: with a null parent, no container layout params are
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGlassListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the root itself; the parent still
    // supplies layout params. If attachToParent is true, parent must not be null or addView fails.
    View root = inflater.inflate(R.layout.dialog_glass_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGlassListBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this labeled block, skipping construction and falling through
    // to the error path with id still set to the missing view.
    missingId: {
      id = R.id.btnCloseDialog;
      Button btnCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseDialog == null) {
        break missingId;
      }

      id = R.id.recyclerGlassList;
      RecyclerView recyclerGlassList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGlassList == null) {
        break missingId;
      }

      id = R.id.txtDialogTitle;
      TextView txtDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDialogTitle == null) {
        break missingId;
      }

      // Lookups run in the order btnCloseDialog, recyclerGlassList, txtDialogTitle, so only the
      // first missing one is reported. The root must be a CardView or the cast throws.
      return new DialogGlassListBinding((CardView) rootView, btnCloseDialog, recyclerGlassList,
          txtDialogTitle);
    }
    // The message carries the resource name of the id left in id, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
