/*
 * Singleton ValueCallback that passes each JavaScript evaluation result, possibly null, to
 * onResult.
 */
package cn.valririo.www.android_phone_pos.activity

import com.tencent.smtt.sdk.ValueCallback

object JsEvaluateCallback : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        onResult(value)
    }

    fun onResult(result: String?) {

    }

}
