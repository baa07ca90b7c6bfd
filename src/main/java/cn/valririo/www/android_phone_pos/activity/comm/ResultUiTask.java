/*
 * Finishes an offline unpack on the UI thread. Non-empty responses from the CaseProductTask are
 * saved and applied through its helper; otherwise the helper is released and its listener is not
 * called.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import app.util.ListUtils;
import app.customer.CaseStockService;

import java.util.List;

@SuppressWarnings("checkstyle:VisibilityModifier")
class ResultUiTask implements Runnable {
	final CaseProductTask task;
	final List responses;

	ResultUiTask(CaseProductTask task, List responses) {
		this.task = task;
		this.responses = responses;
	}

	@Override
	public void run() {
		if (ListUtils.isNotEmpty(responses)) {
			CaseStockService.saveResponses(responses);
			task.helper.applyStockUpdates(task.selected, responses);
		} else {
			task.helper.release();
		}
	}
}
