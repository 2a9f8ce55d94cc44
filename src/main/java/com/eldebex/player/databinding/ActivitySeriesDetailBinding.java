/*
 * Gives typed, non-null access to the twelve views the activity_series_detail layout must contain,
 * rooted at a ConstraintLayout. inflate builds the tree from that layout and hands it to bind, and
 * bind can also wrap a tree that already exists. bind resolves each id once, in a fixed order, and
 * passes the found views to the private constructor. If any id has no view, bind throws a
 * NullPointerException naming the first such id instead of returning.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ActivitySeriesDetailBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; bind casts the root it is given to ConstraintLayout, so a
   * layout with another root type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and non-null once constructed, since the constructor runs only
   * after all twelve lookups succeed.
   */
  @NonNull
  public final Button btnPlayFirst;

  @NonNull
  public final CardView cardPosterRight;

  @NonNull
  public final ImageView imgBackdrop;

  @NonNull
  public final ImageView imgPosterLarge;

  /**
   * Only the RecyclerView is found here; adapters and layout managers are not set by this class.
   */
  @NonNull
  public final RecyclerView recyclerCast;

  @NonNull
  public final RecyclerView recyclerEpisodes;

  @NonNull
  public final LinearLayout sidePanelRight;

  @NonNull
  public final TextView txtEpisodeCount;

  @NonNull
  public final TextView txtOverview;

  @NonNull
  public final TextView txtRating;

  @NonNull
  public final TextView txtSeriesTitle;

  @NonNull
  public final TextView txtViewsBadge;

  /**
   * Parameter order matches the field order and the argument order in bind's final call; the three
   * must change together.
   */
  private ActivitySeriesDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnPlayFirst, @NonNull CardView cardPosterRight,
      @NonNull ImageView imgBackdrop, @NonNull ImageView imgPosterLarge,
      @NonNull RecyclerView recyclerCast, @NonNull RecyclerView recyclerEpisodes,
      @NonNull LinearLayout sidePanelRight, @NonNull TextView txtEpisodeCount,
      @NonNull TextView txtOverview, @NonNull TextView txtRating, @NonNull TextView txtSeriesTitle,
      @NonNull TextView txtViewsBadge) {
    this.rootView = rootView;
    this.btnPlayFirst = btnPlayFirst;
    this.cardPosterRight = cardPosterRight;
    this.imgBackdrop = imgBackdrop;
    this.imgPosterLarge = imgPosterLarge;
    this.recyclerCast = recyclerCast;
    this.recyclerEpisodes = recyclerEpisodes;
    this.sidePanelRight = sidePanelRight;
    this.txtEpisodeCount = txtEpisodeCount;
    this.txtOverview = txtOverview;
    this.txtRating = txtRating;
    this.txtSeriesTitle = txtSeriesTitle;
    this.txtViewsBadge = txtViewsBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes yield no LayoutParams and the returned tree is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's root instead of the parent, which is what
    // bind needs; a non-null parent still supplies LayoutParams.
    View root = inflater.inflate(R.layout.activity_series_detail, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is overwritten before each lookup, so when a lookup returns null and breaks out, id names
   * exactly the view that was missing. A view present under the id but of a different class causes
   * a ClassCastException at its assignment rather than the missing-view message.
   */
  @NonNull
  public static ActivitySeriesDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnPlayFirst;
      Button btnPlayFirst = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayFirst == null) {
        break missingId;
      }

      id = R.id.cardPosterRight;
      CardView cardPosterRight = ViewBindings.findChildViewById(rootView, id);
      if (cardPosterRight == null) {
        break missingId;
      }

      id = R.id.imgBackdrop;
      ImageView imgBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (imgBackdrop == null) {
        break missingId;
      }

      id = R.id.imgPosterLarge;
      ImageView imgPosterLarge = ViewBindings.findChildViewById(rootView, id);
      if (imgPosterLarge == null) {
        break missingId;
      }

      id = R.id.recyclerCast;
      RecyclerView recyclerCast = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCast == null) {
        break missingId;
      }

      id = R.id.recyclerEpisodes;
      RecyclerView recyclerEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEpisodes == null) {
        break missingId;
      }

      id = R.id.sidePanelRight;
      LinearLayout sidePanelRight = ViewBindings.findChildViewById(rootView, id);
      if (sidePanelRight == null) {
        break missingId;
      }

      id = R.id.txtEpisodeCount;
      TextView txtEpisodeCount = ViewBindings.findChildViewById(rootView, id);
      if (txtEpisodeCount == null) {
        break missingId;
      }

      id = R.id.txtOverview;
      TextView txtOverview = ViewBindings.findChildViewById(rootView, id);
      if (txtOverview == null) {
        break missingId;
      }

      id = R.id.txtRating;
      TextView txtRating = ViewBindings.findChildViewById(rootView, id);
      if (txtRating == null) {
        break missingId;
      }

      id = R.id.txtSeriesTitle;
      TextView txtSeriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSeriesTitle == null) {
        break missingId;
      }

      // Example: with every view present except txtViewsBadge, all eleven earlier lookups pass,
      // the break leaves id set to R.id.txtViewsBadge, and the exception message names
      // txtViewsBadge.
      id = R.id.txtViewsBadge;
      TextView txtViewsBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtViewsBadge == null) {
        break missingId;
      }

      return new ActivitySeriesDetailBinding((ConstraintLayout) rootView, btnPlayFirst,
          cardPosterRight, imgBackdrop, imgPosterLarge, recyclerCast, recyclerEpisodes,
          sidePanelRight, txtEpisodeCount, txtOverview, txtRating, txtSeriesTitle, txtViewsBadge);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
