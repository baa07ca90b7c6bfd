/*
 * Wraps every exact, case-sensitive occurrence of the search text in an HTML font tag whose color
 * comes from the given color resource, and returns empty text for a null string.
 */
package cn.valririo.www.android_phone_pos.view;

import androidx.annotation.ColorRes;

import app.common.util.ViewUtil;

public class HighlightUtils {

    /**
     * 构建高亮字符串
     *
     * @param str        原始字符串
     * @param searchText 需要高亮的字符串
     * @param res 颜色res
     */
    public static String highlightKeyword(String str, String searchText, @ColorRes int res) {
        if (str == null) {
            return "";
        }
        return str.replace(searchText,
                "<font color='" + ViewUtil.colorToHex(res) + "'>" + searchText + "</font>");
    }
}
