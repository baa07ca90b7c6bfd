/*
 * Binds a list of prepaid cards into RecyclerView rows. Each row shows the card number, its
 * balance and the amount used this time with the currency symbol, and it appears activated when
 * the card is selected. Taps are reported to the PrepaidClickListener with that card. The adapter
 * keeps the list it was given, so a caller that changes that list must notify the adapter itself.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.mo.PrepaidCard
import app.util.NumberUtils

class PrePaidAdapter(private val dataList: MutableList<PrepaidCard>, val clickListener:
PrepaidClickListener):
    RecyclerView.Adapter<PrePaidAdapter.PrePaidViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrePaidViewHolder {
        return PrePaidViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.activity_item_pre_paid, parent, false))
    }

    override fun onBindViewHolder(holder: PrePaidViewHolder, position: Int) {
        holder.bindCard(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class PrePaidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindCard(prepaidCard: PrepaidCard) {
            itemView.findViewById<TextView>(R.id.card_nunber).text = prepaidCard.cardNumber
            itemView.isActivated = prepaidCard.isSelect
            itemView.findViewById<TextView>(R.id.remain_amount).text = "可用余额${AppConstants.currencySymbol}${prepaidCard.balance}"
            itemView.findViewById<TextView>(R.id.use_amount).text = AppConstants.currencySymbol + NumberUtils.format(prepaidCard.thisTimeUse)
            // A recycled row gets a new listener on each bind, so a tap always reports the card
            // now shown.
            itemView.setOnClickListener {
                clickListener.onClick(prepaidCard)
            }
        }
    }
}
