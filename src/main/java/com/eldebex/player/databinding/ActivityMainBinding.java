/*
 * Holds typed references to the views of the activity_main layout, so callers don't repeat id
 * lookups. A caller gets an instance from either inflate overload, which inflates
 * R.layout.activity_main and hands the root to bind, or calls bind directly on a view tree that is
 * already inflated. bind looks up each required id in a fixed order and passes every view it finds
 * to the private constructor, which stores them in final fields. The first id it can't find ends
 * the lookup with a NullPointerException naming that id. The fields are final, so an instance
 * stays tied to the one view tree it was built from.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top of the inflated tree, kept private and exposed through getRoot; bind casts the view it
   * receives to ConstraintLayout, so the layout's root element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is set once by the constructor from the matching lookup in bind. Each
   * is non-null by construction, because bind throws instead of building an instance when any
   * lookup returns null.
   */
  @NonNull
  public final ImageButton btnExit;

  @NonNull
  public final LinearLayout btnLiveTv;

  @NonNull
  public final ImageButton btnLogout;

  @NonNull
  public final LinearLayout btnMovies;

  @NonNull
  public final LinearLayout btnMultiView;

  @NonNull
  public final LinearLayout btnPpv;

  @NonNull
  public final LinearLayout btnRecent;

  @NonNull
  public final ImageButton btnReload;

  @NonNull
  public final LinearLayout btnSeries;

  @NonNull
  public final ImageButton btnUpdate;

  @NonNull
  public final CardView cardPreview;

  @NonNull
  public final ConstraintLayout dashboardContainer;

  @NonNull
  public final LinearLayout headerLogo;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView imgLogoLoading;

  @NonNull
  public final ImageView imgPreviewPoster;

  @NonNull
  public final LinearLayout layoutPreviewInfo;

  @NonNull
  public final LinearLayout layoutUserInfo;

  @NonNull
  public final TextView lblAccountName;

  @NonNull
  public final TextView lblExpDate;

  @NonNull
  public final TextView lblMaxDevice;

  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final LinearLayout mainMenuContainer;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final TextView txtAppVersion;

  @NonNull
  public final TextView txtClock;

  @NonNull
  public final TextView txtLoadingPercent;

  @NonNull
  public final TextView txtPreviewTitle;

  /**
   * Private, so only bind creates instances, and every argument has already passed its null check
   * there; the parameters follow the same order as the lookups in bind and the field declarations.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnExit,
      @NonNull LinearLayout btnLiveTv, @NonNull ImageButton btnLogout,
      @NonNull LinearLayout btnMovies, @NonNull LinearLayout btnMultiView,
      @NonNull LinearLayout btnPpv, @NonNull LinearLayout btnRecent, @NonNull ImageButton btnReload,
      @NonNull LinearLayout btnSeries, @NonNull ImageButton btnUpdate,
      @NonNull CardView cardPreview, @NonNull ConstraintLayout dashboardContainer,
      @NonNull LinearLayout headerLogo, @NonNull ImageView imgLogo,
      @NonNull ImageView imgLogoLoading, @NonNull ImageView imgPreviewPoster,
      @NonNull LinearLayout layoutPreviewInfo, @NonNull LinearLayout layoutUserInfo,
      @NonNull TextView lblAccountName, @NonNull TextView lblExpDate,
      @NonNull TextView lblMaxDevice, @NonNull LinearLayout loadingContainer,
      @NonNull LinearLayout mainMenuContainer, @NonNull ProgressBar progressBarLoading,
      @NonNull TextView txtAppVersion, @NonNull TextView txtClock,
      @NonNull TextView txtLoadingPercent, @NonNull TextView txtPreviewTitle) {
    // Only stores references; it sets no listeners and changes no view state.
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnLiveTv = btnLiveTv;
    this.btnLogout = btnLogout;
    this.btnMovies = btnMovies;
    this.btnMultiView = btnMultiView;
    this.btnPpv = btnPpv;
    this.btnRecent = btnRecent;
    this.btnReload = btnReload;
    this.btnSeries = btnSeries;
    this.btnUpdate = btnUpdate;
    this.cardPreview = cardPreview;
    this.dashboardContainer = dashboardContainer;
    this.headerLogo = headerLogo;
    this.imgLogo = imgLogo;
    this.imgLogoLoading = imgLogoLoading;
    this.imgPreviewPoster = imgPreviewPoster;
    this.layoutPreviewInfo = layoutPreviewInfo;
    this.layoutUserInfo = layoutUserInfo;
    this.lblAccountName = lblAccountName;
    this.lblExpDate = lblExpDate;
    this.lblMaxDevice = lblMaxDevice;
    this.loadingContainer = loadingContainer;
    this.mainMenuContainer = mainMenuContainer;
    this.progressBarLoading = progressBarLoading;
    this.txtAppVersion = txtAppVersion;
    this.txtClock = txtClock;
    this.txtLoadingPercent = txtLoadingPercent;
    this.txtPreviewTitle = txtPreviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same instance bind received, typed as ConstraintLayout rather than View, so
    // callers get the layout root without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; with a null parent the inflater has no container to
    // build layout params from, so the root's XML layout attributes are not applied until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; parent is still
    // passed so the root gets layout params that suit that parent's type, and attaching is done by
    // hand in the next step.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so that case needs a non-null parent; the root is
      // added as parent's last child before its views are bound.
      parent.addView(root);
    }
    // The binding is built from the inflated root and not from parent, so the lookups stay inside
    // this layout's own tree.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The labeled block lets each failed lookup jump past the return straight to the throw, with
    // id still holding the id just tried; for example, if btnExit and btnLiveTv are found but
    // btnLogout is not, id equals R.id.btnLogout at the break and no later id is tried.
    missingId: {
      id = R.id.btnExit;
      // findChildViewById searches the views under rootView and returns a generic type, so a view
      // with this id but a different class fails with a ClassCastException at this assignment
      // instead of taking the break.
      ImageButton btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnLiveTv;
      LinearLayout btnLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveTv == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      ImageButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnMovies;
      LinearLayout btnMovies = ViewBindings.findChildViewById(rootView, id);
      if (btnMovies == null) {
        break missingId;
      }

      id = R.id.btnMultiView;
      LinearLayout btnMultiView = ViewBindings.findChildViewById(rootView, id);
      if (btnMultiView == null) {
        break missingId;
      }

      id = R.id.btnPpv;
      LinearLayout btnPpv = ViewBindings.findChildViewById(rootView, id);
      if (btnPpv == null) {
        break missingId;
      }

      id = R.id.btnRecent;
      LinearLayout btnRecent = ViewBindings.findChildViewById(rootView, id);
      if (btnRecent == null) {
        break missingId;
      }

      id = R.id.btnReload;
      ImageButton btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.btnSeries;
      LinearLayout btnSeries = ViewBindings.findChildViewById(rootView, id);
      if (btnSeries == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      ImageButton btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.cardPreview;
      CardView cardPreview = ViewBindings.findChildViewById(rootView, id);
      if (cardPreview == null) {
        break missingId;
      }

      id = R.id.dashboardContainer;
      ConstraintLayout dashboardContainer = ViewBindings.findChildViewById(rootView, id);
      if (dashboardContainer == null) {
        break missingId;
      }

      id = R.id.headerLogo;
      LinearLayout headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.imgLogoLoading;
      ImageView imgLogoLoading = ViewBindings.findChildViewById(rootView, id);
      if (imgLogoLoading == null) {
        break missingId;
      }

      id = R.id.imgPreviewPoster;
      ImageView imgPreviewPoster = ViewBindings.findChildViewById(rootView, id);
      if (imgPreviewPoster == null) {
        break missingId;
      }

      id = R.id.layoutPreviewInfo;
      LinearLayout layoutPreviewInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutPreviewInfo == null) {
        break missingId;
      }

      id = R.id.layoutUserInfo;
      LinearLayout layoutUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserInfo == null) {
        break missingId;
      }

      id = R.id.lblAccountName;
      TextView lblAccountName = ViewBindings.findChildViewById(rootView, id);
      if (lblAccountName == null) {
        break missingId;
      }

      id = R.id.lblExpDate;
      TextView lblExpDate = ViewBindings.findChildViewById(rootView, id);
      if (lblExpDate == null) {
        break missingId;
      }

      id = R.id.lblMaxDevice;
      TextView lblMaxDevice = ViewBindings.findChildViewById(rootView, id);
      if (lblMaxDevice == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.mainMenuContainer;
      LinearLayout mainMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuContainer == null) {
        break missingId;
      }

      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.txtAppVersion;
      TextView txtAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtAppVersion == null) {
        break missingId;
      }

      id = R.id.txtClock;
      TextView txtClock = ViewBindings.findChildViewById(rootView, id);
      if (txtClock == null) {
        break missingId;
      }

      id = R.id.txtLoadingPercent;
      TextView txtLoadingPercent = ViewBindings.findChildViewById(rootView, id);
      if (txtLoadingPercent == null) {
        break missingId;
      }

      // Last lookup; the order of the checks decides only which id is reported when several views
      // are absent.
      id = R.id.txtPreviewTitle;
      TextView txtPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPreviewTitle == null) {
        break missingId;
      }

      // Reached only when all 28 lookups succeeded; the cast still requires rootView to be a
      // ConstraintLayout, and a different root type fails here with a ClassCastException even
      // though every child was found.
      return new ActivityMainBinding((ConstraintLayout) rootView, btnExit, btnLiveTv, btnLogout,
          btnMovies, btnMultiView, btnPpv, btnRecent, btnReload, btnSeries, btnUpdate, cardPreview,
          dashboardContainer, headerLogo, imgLogo, imgLogoLoading, imgPreviewPoster,
          layoutPreviewInfo, layoutUserInfo, lblAccountName, lblExpDate, lblMaxDevice,
          loadingContainer, mainMenuContainer, progressBarLoading, txtAppVersion, txtClock,
          txtLoadingPercent, txtPreviewTitle);
    }
    // getResourceName turns the numeric id back into its "package:id/name" form so the message
    // names the missing view, for example "Missing required view with ID:
    // com.eldebex.player:id/txtClock".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull result of bind, and of both inflate
    // overloads that return through it, true on every path that returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
