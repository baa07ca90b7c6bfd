/*
 * Computes unpack stock results locally, off the UI thread, when the network is unavailable.
 * CaseStockHelper.requestCaseStock fixes every input at construction and submits the task to the
 * CPU pool. run builds the responses with CaseStockService.buildResponses and then passes them to
 * a ResultUiTask on the activity's UI thread, which saves and applies them.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import app.customer.CaseStockService;

import java.math.BigDecimal;
import java.util.List;

/**
 * 模拟在线的响应
 */
@SuppressWarnings("checkstyle:VisibilityModifier")
class CaseProductTask implements Runnable {
	final CaseStockHelper helper;
	/**
	 * Outer box one level above caseProduct; stays null unless caseProduct had no stock when the
	 * request was made.
	 */
	final SdkProduct stockProduct;
	final SdkProduct caseProduct;
	final Product selected;
	/**
	 * The requested quantity plus the cart quantity: the least item stock the unpack must reach.
	 */
	final BigDecimal atLeastNeed;
	final SdkCaseProductItemForRetail caseProductItemForRetail;
	/**
	 * Link from caseProduct to stockProduct; null whenever stockProduct is null.
	 */
	final SdkCaseProductItemForRetail stockProductItemForRetail;

	CaseProductTask(CaseStockHelper helper, SdkProduct stockProduct, SdkProduct caseProduct,
					Product selected, BigDecimal atLeastNeed, SdkCaseProductItemForRetail caseProductItemForRetail,
					SdkCaseProductItemForRetail stockProductItemForRetail) {
		this.helper = helper;
		this.stockProduct = stockProduct;
		this.caseProduct = caseProduct;
		this.selected = selected;
		this.atLeastNeed = atLeastNeed;
		this.caseProductItemForRetail = caseProductItemForRetail;
		this.stockProductItemForRetail = stockProductItemForRetail;
	}

	@Override
	public void run() {
		List<SdkCaseProductResponse> caseProductResponses = CaseStockService.buildResponses(stockProduct
				, caseProduct, selected, atLeastNeed, caseProductItemForRetail, stockProductItemForRetail);
		// Saving, cart updates and any dialog release are handed back to the UI thread rather than
		// run on the pool thread.
		helper.activity.runOnUiThread(new ResultUiTask(this, caseProductResponses));
	}
}
