/*
 * Builds the consent sentences shown with the login and agreement screens. Each method appends two
 * bracketed agreement titles to a plain prefix, makes each title a ClickableSpan that calls
 * openUrl with its page, and colors it. openUrl hands the page to ActivityNavigator.openWebPage
 * using the TextView's context, which is read at the moment a title is tapped. Both methods end by
 * configuring the TextView so the spans react to touch.
 */
package cn.valririo.www.android_phone_pos.wholesale

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import cn.valririo.www.android_phone_pos.newWholesale.R

/**
 * 批发协议文案与链接。
 */
object AgreementLinks {

    @JvmStatic
    fun applyLoginAgreementText(textView: TextView) {
        val txt = "登录和注册即同意"
        val builder = SpannableStringBuilder(txt)
        val spanText = SpannableString("《用户协议》")
        // The spans are set on the standalone title string from 0 to its length before it is
        // appended, so they cover exactly the bracketed title and none of the surrounding text.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at either edge outside them.
        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(textView.getContext(), "https://imgw.vendor.example/mWholesaleRegister/userService.html")
            }
        }, 0, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#D1894A")), 0, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spanText)

        builder.append("和")

        val spanText2 = SpannableString("《隐私政策》")
        spanText2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(textView.getContext(), "https://imgw.vendor.example/mWholesaleRegister/private.html")
            }
        }, 0, spanText2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText2.setSpan(ForegroundColorSpan(Color.parseColor("#D1894A")), 0, spanText2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spanText2)

        // Without LinkMovementMethod the ClickableSpans receive no taps. The transparent highlight
        // color removes the tint drawn over a title while it is pressed.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.setText(builder)
        textView.setHighlightColor(AndroidUtil.getColor(R.color.transparent))
    }

    @JvmStatic
    fun applyUserAgreementText(textView: TextView) {
        val txt = "在使用本服务之前，请您仔细阅读并充分理解"
        val builder = SpannableStringBuilder(txt)
        val spanText = SpannableString("《掌上批发用户服务协议》")
        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(textView.getContext(), "https://imgw.vendor.example/mWholesaleRegister/userService.html")
            }
        }, 0, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        //再设置文字的颜色
        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#D1894A")), 0, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spanText)

        builder.append("和")

        val spanText2 = SpannableString("《掌上批发隐私政策》")
        spanText2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(textView.getContext(), "https://imgw.vendor.example/mWholesaleRegister/private.html")
            }
        }, 0, spanText2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        //再设置文字的颜色
        spanText2.setSpan(ForegroundColorSpan(Color.parseColor("#D1894A")), 0, spanText2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spanText2)

        // Text appended after the second title carries no spans, so only the two titles are
        // tappable.
        builder.append("。\n" +
                "如您点击“同意”按钮，则代表您已同意前述协议内容，您可开始使用本服务。\n" +
                "如您不同意前述协议内容，或者不同意向我们提供必要授权的，很遗憾，将导致本服务无法正常运行，我们将无法为您提供服务。\n")

        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.setText(builder)
        textView.setHighlightColor(AndroidUtil.getColor(R.color.transparent))
    }

    /**
     * Single entry point used by all four click handlers in this object.
     */
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        ActivityNavigator.openWebPage(context, url)
    }
}
