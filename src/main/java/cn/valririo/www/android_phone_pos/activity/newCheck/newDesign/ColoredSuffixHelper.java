/*
 * Builds the styled text shown for a label: when hasAppended is set, a string resource suffix is
 * added after the text and tinted with the theme red color; otherwise the text is returned
 * unchanged as a spannable.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 后缀字符颜色处理类
 */
public class ColoredSuffixHelper {
    public static SpannableStringBuilder buildSuffixSpannable(String text, boolean hasAppended) {
        SpannableStringBuilder spannable;
        if (hasAppended) {
            String suffix = ViewUtil.getString2(R.string.batch_append_str);
            spannable = new SpannableStringBuilder(text + suffix);

            int color = ViewUtil.getColor2(R.color.themeRed);
            // The span starts at the old text's end and covers just the suffix: for a
            // five-character text and a suffix of length n it runs from 5 to 5+n, so the original
            // text keeps its color.
            spannable.setSpan(new ForegroundColorSpan(color), text.length(),
                    text.length() + suffix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannable = new SpannableStringBuilder(text);
        }

        return spannable;
    }
}
