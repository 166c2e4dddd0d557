/*
 * Clickable span for a link in text. It draws without underline or shadow, and on click it
 * notifies the optional listener with its item index. It then opens ProtocolDetailActivity,
 * passing the span's url and title as the "url" and "title" extras.
 */
package sdk.ui.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.ui.ProtocolDetailActivity;

public class ProtocolLinkSpan extends ClickableSpan {
    public final ClickEventListener clickListener;
    public final int itemIndex;
    public final String title;
    public final String url;

    public ProtocolLinkSpan(ClickEventListener clickListener, String url, String title, int itemIndex) {
        this.clickListener = clickListener;
        this.url = url;
        this.title = title;
        this.itemIndex = itemIndex;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's default link color and underline are not
        // applied, and the text keeps the paint's current color.
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }

    @Override
    public void onClick(final View widget) {
        ClickEventListener clickEventListener = this.clickListener;
        if (clickEventListener != null) {
            // The listener runs first, with the fixed value 1 and this span's itemIndex. A null
            // listener is skipped and the page still opens.
            clickEventListener.onClick(1, this.itemIndex);
        }
        Context context = widget.getContext();
        Intent intent = new Intent(context, ProtocolDetailActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the widget's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", this.url);
        intent.putExtra("title", this.title);
        context.startActivity(intent);
    }
}
