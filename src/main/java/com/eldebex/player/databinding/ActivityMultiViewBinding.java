/*
 * Holds typed references to the views of the activity_multi_view layout: four PlayerView widgets,
 * four FrameLayout slots, four plain border views, four add buttons and an exit button. Both
 * inflate overloads inflate R.layout.activity_multi_view and pass the root to bind, and bind can
 * also be called on an existing tree. bind checks all 17 ids in order. It either builds an
 * instance through the private constructor or throws a NullPointerException naming the first id it
 * could not find.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.eldebex.player.R;

public final class ActivityMultiViewBinding implements ViewBinding {
  /**
   * Root of the layout, typed as LinearLayout because bind casts the view it receives to that
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so the lookup accepts any view class with this id, and callers get only
   * View methods without casting.
   */
  @NonNull
  public final View border1;

  @NonNull
  public final View border2;

  @NonNull
  public final View border3;

  @NonNull
  public final View border4;

  @NonNull
  public final ImageButton btnAdd1;

  @NonNull
  public final ImageButton btnAdd2;

  @NonNull
  public final ImageButton btnAdd3;

  @NonNull
  public final ImageButton btnAdd4;

  @NonNull
  public final ImageButton btnExitMulti;

  /**
   * The binding only holds the four PlayerView references; it attaches no player to any of them.
   */
  @NonNull
  public final PlayerView playerView1;

  @NonNull
  public final PlayerView playerView2;

  @NonNull
  public final PlayerView playerView3;

  @NonNull
  public final PlayerView playerView4;

  @NonNull
  public final FrameLayout slot1;

  @NonNull
  public final FrameLayout slot2;

  @NonNull
  public final FrameLayout slot3;

  @NonNull
  public final FrameLayout slot4;

  /**
   * Private, so instances come only from bind after every lookup has returned non-null; the
   * parameters follow the lookup order in bind.
   */
  private ActivityMultiViewBinding(@NonNull LinearLayout rootView, @NonNull View border1,
      @NonNull View border2, @NonNull View border3, @NonNull View border4,
      @NonNull ImageButton btnAdd1, @NonNull ImageButton btnAdd2, @NonNull ImageButton btnAdd3,
      @NonNull ImageButton btnAdd4, @NonNull ImageButton btnExitMulti,
      @NonNull PlayerView playerView1, @NonNull PlayerView playerView2,
      @NonNull PlayerView playerView3, @NonNull PlayerView playerView4, @NonNull FrameLayout slot1,
      @NonNull FrameLayout slot2, @NonNull FrameLayout slot3, @NonNull FrameLayout slot4) {
    this.rootView = rootView;
    this.border1 = border1;
    this.border2 = border2;
    this.border3 = border3;
    this.border4 = border4;
    this.btnAdd1 = btnAdd1;
    this.btnAdd2 = btnAdd2;
    this.btnAdd3 = btnAdd3;
    this.btnAdd4 = btnAdd4;
    this.btnExitMulti = btnExitMulti;
    this.playerView1 = playerView1;
    this.playerView2 = playerView2;
    this.playerView3 = playerView3;
    this.playerView4 = playerView4;
    this.slot1 = slot1;
    this.slot2 = slot2;
    this.slot3 = slot3;
    this.slot4 = slot4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received as its root.
    return rootView;
  }

  @NonNull
  public static ActivityMultiViewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are built from the root's XML attributes until the root
    // is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultiViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; parent only shapes the layout params, and
    // attaching happens in the next step.
    View root = inflater.inflate(R.layout.activity_multi_view, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultiViewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The same labeled-block pattern as the main binding: if border1 through border4 are found but
    // btnAdd1 is not, id equals R.id.btnAdd1 at the break, and the players and slots are never
    // looked up.
    missingId: {
      id = R.id.border1;
      View border1 = ViewBindings.findChildViewById(rootView, id);
      if (border1 == null) {
        break missingId;
      }

      id = R.id.border2;
      View border2 = ViewBindings.findChildViewById(rootView, id);
      if (border2 == null) {
        break missingId;
      }

      id = R.id.border3;
      View border3 = ViewBindings.findChildViewById(rootView, id);
      if (border3 == null) {
        break missingId;
      }

      id = R.id.border4;
      View border4 = ViewBindings.findChildViewById(rootView, id);
      if (border4 == null) {
        break missingId;
      }

      id = R.id.btnAdd1;
      ImageButton btnAdd1 = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd1 == null) {
        break missingId;
      }

      id = R.id.btnAdd2;
      ImageButton btnAdd2 = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd2 == null) {
        break missingId;
      }

      id = R.id.btnAdd3;
      ImageButton btnAdd3 = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd3 == null) {
        break missingId;
      }

      id = R.id.btnAdd4;
      ImageButton btnAdd4 = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd4 == null) {
        break missingId;
      }

      id = R.id.btnExitMulti;
      ImageButton btnExitMulti = ViewBindings.findChildViewById(rootView, id);
      if (btnExitMulti == null) {
        break missingId;
      }

      id = R.id.playerView1;
      // The generic result is assigned to PlayerView, so a view with this id of another class
      // throws a ClassCastException here rather than taking the break.
      PlayerView playerView1 = ViewBindings.findChildViewById(rootView, id);
      if (playerView1 == null) {
        break missingId;
      }

      id = R.id.playerView2;
      PlayerView playerView2 = ViewBindings.findChildViewById(rootView, id);
      if (playerView2 == null) {
        break missingId;
      }

      id = R.id.playerView3;
      PlayerView playerView3 = ViewBindings.findChildViewById(rootView, id);
      if (playerView3 == null) {
        break missingId;
      }

      id = R.id.playerView4;
      PlayerView playerView4 = ViewBindings.findChildViewById(rootView, id);
      if (playerView4 == null) {
        break missingId;
      }

      id = R.id.slot1;
      FrameLayout slot1 = ViewBindings.findChildViewById(rootView, id);
      if (slot1 == null) {
        break missingId;
      }

      id = R.id.slot2;
      FrameLayout slot2 = ViewBindings.findChildViewById(rootView, id);
      if (slot2 == null) {
        break missingId;
      }

      id = R.id.slot3;
      FrameLayout slot3 = ViewBindings.findChildViewById(rootView, id);
      if (slot3 == null) {
        break missingId;
      }

      id = R.id.slot4;
      FrameLayout slot4 = ViewBindings.findChildViewById(rootView, id);
      if (slot4 == null) {
        break missingId;
      }

      // Reached only after all 17 lookups succeed; the cast throws a ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityMultiViewBinding((LinearLayout) rootView, border1, border2, border3,
          border4, btnAdd1, btnAdd2, btnAdd3, btnAdd4, btnExitMulti, playerView1, playerView2,
          playerView3, playerView4, slot1, slot2, slot3, slot4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the stored numeric id into its resource name, so the message
    // identifies the view whose lookup failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
