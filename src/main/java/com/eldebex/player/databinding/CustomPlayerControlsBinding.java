/*
 * Gives typed, non-null access to the twelve views the custom_player_controls layout must contain,
 * rooted at a FrameLayout. inflate builds the tree from that layout and passes it to bind, and
 * bind may also wrap an existing tree. bind checks each id once, in a fixed order, and constructs
 * the binding only when all are found; otherwise it throws a NullPointerException naming the first
 * id that failed.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.eldebex.player.R;

public final class CustomPlayerControlsBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; bind casts its argument to FrameLayout, so another root type
   * fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Field names are camel-case forms of the layout's snake_case ids, for example bottomControls
   * holds the view found under R.id.bottom_controls.
   */
  @NonNull
  public final LinearLayout bottomControls;

  @NonNull
  public final ImageButton btnAspectRatio;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final LinearLayout centerControls;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoFfwd;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * Typed as ExoPlayer's DefaultTimeBar, so a view with id exo_progress of any other class fails
   * at its assignment in bind with ClassCastException.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton exoRew;

  @NonNull
  public final LinearLayout timelineGroup;

  /**
   * Only bind calls this, passing views in the same order as the fields, and only after every
   * lookup succeeded.
   */
  private CustomPlayerControlsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomControls, @NonNull ImageButton btnAspectRatio,
      @NonNull ImageButton btnSettings, @NonNull LinearLayout centerControls,
      @NonNull TextView exoDuration, @NonNull ImageButton exoFfwd, @NonNull ImageButton exoPause,
      @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton exoRew,
      @NonNull LinearLayout timelineGroup) {
    this.rootView = rootView;
    this.bottomControls = bottomControls;
    this.btnAspectRatio = btnAspectRatio;
    this.btnSettings = btnSettings;
    this.centerControls = centerControls;
    this.exoDuration = exoDuration;
    this.exoFfwd = exoFfwd;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.exoRew = exoRew;
    this.timelineGroup = timelineGroup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes give no LayoutParams, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning this layout's root rather than the parent; attaching, if
    // asked, happens next by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_player_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is reassigned before each lookup so that, when one returns null and breaks out, it still
   * holds the missing view's id for the message after the block.
   */
  @NonNull
  public static CustomPlayerControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Example: if only exo_play is missing, the first seven lookups pass, the eighth breaks with
      // id equal to R.id.exo_play, and exo_position through timeline_group are never looked up.
      id = R.id.bottom_controls;
      LinearLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.btn_aspect_ratio;
      ImageButton btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnAspectRatio == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.center_controls;
      LinearLayout centerControls = ViewBindings.findChildViewById(rootView, id);
      if (centerControls == null) {
        break missingId;
      }

      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_ffwd;
      ImageButton exoFfwd = ViewBindings.findChildViewById(rootView, id);
      if (exoFfwd == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.exo_rew;
      ImageButton exoRew = ViewBindings.findChildViewById(rootView, id);
      if (exoRew == null) {
        break missingId;
      }

      id = R.id.timeline_group;
      LinearLayout timelineGroup = ViewBindings.findChildViewById(rootView, id);
      if (timelineGroup == null) {
        break missingId;
      }

      return new CustomPlayerControlsBinding((FrameLayout) rootView, bottomControls,
          btnAspectRatio, btnSettings, centerControls, exoDuration, exoFfwd, exoPause, exoPlay,
          exoPosition, exoProgress, exoRew, timelineGroup);
    }
    // Resolves the numeric id to its package:type/entry name so the exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
