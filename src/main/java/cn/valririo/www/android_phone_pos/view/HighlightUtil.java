/*
 * Wraps each literal occurrence of keyword in text in an HTML font tag of the given color; null
 * text gives an empty string.
 */
package cn.valririo.www.android_phone_pos.view;

import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

public class HighlightUtil {
    public static String highlightKeyword(String text, String keyword, int colorRes) {
        if (text == null) {
            return "";
        }
        return text.replace(keyword,
                "<font color='" + AndroidUtil.getColorHex(colorRes) + "'>" + keyword + "</font>");
    }
}
