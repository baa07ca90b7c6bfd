/*
 * Lists the shopping cards passed in the "shoppingCardList" extra and returns the one the user
 * taps. A tap sets the card as the "shoppingCardSelect" extra with RESULT_OK and closes the popup.
 * The close button ends with RESULT_CANCELED and no data. The adapter reads the cards field
 * directly, so readIntentExtras must run before initViews builds the list.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.ShoppingCardCost

class PopShoppingCardChooseActivity : PopBaseActivity(), View.OnClickListener {
    private var cards: List<ShoppingCardCost>? = null
    private lateinit var cardAdapter: CardAdapter

    /**
     * A missing or wrong-typed extra leaves cards null, which the adapter shows as an empty list.
     */
    private fun readIntentExtras() {
        // 可用购物卡
        cards = intent.getSerializableExtra("shoppingCardList") as? MutableList<ShoppingCardCost>
        // 选中购物卡
        val selectedCard = intent.getSerializableExtra("shoppingCardSelect") as? ShoppingCardCost
    }

    private fun initViews() {
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.shopping_card_pay)
        cardAdapter = CardAdapter()
        findViewById<ListView>(R.id.item_ls).adapter = cardAdapter
        findViewById<ListView>(R.id.item_ls).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedCard = cards!!.get(position)
                val result = Intent()
                result.putExtra("shoppingCardSelect", selectedCard)
                setResult(RESULT_OK, result)
                finish()
            }
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.close_ib -> {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_shopping_card_choose)
        // Must come first: the adapter and the click handler read cards.
        readIntentExtras()
        initViews()
    }

    private inner class CardAdapter : BaseAdapter() {
        /**
         * A null list gives zero rows, so getView and getItem are never called.
         */
        override fun getCount(): Int {
            return cards?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            return cards!!.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses recycled rows; each row's holder is stored in its tag, so its views are found
         * once per inflated row.
         */
        override fun getView(position: Int, _convertView: View?, parent: ViewGroup): View {
            val cardHolder: CardHolder
            val convertView: View
            if (_convertView == null) {
                convertView = View.inflate(parent.context, R.layout.adapter_shopping_card_radio, null)
                cardHolder = CardHolder(convertView)
                convertView.tag = cardHolder
            } else {
                convertView = _convertView
                cardHolder = convertView.tag as CardHolder
            }
            cardHolder.bindItem(position)
            return convertView
        }

        private inner class CardHolder constructor(private val rootView: View) {
            fun bindItem(position: Int) {
                val card = cards!![position]
                rootView.findViewById<TextView>(R.id.name_tv).setText(card.name)
                // Cards without an expiry date get an empty string, so a reused row does not keep
                // the previous card's date.
                if (card.expireDateTime != null) {
                    rootView.findViewById<TextView>(R.id.expiry_date_tv).setText(card.expireDateTime)
                } else {
                    rootView.findViewById<TextView>(R.id.expiry_date_tv).setText("")
                }
                // Shows the card balance in the default number format.
                rootView.findViewById<TextView>(R.id.balance_tv).setText(NumberUtils.formatDefault(card.balance))
            }
        }
    }
}
