/*
 * Shows customer payment methods as a non-scrolling six-span grid inside a fragment. newInstance
 * stores the list and a combined-pay flag in the arguments, and onCreateView reads them back.
 * onViewCreated then builds the layout manager, the adapter and a spacing decoration, which all
 * index into the same displayPayMethods list. refreshCodeItems later redraws only the items whose
 * code is 2 or 10.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.arasthel.spannedgridlayoutmanager.SpanSize
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager
import kotlinx.android.synthetic.main.pay_method_rv_ll.*

class PayMethodFragment : BaseFragment() {

    // Set in onCreateView; reading it before that throws, so the decoration and refreshCodeItems
    // rely on the view having been created.
    private lateinit var displayPayMethods: List<SdkCustomerPayMethod>

    private var combinePay = false
    private var spanCount = 4

    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater?.inflate(R.layout.pay_method_rv_ll, container, false)
        // The unchecked cast holds when the arguments were built by newInstance, which stores an
        // ArrayList under this key.
        displayPayMethods = arguments.getSerializable("payMethods") as List<SdkCustomerPayMethod>
        combinePay = arguments.getBoolean("combinePay", false)
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val gridLayoutManager = SpannedGridLayoutManager(
            orientation = SpannedGridLayoutManager.Orientation.VERTICAL,
            spans = 6
        ).apply {
            spanSizeLookup = SpannedGridLayoutManager.SpanSizeLookup {
                // With six spans, a normal item takes two columns, so three fit across a row. An
                // item with code -999999999 takes four columns and two rows, leaving two columns
                // for two normal items stacked beside it.
                return@SpanSizeLookup when (displayPayMethods[it].code) {
                    -999999999 -> SpanSize(4, 2)
                    else -> SpanSize(2, 1)
                }
            }

            val spacing = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
            // Adding one spacing to the item height makes each row cover the item plus its gap.
            itemHeight = resources.getDimensionPixelOffset(R.dimen.pay_method_height_new) + spacing

            // 关闭滚动
            isScrollEnabled = false
        }
        pay_method_rv.layoutManager = gridLayoutManager

        val payMethodAdapter = PayMethodAdapter(activity, displayPayMethods)
        payMethodAdapter.setCombinePay(combinePay)
        pay_method_rv.adapter = payMethodAdapter

        // Half the dimension is used, so two neighbouring items together leave one full gap
        // between them.
        val spacing = resources.getDimensionPixelSize(R.dimen.pay_method_rv_space) / 2
        pay_method_rv.addItemDecoration(
            SpacesItemDecoration(spacing, spanCount)
        )
    }

    fun refreshCodeItems() {
        if (!isSafe()) {
            return
        }

        // Only items with code 2 or 10 are notified, so the other cells keep their bound views.
        displayPayMethods.forEachIndexed { index, sdkCustomerPayMethod ->
            when (sdkCustomerPayMethod.code) {
                2, 10 -> {
                    pay_method_rv.adapter?.notifyItemChanged(index)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class SpacesItemDecoration(private val space: Int, spanCount: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)

            // Only the first item decides the layout, because the two-row item is handled only at
            // position 0.
            val isHandPay = displayPayMethods[0].code == -999999999
            // In that case positions 0 to 2 form the top block. Item 0 is on the left and gets
            // only a right gap. Items 1 and 2 are stacked on the right and get only a left gap,
            // and item 2 also gets a top gap below item 1.
            if (isHandPay && position < 3) {
                if (position == 2) {
                    outRect.top = space
                } else {
                    outRect.top = 0
                }
                if (position == 0) {
                    outRect.left = 0
                    outRect.right = space
                } else {
                    outRect.left = space

                    outRect.right = 0
                }
                outRect.bottom = space
                return
            }

            // Otherwise the first three positions form the top row and get no top gap, while later
            // rows do.
            if (position < 3) {
                outRect.top = 0
            } else {
                outRect.top = space
            }

            // The column is position % 3. For example, position 4 is column 1 and gets both side
            // gaps, while columns 0 and 2 lose the gap at the outer edge.
            when (position % 3) {
                0 -> {
                    outRect.left = 0
                }
                else -> {
                    outRect.left = space
                }
            }

            when (position % 3) {
                2 -> {
                    outRect.right = 0
                }
                else -> {
                    outRect.right = space
                }
            }

            outRect.bottom = space
        }
    }

    companion object {
        fun newInstance(displayPayMethods: ArrayList<SdkCustomerPayMethod>, combinePay: Boolean): PayMethodFragment {
            val fragment = PayMethodFragment()
            val args = Bundle(1)
            // ArrayList is Serializable, which lets getSerializable return the list in
            // onCreateView.
            args.putSerializable("payMethods", displayPayMethods)
            args.putBoolean("combinePay", combinePay)
            fragment.arguments = args
            return fragment
        }
    }
}
