/*
 * Keeps the text of a decimal EditText within a number of characters before the point and after
 * it. Call it with the changed Editable: when a limit is passed, it deletes the character just
 * before the cursor, or the last character when the cursor is at 0.
 */
package com.jalralin.utils;

import android.text.Editable;
import android.widget.EditText;

public class DecimalInputLimiter {

    /**
     * 限制十进制数的输入
     * @param editText EditText
     * @param s Editable
     * @param digits 数字部分所占字符数（小数点前面）
     * @param decimal 小数部分所占字符数（小数点后面）
     */
    public static void limitDecimalInput(EditText editText, Editable s, int digits, int decimal) {
        String editable = s.toString();

        int dotIndex = editable.indexOf(".");
        int curPos = editText.getSelectionStart();
        if (curPos <= 0)
            curPos = editable.length();
        if (dotIndex < 0) {
            if (editable.length() <= digits)
                return;

            s.delete(curPos-1, curPos);
        } else if (dotIndex == 0) {
            // A point typed as the first character clears the whole text rather than just the
            // point.
            s.delete(0, editable.length());
        } else if (dotIndex > digits) {
            s.delete(curPos-1, curPos);
        } else if (editable.length()-dotIndex-1 > decimal) {
            s.delete(curPos-1, curPos);
        }
    }
}
