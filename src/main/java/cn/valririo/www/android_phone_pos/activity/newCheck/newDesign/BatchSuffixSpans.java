/*
 * Wraps a text in a SpannableStringBuilder and, when asked, appends the batch suffix string
 * resource coloured with the theme red; without the flag the text is returned unchanged.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

public class BatchSuffixSpans {

    /**
     * 需要时在末尾追加红色的批次后缀
     */
    public static SpannableStringBuilder buildSpannable(String origin, boolean needSuffix) {
        if (needSuffix) {
            String batchSuffix = AndroidUtil.getString(R.string.batch_append_str);
            SpannableStringBuilder result = new SpannableStringBuilder(origin + batchSuffix);
            // The colour covers only the appended part: for a four-character origin and a
            // three-character suffix the span runs from 4 to 7. The inclusive flags let text later
            // inserted at either edge take the same colour.
            result.setSpan(new ForegroundColorSpan(AndroidUtil.getColor(R.color.themeRed)), origin.length(), origin.length() + batchSuffix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return result;
        } else {
            return new SpannableStringBuilder(origin);
        }
    }
}
