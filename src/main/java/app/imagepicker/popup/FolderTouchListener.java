/*
 * Dismisses the folder popup when a touch lands outside its window, and returns false so the event
 * still goes through the popup's normal handling.
 */
package app.imagepicker.popup;

import android.view.MotionEvent;
import android.view.View;

public class FolderTouchListener implements View.OnTouchListener {

   public final ImageFolderPopup popup;

    public FolderTouchListener(ImageFolderPopup popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                popup.dismiss();
        }
        return false;
    }
};
