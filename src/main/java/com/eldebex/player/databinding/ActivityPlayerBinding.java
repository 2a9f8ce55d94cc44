/*
 * Gives typed, non-null access to the views of the activity_player layout, whose root is a
 * ConstraintLayout. An instance comes either from inflate, which builds the view tree from that
 * layout and then calls bind, or from bind on a tree that already exists. The private constructor
 * is reached only through bind. bind resolves all twenty required ids once, so code using the
 * binding reads plain fields instead of searching the tree again. When any required view cannot be
 * found, bind returns nothing and throws a NullPointerException naming the first id that failed in
 * its lookup order.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.eldebex.player.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same view object passed to bind, cast to
   * ConstraintLayout there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final, set once in the constructor and never null, since bind builds
   * an instance only after every lookup found its view.
   */
  @NonNull
  public final ImageButton btnBackHeader;

  @NonNull
  public final Button btnCloseMenu;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout layoutBufferHealth;

  @NonNull
  public final LinearLayout layoutNextEpisode;

  @NonNull
  public final FrameLayout menuContentFrame;

  @NonNull
  public final TextView menuTitle;

  @NonNull
  public final LinearLayout overlayChannelList;

  @NonNull
  public final View overlayDim;

  /**
   * Holds the ExoPlayer PlayerView from the layout; nothing in this class attaches a player to it
   * or configures it.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * No adapter or layout manager is set on this or the next RecyclerView here; the binding only
   * locates them.
   */
  @NonNull
  public final RecyclerView recyclerOverlayCats;

  @NonNull
  public final RecyclerView recyclerOverlayChannels;

  @NonNull
  public final CardView sideMenuContainer;

  @NonNull
  public final TextView txtBufferHealth;

  @NonNull
  public final TextView txtChannelNameHeader;

  @NonNull
  public final TextView txtQualityBadge;

  @NonNull
  public final TextView txtSelectedChannelName;

  @NonNull
  public final View viewBufferDot;

  @NonNull
  public final View viewTouchDismiss;

  /**
   * Called only from bind after all twenty lookups succeeded. Parameters follow the field order,
   * so a new view must be added here, to bind's lookups and to bind's final constructor call
   * together.
   */
  private ActivityPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBackHeader, @NonNull Button btnCloseMenu,
      @NonNull LinearLayout headerContainer, @NonNull LinearLayout layoutBufferHealth,
      @NonNull LinearLayout layoutNextEpisode, @NonNull FrameLayout menuContentFrame,
      @NonNull TextView menuTitle, @NonNull LinearLayout overlayChannelList,
      @NonNull View overlayDim, @NonNull PlayerView playerView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerOverlayCats, @NonNull RecyclerView recyclerOverlayChannels,
      @NonNull CardView sideMenuContainer, @NonNull TextView txtBufferHealth,
      @NonNull TextView txtChannelNameHeader, @NonNull TextView txtQualityBadge,
      @NonNull TextView txtSelectedChannelName, @NonNull View viewBufferDot,
      @NonNull View viewTouchDismiss) {
    this.rootView = rootView;
    this.btnBackHeader = btnBackHeader;
    this.btnCloseMenu = btnCloseMenu;
    this.headerContainer = headerContainer;
    this.layoutBufferHealth = layoutBufferHealth;
    this.layoutNextEpisode = layoutNextEpisode;
    this.menuContentFrame = menuContentFrame;
    this.menuTitle = menuTitle;
    this.overlayChannelList = overlayChannelList;
    this.overlayDim = overlayDim;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.recyclerOverlayCats = recyclerOverlayCats;
    this.recyclerOverlayChannels = recyclerOverlayChannels;
    this.sideMenuContainer = sideMenuContainer;
    this.txtBufferHealth = txtBufferHealth;
    this.txtChannelNameHeader = txtChannelNameHeader;
    this.txtQualityBadge = txtQualityBadge;
    this.txtSelectedChannelName = txtSelectedChannelName;
    this.viewBufferDot = viewBufferDot;
    this.viewTouchDismiss = viewTouchDismiss;
  }

  /**
   * Covariant override of ViewBinding.getRoot, so callers get the ConstraintLayout type without
   * casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes produce no LayoutParams and the tree
   * is attached nowhere until the caller adds it.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // the parent, which bind needs; a given parent still supplies LayoutParams, and attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches under rootView for each required id in a fixed order, and id always holds the id
   * currently being checked, so a failed lookup breaks out of the labeled block with that id still
   * set. A view found under an id but of another class fails with ClassCastException at its
   * assignment instead. A root that is not a ConstraintLayout fails at the cast in the final
   * constructor call.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Example: if btnBackHeader and btnCloseMenu are found but headerContainer is not, the break
      // happens with id equal to R.id.headerContainer, the message names headerContainer, and the
      // seventeen lookups after it never run.
      id = R.id.btnBackHeader;
      ImageButton btnBackHeader = ViewBindings.findChildViewById(rootView, id);
      if (btnBackHeader == null) {
        break missingId;
      }

      id = R.id.btnCloseMenu;
      Button btnCloseMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseMenu == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.layoutBufferHealth;
      LinearLayout layoutBufferHealth = ViewBindings.findChildViewById(rootView, id);
      if (layoutBufferHealth == null) {
        break missingId;
      }

      id = R.id.layoutNextEpisode;
      LinearLayout layoutNextEpisode = ViewBindings.findChildViewById(rootView, id);
      if (layoutNextEpisode == null) {
        break missingId;
      }

      id = R.id.menuContentFrame;
      FrameLayout menuContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (menuContentFrame == null) {
        break missingId;
      }

      id = R.id.menuTitle;
      TextView menuTitle = ViewBindings.findChildViewById(rootView, id);
      if (menuTitle == null) {
        break missingId;
      }

      id = R.id.overlayChannelList;
      LinearLayout overlayChannelList = ViewBindings.findChildViewById(rootView, id);
      if (overlayChannelList == null) {
        break missingId;
      }

      id = R.id.overlayDim;
      View overlayDim = ViewBindings.findChildViewById(rootView, id);
      if (overlayDim == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerOverlayCats;
      RecyclerView recyclerOverlayCats = ViewBindings.findChildViewById(rootView, id);
      if (recyclerOverlayCats == null) {
        break missingId;
      }

      id = R.id.recyclerOverlayChannels;
      RecyclerView recyclerOverlayChannels = ViewBindings.findChildViewById(rootView, id);
      if (recyclerOverlayChannels == null) {
        break missingId;
      }

      id = R.id.sideMenuContainer;
      CardView sideMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (sideMenuContainer == null) {
        break missingId;
      }

      id = R.id.txtBufferHealth;
      TextView txtBufferHealth = ViewBindings.findChildViewById(rootView, id);
      if (txtBufferHealth == null) {
        break missingId;
      }

      id = R.id.txtChannelNameHeader;
      TextView txtChannelNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtChannelNameHeader == null) {
        break missingId;
      }

      id = R.id.txtQualityBadge;
      TextView txtQualityBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtQualityBadge == null) {
        break missingId;
      }

      id = R.id.txtSelectedChannelName;
      TextView txtSelectedChannelName = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedChannelName == null) {
        break missingId;
      }

      id = R.id.viewBufferDot;
      View viewBufferDot = ViewBindings.findChildViewById(rootView, id);
      if (viewBufferDot == null) {
        break missingId;
      }

      id = R.id.viewTouchDismiss;
      View viewTouchDismiss = ViewBindings.findChildViewById(rootView, id);
      if (viewTouchDismiss == null) {
        break missingId;
      }

      // Reached only when none of the twenty lookups returned null.
      return new ActivityPlayerBinding((ConstraintLayout) rootView, btnBackHeader, btnCloseMenu,
          headerContainer, layoutBufferHealth, layoutNextEpisode, menuContentFrame, menuTitle,
          overlayChannelList, overlayDim, playerView, progressBar, recyclerOverlayCats,
          recyclerOverlayChannels, sideMenuContainer, txtBufferHealth, txtChannelNameHeader,
          txtQualityBadge, txtSelectedChannelName, viewBufferDot, viewTouchDismiss);
    }
    // Reached only by a break; getResourceName converts the int id into its package:type/entry
    // name so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
