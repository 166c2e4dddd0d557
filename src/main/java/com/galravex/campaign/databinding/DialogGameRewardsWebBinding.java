/*
 * Wraps the views of the dialog_game_rewards_web layout in typed fields so callers reach them
 * without repeated lookups. Both inflate overloads inflate the layout and pass its root to bind,
 * which finds the five required children by ID and builds the binding. The layout root itself must
 * be a FrameLayout, and getRoot returns that same root view.
 */
package com.galravex.campaign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galravex.campaign.R;

public final class DialogGameRewardsWebBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final ConstraintLayout clLoading;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final WebView webView;

  public DialogGameRewardsWebBinding(@NonNull FrameLayout rootView, @NonNull TextView btnLogout,
      @NonNull ConstraintLayout clLoading, @NonNull ImageView ivLoading, @NonNull TextView tvHint,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.clLoading = clLoading;
    this.ivLoading = ivLoading;
    this.tvHint = tvHint;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGameRewardsWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root's layout params are not generated from a parent, and
    // the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGameRewardsWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach false and added afterwards, so the returned root is the
    // inflated layout; passing true to inflate would make it return the parent instead.
    View root = inflater.inflate(R.layout.dialog_game_rewards_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGameRewardsWebBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first
    // child not found, and the lookup order decides which missing ID is reported.
    missingId: {
      id = R.id.btn_logout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.cl_loading;
      ConstraintLayout clLoading = ViewBindings.findChildViewById(rootView, id);
      if (clLoading == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout.
      return new DialogGameRewardsWebBinding((FrameLayout) rootView, btnLogout, clLoading,
          ivLoading, tvHint, webView);
    }
    // Turns the numeric ID into its resource name so the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
