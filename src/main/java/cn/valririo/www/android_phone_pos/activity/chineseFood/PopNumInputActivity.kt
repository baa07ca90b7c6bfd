/*
 * Edits one whole number in a popup with an on-screen keyboard. It reads number, type and title
 * extras and shows the number for the keyboard to edit. On the keyboard's "OK" it returns
 * RESULT_OK with the parsed number and the same type, and the close button returns
 * RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import me.grantland.widget.AutofitTextView

class PopNumInputActivity : PopBaseActivity() {

    private var num = 0
    private var type = 0
    private lateinit var keyboardFragment: NumberKeyboardFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_num_input)
        // Missing extras default to 0.
        num = intent.getIntExtra("number", 0)
        type = intent.getIntExtra("type", 0)
        val title = intent.getStringExtra("title")
        findViewById<AutofitTextView>(R.id.name_tv).text = title
        findViewById<TextView>(R.id.num_tv).text = "$num"

        keyboardFragment = NumberKeyboardFragment.newInstance()
        //输入模式
        keyboardFragment.setMode(1)
        //输入类型
        keyboardFragment.setInputType(1)
        fragmentManager.beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment::class.java.name).commit()
        // The keyboard types into num_tv, and that text is what gets parsed on "OK".
        keyboardFragment.selectInputView(findViewById<TextView>(R.id.num_tv))

        keyboardFragment.setListener { s ->
            if (s == "OK") {
                // Empty text yields 0. Otherwise the whole text is parsed as an int, and range
                // checks are left to the caller.
                num = if (findViewById<TextView>(R.id.num_tv).length() > 0) {
                    Integer.parseInt(findViewById<TextView>(R.id.num_tv).text.toString())
                } else {
                    0
                }

                val intent = Intent()
                intent.putExtra("number", num)
                // The type is echoed back so the caller knows which value the number belongs to.
                intent.putExtra("type", type)
                //设置返回数据
                setResult(Activity.RESULT_OK, intent)
                //关闭Activity
                finish()
            }
        }


        findViewById<ImageButton>(R.id.close_ib).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

    }

    companion object
}
