/*
 * Wraps the views of one inflated dialog layout: inflate builds the view tree from the layout, and
 * bind looks up five required children by ID and passes them, with the root, to the constructor.
 * Callers then reach each view through a final field instead of searching the tree again.
 */
package com.galravex.deal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galravex.deal.R;

public final class DialogGameTradeHubBinding implements ViewBinding {

    public final FrameLayout rootView;
    public final TextView btnLogout;
    public final ConstraintLayout clLoading;
    public final ImageView ivLoading;
    public final TextView tvHint;
    public final WebView webView;

    public static DialogGameTradeHubBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated with attachToParent false and then added by hand, so the root is
     * fully built before it joins the parent. parent must be non-null whenever attachToParent is
     * true.
     */
    public static DialogGameTradeHubBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
            View root = inflater.inflate(R.layout.dialog_game_trade_hub, parent, false);
            if (attachToParent) {
              parent.addView(root);
            }
            return bind(root);
    }

    public DialogGameTradeHubBinding(FrameLayout rootView, TextView btnLogout, ConstraintLayout clLoading, ImageView ivLoading, TextView tvHint, WebView webView) {
        this.rootView = rootView;
        this.btnLogout = btnLogout;
        this.clLoading = clLoading;
        this.ivLoading = ivLoading;
        this.tvHint = tvHint;
        this.webView = webView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static DialogGameTradeHubBinding bind(View rootView) {

        int id;
        // Each lookup stores its ID in id before testing the result. A break therefore leaves id
        // naming the first required view that was not found, checked in the order btn_logout,
        // cl_loading, iv_loading, tv_hint, webView.
        missingId:
        {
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

            // The root itself is cast, so a layout whose top view is not a FrameLayout fails here
            // with a ClassCastException.
            return new DialogGameTradeHubBinding((FrameLayout) rootView, btnLogout, clLoading,
                    ivLoading, tvHint, webView);
        }
        // Reached only through a break; the numeric ID is turned into its resource name so the
        // message shows which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
