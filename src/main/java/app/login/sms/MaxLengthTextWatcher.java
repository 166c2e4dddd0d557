/*
 * TextWatcher that caps an EditText at maxLength characters. After each change it reads the
 * field's text; if that is too long, it shows a toast, cuts the text to its first maxLength
 * characters and restores the cursor, moving it to the end when it would fall past the new text.
 */
package app.login.sms;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.galravex.lib.util.GMToastUtils;
import com.galravex.lib.util.ProxyUtils;

public class MaxLengthTextWatcher implements TextWatcher {
    /**
     * 指定长度
     */
    public int maxLength;
    /**
     * 内容
     */
    public EditText editText;
    public Context context;

    public MaxLengthTextWatcher(int maxLength, EditText editText, Context context) {
        this.maxLength = maxLength;
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable etEdit = editText.getText();
        if (etEdit.length() > maxLength) {
            GMToastUtils.show(ProxyUtils.getString(context, "none"));
            // Example with maxLength 11: inserting one character at position 5 gives 12 characters
            // and cursor 6. The last old character is cut and the cursor stays at 6. Pasting 3
            // characters at the end leaves cursor 14, which is clamped to 11.
            int selectEdIndex = Selection.getSelectionEnd(etEdit);
            String ss = etEdit.toString();
            // 截取新字符串
            String newStr = ss.substring(0, maxLength);
            // setText fires onTextChanged again, but the length then equals maxLength, so that
            // pass does nothing. etEdit is fetched again so it refers to the text now in the
            // field. A negative maxLength makes substring throw.
            editText.setText(newStr);
            etEdit = editText.getText();

            int newLen = etEdit.length();
            if (selectEdIndex > newLen) {
                // 光标不超过新文本末尾
                selectEdIndex = etEdit.length();
            }
            Selection.setSelection(etEdit, selectEdIndex);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
