/*
 * Lets the user find products for the current stock-taking plan by typed keyword or scanned
 * barcode and add the chosen one. Any change to the keyword field feeds searchProduct, which
 * queries ProductDao within scopeUids and keeps the result in productCursor; showSearchResults
 * wraps it in an adapter picked by mode. A list click reloads the product by id and hands it to
 * addProduct, and onProductChanged reruns the query into the same adapter. The field stays
 * non-focusable so a tap opens the custom keyboard, until the keyboard's SYSTEM_KEYBOARD key
 * switches to the soft input.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppSettings
import cn.valririo.www.database.ProductDao
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.InputEvent
import app.util.DeviceUtil
import com.squareup.otto.Subscribe
import java.util.Timer
import java.util.TimerTask

class CheckProductSearchActivity : BaseCheckActivity() {

    /**
     * Replaced by a new Timer on every text change, because a cancelled Timer cannot schedule
     * again; onDestroy cancels the last one.
     */
    private var searchTimer: Timer? = null
    private var cursorAdapter: CursorAdapter? = null
    private val productDao = ProductDao.getInstance()
    /**
     * Cursor of the latest search, also read by cursorAdapter; closed by clearSearchResults and
     * onDestroy.
     */
    private var productCursor: Cursor? = null
    private lateinit var keyboardFragment: NumberKeyboardFragment
    private lateinit var onClickListener: View.OnClickListener
    /**
     * Time in milliseconds of the last accepted type-0 input event, used to drop repeats that
     * arrive within 500 ms.
     */
    private var lastEventTime: Long = 0
    /**
     * Taken from the "from" extra: 0 picks CheckCtgProductCursorAdapter, 1 or 2 picks
     * CheckSimpleProductCursorAdapter, and any other value sets no adapter.
     */
    private var mode: Int = 0
    /**
     * When null, searches run without a scope filter and pass 0 instead.
     */
    private var scopeUids: LongArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_product_search)
        setupBaseViews()

        mode = intent.getIntExtra("from", 0)

        // 根据盘点计划范围过滤
        scopeUids = when {
            // Plan type -9998 scopes by entity keys, -9999 uses the category array with false, and
            // every other type uses it with true.
            StockTakingPlanState.plan.planType == -9998 ->
                StockTakingPlanState.getScopeEntityKeys()
            StockTakingPlanState.plan.planType == -9999 ->
                StockTakingPlanState.getPlanCategoryUidArray(false)
            else ->
                StockTakingPlanState.getPlanCategoryUidArray(true)
        }

        keyboardFragment = NumberKeyboardFragment()
        keyboardFragment.setInputType(1)
        keyboardFragment.setMode(7)
        keyboardFragment.setListener(object : NumberKeyboardFragment.KeyboardListener {
            override fun onKeyAction(data: String?) {
                // OK runs the search with the current text; SYSTEM_KEYBOARD makes the field
                // focusable, opens the soft input and hides the custom keyboard container.
                when (data) {
                    "OK" -> searchProduct()
                    "SYSTEM_KEYBOARD" -> {
                        findViewById<EditText>(R.id.keyword_et).isFocusable = true
                        findViewById<EditText>(R.id.keyword_et).isFocusableInTouchMode = true
                        findViewById<EditText>(R.id.keyword_et).requestFocusFromTouch()
                        DeviceUtil.showSoftInput(findViewById<EditText>(R.id.keyword_et))
                        findViewById<FrameLayout>(R.id.keyboard_fl).visibility = View.GONE
                    }
                }
            }
        })
        fragmentManager.beginTransaction().add(R.id.keyboard_fl, keyboardFragment, "keyboardFragment").commit()
        keyboardFragment.selectInputView(findViewById<EditText>(R.id.keyword_et))

        // The id argument is the row id from the cursor's _id column, so the product is reloaded
        // by uid and only an enabled one is added.
        findViewById<ListView>(R.id.lv).onItemClickListener = AdapterView.OnItemClickListener { _, _, _, id ->
            val product = productDao.getEnabledProductByUid(id)
            if (product == null) {
                Logger.log("clickAddProduct product not found: $id")
                showShortMessage(R.string.product_not_found)
            } else {
                addProduct(product, true)
            }
        }

        // The clear icon shows only while there is text, and emptying the field detaches the
        // result list.
        findViewById<EditText>(R.id.keyword_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    findViewById<ImageView>(R.id.clear_iv).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.clear_iv).visibility = View.INVISIBLE
                    findViewById<ListView>(R.id.lv).adapter = null
                }
            }
        })
        // Besides searching, this locks the field again and restores the tap listener, so the next
        // tap brings back the custom keyboard instead of the soft input.
        findViewById<EditText>(R.id.keyword_et).setOnEditorActionListener { _, actionId, event ->
            var handled = false
            // Handles Enter and Done on key-down, or when the action comes without a key event.
            // This keeps the down and up events of one press from running the search twice.
            if ((event == null || event.action == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)) {
                findViewById<EditText>(R.id.keyword_et).isFocusable = false
                findViewById<EditText>(R.id.keyword_et).isFocusableInTouchMode = false
                findViewById<EditText>(R.id.keyword_et).setOnClickListener(onClickListener)
                DeviceUtil.hideSoftInput(findViewById<EditText>(R.id.keyword_et))
                searchProduct()
                handled = true
            }
            handled
        }

        searchTimer = Timer("timer-search")
        findViewById<EditText>(R.id.keyword_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Cancelling the pending task debounces typing: for "abcd" typed quickly, the task
                // scheduled at "abc" is dropped and one search runs 400 ms after "d". Lengths 1
                // and 2 schedule nothing, and an empty field searches at once, which clears the
                // list.
                searchTimer!!.cancel()
                searchTimer = Timer("timer-search")
                if (findViewById<EditText>(R.id.keyword_et).length() > 0) {
                    findViewById<EditText>(R.id.keyword_et).setSelection(findViewById<EditText>(R.id.keyword_et).length())
                    val sTask = object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's thread, so the search is posted to the
                            // UI thread because it touches views.
                            this@CheckProductSearchActivity.runOnUiThread { searchProduct() }
                        }
                    }
                    if (findViewById<EditText>(R.id.keyword_et).length() > 2) {
                        searchTimer!!.schedule(sTask, 400)
                    }
                } else {
                    searchProduct()
                }
            }
        })
        // Clearing the keyboard fragment's own text first keeps it in step; setText("") then fires
        // both text watchers, which empty the list.
        findViewById<ImageView>(R.id.clear_iv).setOnClickListener {
            if (keyboardFragment.isVisible) {
                keyboardFragment.clearText()
            }
            findViewById<EditText>(R.id.keyword_et).setText("")
        }

        // A tap on the non-focusable field removes this listener and shows the custom keyboard.
        onClickListener = View.OnClickListener {
            findViewById<EditText>(R.id.keyword_et).setOnClickListener(null)
            findViewById<FrameLayout>(R.id.keyboard_fl).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.keyword_et).isFocusable = false
        findViewById<EditText>(R.id.keyword_et).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.keyword_et).setOnClickListener(onClickListener)
    }

    /**
     * Restores the non-focusable state so returning to the screen starts on the custom keyboard
     * again.
     */
    override fun onPause() {
        DeviceUtil.hideSoftInput(findViewById<EditText>(R.id.keyword_et))
        findViewById<EditText>(R.id.keyword_et).isFocusable = false
        findViewById<EditText>(R.id.keyword_et).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.keyword_et).setOnClickListener(onClickListener)
        super.onPause()
    }

    override fun onDestroy() {
        searchTimer?.cancel()
        searchTimer = null
        if (productCursor != null && !productCursor!!.isClosed) {
            productCursor!!.close()
        }
        productCursor = null
        super.onDestroy()
    }

    /**
     * The adapter is detached before the cursor is closed so the list never reads a closed cursor;
     * a cursor found already closed keeps its reference.
     */
    private fun clearSearchResults() {
        findViewById<ListView>(R.id.lv).adapter = null
        if (productCursor != null) {
            if (!productCursor!!.isClosed) {
                productCursor!!.close()
                productCursor = null
            }
        }
    }

    private fun showSearchResults() {
        if (mode == 0) {
            cursorAdapter = CheckCtgProductCursorAdapter(this, productCursor, false)
            findViewById<ListView>(R.id.lv).adapter = cursorAdapter
        } else if (mode == 1 || mode == 2) {
            cursorAdapter = CheckSimpleProductCursorAdapter(this, productCursor, false)
            findViewById<ListView>(R.id.lv).adapter = cursorAdapter
        }
        // A single match is chosen at once: the cursor moves to its first row and a click with
        // that row's _id runs the same path as a user tap. Called from the UI thread,
        // runOnUiThread runs the block immediately.
        if (productCursor!!.count == 1) {
            runOnUiThread {
                productCursor!!.moveToFirst()
                findViewById<ListView>(R.id.lv).performItemClick(null, 0, productCursor!!.getLong(productCursor!!.getColumnIndex("_id")))
            }
        }
    }

    private fun searchProduct() {
        var keyword = findViewById<EditText>(R.id.keyword_et).text.toString()
        Logger.log("searchProduct keyword = $keyword")
        if (keyword.isNotEmpty()) {
            // 19 位条码只取前 13 位
            if (AppSettings.appName == "ump" && keyword.length == 19) {
                keyword = keyword.substring(0, 13)
            }
            findViewById<ListView>(R.id.lv).adapter = null
            clearSearchResults()
            // 使用 scopeUids 过滤
            productCursor = if (scopeUids != null) {
                productDao.searchProductCursorByType(
                    StockTakingPlanState.plan.uid,
                    StockTakingPlanState.getParticipantUid(),
                    keyword,
                    *scopeUids!!
                )
            } else {
                productDao.searchProductCursor(
                    StockTakingPlanState.plan.uid,
                    StockTakingPlanState.getParticipantUid(),
                    keyword,
                    0
                )
            }
            // A null or empty cursor shows not-found; an empty cursor stays in productCursor until
            // the next search closes it.
            if (productCursor != null) {
                if (productCursor!!.count != 0) {
                    showSearchResults()
                } else {
                    showShortMessage(R.string.product_not_found)
                }
            } else {
                showShortMessage(R.string.product_not_found)
            }
        } else {
            findViewById<ListView>(R.id.lv).adapter = null
        }
        // The list is made visible whatever the outcome, even when it has no adapter.
        findViewById<ListView>(R.id.lv).visibility = View.VISIBLE
    }

    /**
     * Reruns the query with the raw field text, without the 19-character cut or the empty check;
     * changeCursor closes the previous cursor, and with no adapter yet the new cursor is only
     * stored.
     */
    override fun onProductChanged(product: Product, added: Boolean) {

        productCursor = if (scopeUids != null) {
            productDao.searchProductCursorByType(
                StockTakingPlanState.plan.uid,
                StockTakingPlanState.getParticipantUid(),
                findViewById<EditText>(R.id.keyword_et).text.toString(),
                *scopeUids!!
            )
        } else {
            productDao.searchProductCursor(
                StockTakingPlanState.plan.uid,
                StockTakingPlanState.getParticipantUid(),
                findViewById<EditText>(R.id.keyword_et).text.toString(),
                0
            )
        }
        cursorAdapter?.changeCursor(productCursor)
        cursorAdapter?.notifyDataSetChanged()
    }

    /**
     * Otto subscriber for input events; ignored unless the activity is active and only type 0 is
     * handled.
     */
    @Subscribe
    fun onKeyboardEvent(event: InputEvent) {
        if (!isActive) return
        val barcode = event.getData()
        when (event.getType()) {
            0 -> {
                // Two events 300 ms apart: the second is dropped. The time updates even when the
                // data is empty.
                if (System.currentTimeMillis() - lastEventTime < 500) {
                    return
                }
                lastEventTime = System.currentTimeMillis()
                if (barcode != null && barcode != "") {
                    findViewById<EditText>(R.id.keyword_et).requestFocus()
                    // Setting the text fires the watchers, so a code longer than two characters is
                    // searched after the 400 ms delay.
                    findViewById<EditText>(R.id.keyword_et).setText(barcode)
                    findViewById<EditText>(R.id.keyword_et).setSelection(findViewById<EditText>(R.id.keyword_et).length())
                }
            }
        }
    }

    companion object {
    }
}
