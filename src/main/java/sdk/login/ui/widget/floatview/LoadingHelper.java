package sdk.login.ui.widget.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.util.ProxyUtils;
import com.galravex.login.view.AccountActivity;
import com.galravex.login.view.CustomerServiceActivity;
import com.galravex.login.view.GiftBagActivity;
import com.galravex.login.view.UserAgreementActivity;

/**
 * The float ball shown over the game once a user is logged in: a draggable ball inside the game
 * activity's own window (no system overlay). Tapping the ball opens the account centre; the gift,
 * contact and privacy icons beside it open their pages and show only when the server names them.
 */
public class LoadingHelper {

    private static LoadingHelper sInstance;

    /** The game activity the ball belongs to (set on each resume). */
    public static Activity currentActivity;

    public final ViewHolder viewHolder = new ViewHolder();
    private String giftUrl;
    private String contactUrl;
    private View root;

    public static class ViewHolder {
        public ImageView ballImage;
        public ImageView giftImage;
        public ImageView contactImage;
        public ImageView privacyImage;
    }

    public static synchronized LoadingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingHelper();
        }
        return sInstance;
    }

    public static LoadingHelper instance() {
        return getInstance();
    }

    private LoadingHelper() {
        Context context = SDKContextHolder.getContext().getApplicationContext();
        root = LayoutInflater.from(context).inflate(ProxyUtils.getLayout(context, "layout_float_ball"), null);
        viewHolder.ballImage = root.findViewById(ProxyUtils.getControl(context, "iv_float_ball"));
        viewHolder.giftImage = root.findViewById(ProxyUtils.getControl(context, "iv_float_gift"));
        viewHolder.contactImage = root.findViewById(ProxyUtils.getControl(context, "iv_float_contact"));
        viewHolder.privacyImage = root.findViewById(ProxyUtils.getControl(context, "iv_float_privacy"));
        viewHolder.giftImage.setOnClickListener(v -> {
            if (currentActivity != null && !TextUtils.isEmpty(giftUrl)) GiftBagActivity.Companion.toAct(currentActivity, giftUrl);
        });
        viewHolder.contactImage.setOnClickListener(v -> {
            if (currentActivity != null && !TextUtils.isEmpty(contactUrl)) CustomerServiceActivity.Companion.toAct(currentActivity, contactUrl);
        });
        viewHolder.privacyImage.setOnClickListener(v -> {
            if (currentActivity != null) currentActivity.startActivity(new Intent(currentActivity, UserAgreementActivity.class));
        });
        viewHolder.ballImage.setOnTouchListener(new DragListener(ViewConfiguration.get(context).getScaledTouchSlop()));
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    /** Attached to a window and visible. */
    public boolean isShowing() {
        return root.getParent() != null && root.getVisibility() == View.VISIBLE;
    }

    /** Puts the ball on the given decor view (the game activity's window), moving it from any other. */
    public void show(View decorView) {
        if (root.getParent() != decorView) {
            dismiss();
            if (!(decorView instanceof ViewGroup)) return;
            ((ViewGroup) decorView).addView(root, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setY(decorView.getHeight() / 3f);
        }
        update();
        root.setVisibility(View.VISIBLE);
    }

    /** Shows the gift and contact entries only when their addresses are known. */
    public void update() {
        viewHolder.giftImage.setVisibility(TextUtils.isEmpty(giftUrl) ? View.GONE : View.VISIBLE);
        viewHolder.contactImage.setVisibility(TextUtils.isEmpty(contactUrl) ? View.GONE : View.VISIBLE);
    }

    /** Removes the ball from its window. */
    public void dismiss() {
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    public void hide() {
        hideWindow();
    }

    /** Keeps the ball in its window but hidden (game paused). */
    public void hideWindow() {
        root.setVisibility(View.GONE);
    }

    /** A dialog over the game closed: the ball comes back on the game activity. */
    public void onDialogDismissed() {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            show(currentActivity.getWindow().getDecorView());
        }
    }

    /** Drags the ball; a touch that does not move is a tap, which opens the account centre. */
    private class DragListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downX, downY, startX, startY;
        private boolean dragging;

        DragListener(int touchSlop) {
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = root.getX();
                    startY = root.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                    if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        dragging = true;
                        root.setX(startX + dx);
                        root.setY(startY + dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging && currentActivity != null) {
                        currentActivity.startActivity(new Intent(currentActivity, AccountActivity.class));
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
