/*
 * Collects a package quantity, a weight and an extra-package flag through an embedded number
 * keyboard and hands them to a QuantityListener. Callers set the name, the optional starting
 * quantity and the listener before the view is created. onViewCreated finds the keyboard, points
 * it at the quantity field, prefills the quantity and checks the box. The keyboard's OK key
 * validates and reports the values, while the close button reports a quantity of -1. Both paths
 * then leave through the activity's back press.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.util.NumberUtils
import app.util.StringUtil
import butterknife.ButterKnife
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.refactor.library.SmoothCheckBox
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal

/**
 * 配送包裹的数量、重量输入弹窗
 */
class DeliverPackageFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Nothing is set here; setDeliverName must still be called before the view is created,
         * because reading the unset lateinit deliverName in onViewCreated throws.
         */
        fun newInstance() = DeliverPackageFragment().apply {
        }
    }

    /**
     * Set in onViewCreated; the click branches use !! on it, so they rely on the view having been
     * created.
     */
    private var keyboardFragment: NumberKeyboardFragment? = null
    private lateinit var deliverName: String
    /**
     * Shown with toString, so BigDecimal("2.50") appears as "2.50"; it defaults to 1 when
     * setPreQty is never called.
     */
    private var preQty: BigDecimal = BigDecimal.ONE

    init {
        animType = 1
    }

    fun setDeliverName(deliverName: String) {
        this.deliverName = deliverName
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib -> {
                // A confirmed quantity is always above zero, so a listener can treat the -1
                // quantity with zero weight as a cancel.
                listener?.onConfirm(NumberUtils.MINUS_ONE, BigDecimal.ZERO, false)
                activity!!.onBackPressed()
            }
            R.id.root_ll -> {
                // Background taps only act while the keyboard is showing.
                if (keyboardFragment?.isVisible == true) {
                    keyboardFragment!!.clickOk()
                }
            }
            R.id.qty_ll -> {
                // Each row tap moves keyboard input to that row's field and sets the input type to
                // 0 again.
                keyboardFragment!!.selectInputView(view?.findViewById<TextView>(R.id.qty_et))
                keyboardFragment!!.setInputType(0)
            }
            R.id.weight_ll -> {
                keyboardFragment!!.selectInputView(view?.findViewById<TextView>(R.id.weight_et))
                keyboardFragment!!.setInputType(0)
            }
            R.id.ext_package_ll -> {
                // Makes the whole row toggle the check box, as if the box itself were tapped.
                view?.findViewById<SmoothCheckBox>(R.id.scb)!!.performClick()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.pop_deliver_package, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ButterKnife.unbind(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Child fragment managers exist from API 17. The cast to a non-null type throws if no
        // fragment has that id.
        keyboardFragment = if (Build.VERSION.SDK_INT >= 17) {
            childFragmentManager.findFragmentById(R.id.fragment_keyboard) as NumberKeyboardFragment
        } else {
            fragmentManager.findFragmentById(R.id.fragment_keyboard) as NumberKeyboardFragment
        }

        keyboardFragment!!.setInputType(0)
        keyboardFragment!!.selectInputView(view.findViewById<TextView>(R.id.qty_et))

        keyboardFragment!!.setListener(object : NumberKeyboardFragment.KeyboardListener {
            override fun onKeyAction(key: String) {
                // Keys other than "OK" are ignored here.
                if (key == "OK") {
                    var weight: BigDecimal = BigDecimal.ZERO
                    val isExtraPackage = view.findViewById<SmoothCheckBox>(R.id.scb).isChecked

                    val qtyStr = view.findViewById<TextView>(R.id.qty_et).text.toString()

                    if (StringUtil.isEmpty(qtyStr)) {
                        showResourceMessage(R.string.qty_error)
                        return
                    }

                    val qty: BigDecimal

                    // Parse errors and values at or below zero both give qty_error; for example,
                    // "0" is rejected and "1.5" is accepted.
                    try {
                        qty = NumberUtils.parseDecimal(qtyStr)

                        if (qty <= BigDecimal.ZERO) {
                            showResourceMessage(R.string.qty_error)
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showResourceMessage(R.string.qty_error)
                        return
                    }

                    val weightStr = view.findViewById<TextView>(R.id.weight_et).text.toString()
                    if (StringUtil.isEmpty(weightStr)) {
                        showTextMessage(getString(R.string.weight_error))
                        return
                    }

                    // Weight is parsed without the range check used for quantity, so any parsed
                    // value, 0 included, is passed to the listener.
                    weight = NumberUtils.parseDecimal(weightStr)
                    listener?.onConfirm(qty, weight, isExtraPackage)

                    activity!!.onBackPressed()
                }
            }
        })

        // The extra-package box starts checked each time the view is created.
        view.findViewById<SmoothCheckBox>(R.id.scb).isChecked = true
        view.findViewById<TextView>(R.id.qty_et).text = preQty.toString()
        view.findViewById<AutofitTextView>(R.id.title_tv).text = deliverName

        view.findViewById<ImageButton>(R.id.close_ib).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.root_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.qty_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.weight_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ext_package_ll).setOnClickListener(this)

    }

    /**
     * Null until setListener is called; the safe calls then skip reporting, but the fragment still
     * closes.
     */
    private var listener: QuantityListener? = null

    fun setListener(listener: QuantityListener) {
        this.listener = listener
    }

    /**
     * As a fun interface it can be set with a Kotlin lambda.
     */
    fun interface QuantityListener {
        fun onConfirm(qty: BigDecimal, weight: BigDecimal, isExtr: Boolean)
    }

    fun setPreQty(preQty: BigDecimal) {
        this.preQty = preQty
    }


}
