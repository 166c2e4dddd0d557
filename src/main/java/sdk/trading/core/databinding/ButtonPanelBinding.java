/*
 * Holds the views of a panel with a title, a content area and cancel and confirm buttons, so
 * callers reach them as typed fields; getRoot gives the outer LinearLayout.
 */
package sdk.trading.core.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ButtonPanelBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView titleText;

  /**
   * Arguments are taken in a different order from the field declarations, so callers must match
   * this parameter list, not the field order.
   */
  public ButtonPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull Button cancelButton, @NonNull LinearLayout buttonPanel, @NonNull LinearLayout contentPanel,
      @NonNull Button confirmButton, @NonNull LinearLayout layout) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.contentPanel = contentPanel;
    this.confirmButton = confirmButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

}
