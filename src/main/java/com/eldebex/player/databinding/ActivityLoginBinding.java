/*
 * Binds the thirteen child views of the activity_login layout, under a FrameLayout root, to public
 * final fields. Both inflate overloads funnel into bind, which resolves the IDs in a fixed order
 * and throws on the first one it cannot find. No instance exists unless every lookup succeeded.
 */
package com.eldebex.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldebex.player.BlobView;
import com.eldebex.player.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BlobView blobView;

  @NonNull
  public final Button btnLogin;

  /**
   * Typed TextView, not Button, so only TextView methods are reachable through this field.
   */
  @NonNull
  public final TextView btnTogglePass;

  @NonNull
  public final EditText etDns;

  @NonNull
  public final EditText etPass;

  @NonNull
  public final EditText etUser;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final TextView labelPass;

  @NonNull
  public final TextView labelUser;

  @NonNull
  public final LinearLayout loginCard;

  @NonNull
  public final TextView txtAppVersion;

  @NonNull
  public final TextView txtMessage;

  /**
   * Only bind calls this private constructor. Three EditTexts, two ImageViews and five TextViews
   * share types, so a swapped pair such as etPass and etUser still compiles but wires the wrong
   * field.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull BlobView blobView,
      @NonNull Button btnLogin, @NonNull TextView btnTogglePass, @NonNull EditText etDns,
      @NonNull EditText etPass, @NonNull EditText etUser, @NonNull ImageView imgBackground,
      @NonNull ImageView imgLogo, @NonNull TextView labelPass, @NonNull TextView labelUser,
      @NonNull LinearLayout loginCard, @NonNull TextView txtAppVersion,
      @NonNull TextView txtMessage) {
    this.rootView = rootView;
    this.blobView = blobView;
    this.btnLogin = btnLogin;
    this.btnTogglePass = btnTogglePass;
    this.etDns = etDns;
    this.etPass = etPass;
    this.etUser = etUser;
    this.imgBackground = imgBackground;
    this.imgLogo = imgLogo;
    this.labelPass = labelPass;
    this.labelUser = labelUser;
    this.loginCard = loginCard;
    this.txtAppVersion = txtAppVersion;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the call returns the inflated root, not parent. Attaching is done
    // by addView instead, which throws NullPointerException when attachToParent is true and parent
    // is null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.blobView;
      // The assignment casts the returned view to BlobView. If the view under this ID is another
      // class, bind throws ClassCastException rather than taking the missing-view path.
      BlobView blobView = ViewBindings.findChildViewById(rootView, id);
      if (blobView == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnTogglePass;
      TextView btnTogglePass = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePass == null) {
        break missingId;
      }

      id = R.id.etDns;
      EditText etDns = ViewBindings.findChildViewById(rootView, id);
      if (etDns == null) {
        break missingId;
      }

      id = R.id.etPass;
      EditText etPass = ViewBindings.findChildViewById(rootView, id);
      if (etPass == null) {
        break missingId;
      }

      id = R.id.etUser;
      EditText etUser = ViewBindings.findChildViewById(rootView, id);
      if (etUser == null) {
        break missingId;
      }

      id = R.id.imgBackground;
      ImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.labelPass;
      TextView labelPass = ViewBindings.findChildViewById(rootView, id);
      if (labelPass == null) {
        break missingId;
      }

      id = R.id.labelUser;
      TextView labelUser = ViewBindings.findChildViewById(rootView, id);
      if (labelUser == null) {
        break missingId;
      }

      id = R.id.loginCard;
      LinearLayout loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.txtAppVersion;
      TextView txtAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtAppVersion == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // The root itself is never looked up by ID. It is cast to FrameLayout, which throws
      // ClassCastException if activity_login has another root type.
      return new ActivityLoginBinding((FrameLayout) rootView, blobView, btnLogin, btnTogglePass,
          etDns, etPass, etUser, imgBackground, imgLogo, labelPass, labelUser, loginCard,
          txtAppVersion, txtMessage);
    }
    // If, say, etPass is missing, the block is left with id still set to R.id.etPass, and the
    // exception message ends in id/etPass.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
