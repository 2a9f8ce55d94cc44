/*
 * Gives typed access to twenty-three views in activity_main_bc, held beneath a ConstraintLayout
 * root. inflate always ends in bind, which looks the IDs up in alphabetical field order and
 * constructs the binding only after all are found. The first missing ID aborts with a
 * NullPointerException naming that resource. Every view field is public and final, fixed at
 * construction, and the root is reached through getRoot.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.R;

public final class ActivityMainBcBinding implements ViewBinding {
  /**
   * A different object from dashboardContainer, which is a separate ConstraintLayout found by ID
   * beneath this root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnExit;

  /**
   * btnLiveTv, btnMovies, btnPpv and btnSeries are FrameLayouts rather than Buttons, so click and
   * focus handling for them goes through plain View methods on the container.
   */
  @NonNull
  public final FrameLayout btnLiveTv;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final FrameLayout btnMovies;

  @NonNull
  public final FrameLayout btnPpv;

  @NonNull
  public final Button btnReload;

  @NonNull
  public final FrameLayout btnSeries;

  @NonNull
  public final Button btnUpdate;

  /**
   * Typed with the androidx.cardview class, so that library has to be present for bind to assign
   * this field.
   */
  @NonNull
  public final CardView cardPreview;

  @NonNull
  public final ConstraintLayout dashboardContainer;

  @NonNull
  public final LinearLayout headerLogo;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView imgPreviewPoster;

  @NonNull
  public final LinearLayout layoutUserInfo;

  @NonNull
  public final TextView lblAccountName;

  @NonNull
  public final TextView lblExpDate;

  @NonNull
  public final TextView lblMaxDevice;

  /**
   * loadingContainer and mainMenuContainer are separate LinearLayouts. The binding only holds them
   * and changes no visibility, so switching between them is left to callers.
   */
  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final LinearLayout mainMenuContainer;

  @NonNull
  public final TextView txtAppVersion;

  @NonNull
  public final TextView txtClock;

  @NonNull
  public final TextView txtPreviewDesc;

  @NonNull
  public final TextView txtPreviewTitle;

  /**
   * Private, so instances come only from bind. The views are passed by position, and seven
   * TextViews plus four each of FrameLayouts, Buttons and LinearLayouts share types. A transposed
   * pair therefore compiles silently, and the argument order has to track the field order.
   */
  private ActivityMainBcBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnExit,
      @NonNull FrameLayout btnLiveTv, @NonNull Button btnLogout, @NonNull FrameLayout btnMovies,
      @NonNull FrameLayout btnPpv, @NonNull Button btnReload, @NonNull FrameLayout btnSeries,
      @NonNull Button btnUpdate, @NonNull CardView cardPreview,
      @NonNull ConstraintLayout dashboardContainer, @NonNull LinearLayout headerLogo,
      @NonNull ImageView imgLogo, @NonNull ImageView imgPreviewPoster,
      @NonNull LinearLayout layoutUserInfo, @NonNull TextView lblAccountName,
      @NonNull TextView lblExpDate, @NonNull TextView lblMaxDevice,
      @NonNull LinearLayout loadingContainer, @NonNull LinearLayout mainMenuContainer,
      @NonNull TextView txtAppVersion, @NonNull TextView txtClock,
      @NonNull TextView txtPreviewDesc, @NonNull TextView txtPreviewTitle) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnLiveTv = btnLiveTv;
    this.btnLogout = btnLogout;
    this.btnMovies = btnMovies;
    this.btnPpv = btnPpv;
    this.btnReload = btnReload;
    this.btnSeries = btnSeries;
    this.btnUpdate = btnUpdate;
    this.cardPreview = cardPreview;
    this.dashboardContainer = dashboardContainer;
    this.headerLogo = headerLogo;
    this.imgLogo = imgLogo;
    this.imgPreviewPoster = imgPreviewPoster;
    this.layoutUserInfo = layoutUserInfo;
    this.lblAccountName = lblAccountName;
    this.lblExpDate = lblExpDate;
    this.lblMaxDevice = lblMaxDevice;
    this.loadingContainer = loadingContainer;
    this.mainMenuContainer = mainMenuContainer;
    this.txtAppVersion = txtAppVersion;
    this.txtClock = txtClock;
    this.txtPreviewDesc = txtPreviewDesc;
    this.txtPreviewTitle = txtPreviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBcBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's layout params come from no container and the result is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so inflate returns the layout root itself for bind. parent only supplies
    // layout params until addView attaches it, and that call throws NullPointerException if
    // attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.activity_main_bc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBcBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.btnExit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      // Assigning to FrameLayout casts the returned view. If the view with this ID is another
      // class, bind throws ClassCastException instead of reaching the missing-ID message.
      id = R.id.btnLiveTv;
      FrameLayout btnLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveTv == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnMovies;
      FrameLayout btnMovies = ViewBindings.findChildViewById(rootView, id);
      if (btnMovies == null) {
        break missingId;
      }

      id = R.id.btnPpv;
      FrameLayout btnPpv = ViewBindings.findChildViewById(rootView, id);
      if (btnPpv == null) {
        break missingId;
      }

      id = R.id.btnReload;
      Button btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.btnSeries;
      FrameLayout btnSeries = ViewBindings.findChildViewById(rootView, id);
      if (btnSeries == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.cardPreview;
      CardView cardPreview = ViewBindings.findChildViewById(rootView, id);
      if (cardPreview == null) {
        break missingId;
      }

      // Searched for among the root's descendants, so this lookup yields the nested
      // ConstraintLayout rather than the root even though both have the same type.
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

      id = R.id.imgPreviewPoster;
      ImageView imgPreviewPoster = ViewBindings.findChildViewById(rootView, id);
      if (imgPreviewPoster == null) {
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

      // The same ID name appears in activity_login. Each binding resolves it against its own root,
      // so the two txtAppVersion fields refer to different views.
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

      id = R.id.txtPreviewDesc;
      TextView txtPreviewDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtPreviewDesc == null) {
        break missingId;
      }

      id = R.id.txtPreviewTitle;
      TextView txtPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPreviewTitle == null) {
        break missingId;
      }

      // Only reached when all twenty-three lookups returned non-null. The cast to ConstraintLayout
      // throws ClassCastException if the layout's root is another type.
      return new ActivityMainBcBinding((ConstraintLayout) rootView, btnExit, btnLiveTv, btnLogout,
          btnMovies, btnPpv, btnReload, btnSeries, btnUpdate, cardPreview, dashboardContainer,
          headerLogo, imgLogo, imgPreviewPoster, layoutUserInfo, lblAccountName, lblExpDate,
          lblMaxDevice, loadingContainer, mainMenuContainer, txtAppVersion, txtClock, txtPreviewDesc,
          txtPreviewTitle);
    }
    // With, say, txtClock absent, the first twenty lookups succeed, id is left at R.id.txtClock,
    // and the message ends in id/txtClock.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
