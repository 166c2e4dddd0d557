/*
 * Stateless input checks for the login forms (space filtering, letter and digit tests, phone
 * masking, network check) sit beside binders that attach TextWatchers to a next button. On every
 * text change a watcher measures its field's length, then turns the button blue and enabled when
 * every bound field has text, or gray and disabled otherwise. The two backgrounds are resolved by
 * name through ProxyUtils on each bind call. The single-field binder keeps its count in the static
 * soleLength, which every field bound through it shares. The two- and three-field binders copy
 * their static starting counts into an array that only that call's watchers use.
 */
package app.login.sms;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.galravex.lib.util.ProxyUtils;

/**
 * Static helpers for the SMS login forms. The next-button binders start each form's field lengths
 * from static fields that the callers set, then keep them per call.
 */
public class InputFormUtils {

    /**
     * 屏蔽空格
     */
    public static void blockSpaceInput(EditText ed) {
        // setFilters replaces the field's whole filter array, so any filter set on it earlier,
        // such as a length limit, is dropped.
        ed.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an edit whose whole source is one space is rejected, so pasting "a b" is
                // kept as is. Returning "" discards the edit and returning null keeps it as typed.
                if (" ".contentEquals(source)) {
                    return "";
                }
                return null;
            }
        }});
    }

    /**
     * 是否是字母数字混合
     */
    public static boolean isAlphanumericMixed(String input) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (Character.isLetter(c)) {
                hasLetter = true;
            }
        }
        // Character.isDigit and isLetter also accept non-ASCII characters, but the regex then
        // allows only ASCII letters and digits. For example "abc123" gives true, "abcdef" false
        // (no digit), "abc_12" false (underscore), and "" false.
        return hasDigit && hasLetter && input.matches("^[a-zA-Z0-9]+$");
    }

    /**
     * 手机号脱敏
     */
    public static String maskPhone(String phone) {
        // Keeps the first 3 and last 2 digits of an 11-digit run, so "12345678901" becomes
        // "123******01". The pattern is not anchored, so a 12-digit string masks its first 11
        // digits and keeps the 12th. Fewer than 11 digits leaves the string unchanged.
        return phone.replaceAll("(\\d{3})\\d{6}(\\d{2})", "$1******$2");
    }

    /**
     * 是否含有字母
     */
    public static boolean containsLetter(String input) {
        // Any Unicode letter counts, so "123é" gives true. An empty string, or one with only
        // digits and symbols, gives false.
        boolean hasLetter = false;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            if (Character.isLetter(c)) {
                hasLetter = true;
            }
        }
        return hasLetter;
    }

    /**
     * 处理三输入框
     */
    public static void bindThreeFieldButton(Context context,EditText firstField, EditText secondField, EditText thirdField, Button nextBtn) {
        // ProxyUtils.getDrawable supplies a drawable resource id for the given name. Both
        // backgrounds are loaded once per call and shared by this call's three watchers.
        final Drawable btn_gray = context.getResources().getDrawable(
                ProxyUtils.getDrawable(context, "xqhy_bg_noclick"));
        final Drawable btn_blue = context.getResources().getDrawable(
                ProxyUtils.getDrawable(context, "xqhy_bg_btn"));
        // This form's own counts, starting from the static ones the caller set before the call.
        final int[] lengths = {lengthA, lengthB, lengthC};
        // The button is restyled only when a bound field's text changes. This method does not set
        // its state, so it keeps its layout state until the first edit.
        firstField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each watcher updates only its own count, so a field counts as 0 until its own
                // text first changes, even if it was pre-filled. The counts belong to this call,
                // so another form bound later does not share them.
                lengths[0] = firstField.getText().toString().length();
                // Example: counts {3, 0, 4} give gray and disabled. Typing one character into the
                // second field makes them {3, 1, 4}, which gives blue and enabled. Clearing any
                // field turns the button gray again.
                if (lengths[0] == 0 || lengths[1] == 0 || lengths[2] == 0) {
                    nextBtn.setBackground(btn_gray);
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setBackground(btn_blue);
                    nextBtn.setEnabled(true);
                }
            }
        });

        secondField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                lengths[1] = secondField.getText().toString().length();
                if (lengths[0] == 0 || lengths[1] == 0 || lengths[2] == 0) {
                    nextBtn.setBackground(btn_gray);
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setBackground(btn_blue);
                    nextBtn.setEnabled(true);
                }
            }
        });
        thirdField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                lengths[2] = thirdField.getText().toString().length();
                if (lengths[0] == 0 || lengths[1] == 0 || lengths[2] == 0) {
                    nextBtn.setBackground(btn_gray);
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setBackground(btn_blue);
                    nextBtn.setEnabled(true);
                }
            }
        });
    }
    // 下一次绑定三输入框时的起始字符个数
    public static int lengthA = 0;
    public static int lengthB = 0;
    public static int lengthC = 0;

    /**
     * 处理二输入框
     */
    public static void bindTwoFieldButton(Context context,EditText firstField, EditText secondField, Button nextBtn) {
        // The same gray and blue backgrounds as in the three-field binder are loaded once for this
        // call.
        final Drawable btn_gray = context.getResources().getDrawable(
                ProxyUtils.getDrawable(context, "xqhy_bg_noclick"));
        final Drawable btn_blue = context.getResources().getDrawable(
                ProxyUtils.getDrawable(context, "xqhy_bg_btn"));
        // The starting counts are read once here, so changing firstLength or secondLength later
        // affects only forms bound after that.
        final int[] lengths = {firstLength, secondLength};
        firstField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same rule for two fields: the button is enabled only when both counts are
                // non-zero. The counts start from the static firstLength and secondLength and
                // then belong to this call.
                lengths[0] = firstField.getText().toString().length();
                // Example: counts {11, 0} leave the button disabled. Once the second field holds 6
                // characters, {11, 6} enables it.
                if (lengths[0] == 0 || lengths[1] == 0) {
                    nextBtn.setBackground(btn_gray);
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setBackground(btn_blue);
                    nextBtn.setEnabled(true);
                }
            }
        });

        secondField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lengths[1] = secondField.getText().toString().length();
                if (lengths[0] == 0 || lengths[1] == 0) {
                    nextBtn.setBackground(btn_gray);
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setBackground(btn_blue);
                    nextBtn.setEnabled(true);
                }
            }
        });
    }
    // 下一次绑定二输入框时的起始字符个数
    public static int firstLength = 0;
    public static int secondLength = 0;

    /**
     * 处理一组输入框
     */
    public static void bindSingleFieldButton(Context context,EditText sole, Button nextBtn) {
        final Drawable btn_gray = context.getResources().getDrawable(
                ProxyUtils.getDrawable(context, "xqhy_bg_noclick"));
        final Drawable btn_blue = context.getResources().getDrawable(
                ProxyUtils.getDrawable(context, "xqhy_bg_btn"));
        sole.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // soleLength is static and written by every field bound through this method, so it
                // holds the length of whichever bound field changed last. Example: "abc" gives 3
                // and enables the button; deleting all text gives 0 and disables it.
                soleLength = sole.getText().toString().length();
                if (soleLength == 0) {
                    nextBtn.setBackground(btn_gray);
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setBackground(btn_blue);
                    nextBtn.setEnabled(true);
                }
            }
        });
    }
    // 一组数据用来保存当前输入框内的字符个数
    public static int soleLength = 0;

    //判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // The service is looked up through the application context. A null manager counts as no
        // network.
        ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        }
        NetworkInfo info = conn.getActiveNetworkInfo();
        // True only when an active network exists and reports itself available. No active network
        // gives false.
        return !(info == null || !info.isAvailable());
    }
}
