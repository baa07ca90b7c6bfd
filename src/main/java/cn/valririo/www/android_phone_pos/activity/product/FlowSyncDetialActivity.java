/*
 * Shows one stock-flow sync document with its product lines. Sync type 12 is shown as flow in and
 * any other type as flow out. The user can edit accepted and gift quantities, count goods by
 * scanning barcodes, attach up to five photos, and then accept or refuse the document on the
 * server. onCreate takes the sync from the intent, and onFirstFocus loads its lines from the local
 * database on a worker thread and fetches delivery records. The lists allQtys and giftQtys are
 * index-aligned with sdkProductCks. Confirming runs the checks in onNextClick, then
 * handleConfirmAction, showConfirmDialog, the server status query, confirmSync (uploading photos
 * first when needed), the blocking submitConfirm, and finally onSyncConfirmed. Server replies
 * arrive on the event bus and are told apart by tag in onHttpRespond.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncStockFlow;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CommDialogFragmentNew;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper;
import cn.valririo.www.android_phone_pos.dialog.InputDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequests;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.CaseProductTable;
import app.data.dao.ProductCkDao;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.database.TableSyncRecord;
import cn.valririo.www.hangorder.ImageConfig;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.hardware.receipt.SyncFlowCommand;
import cn.valririo.www.hardware.scanner.CameraScanner;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.HttpExecutor;
import cn.valririo.www.http.ValririoRequest;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkStockFlowVariance;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.order.VipValidity;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.FlowSyncPrintEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import app.checkout.sale.SellingManager;
import app.customer.CaseStockService;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.DeviceUtil;
import app.util.DateUtil;
import cn.valririo.www.util.IndustryChecks;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCheckDelivery;
import cn.valririo.www.vo.SdkCheckDeliveryItem;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;

import com.android.volley.toolbox.RequestFuture;
import com.squareup.otto.Subscribe;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 进销存同步详情
 */
public class FlowSyncDetialActivity extends BaseActivity {
	public final String TAG = getClass().getSimpleName();
	ImageView leftIv;
	RelativeLayout titleBar;
	ImageView stateIv;
	TextView nameFromTo;
	ListView productLs;
	Button nextBtn;
	TextView titleTv;
	View remarkDv;
	TextView remarkTv;
	LinearLayout remarkLl;
	ImageView rightIv;
	TextView summaryTv;
	TextView barcodeEt;
	CompoundBarcodeView barcodeV;
	RelativeLayout barcodeRl;
	ImageView scan_rect_iv;


	View dv2;
	LinearLayout photoMdfLl;
	HorizontalScrollView photoMdfHsv;
	TextView totalCntTv;

	private ProductCkDao productCkDao;
	/**
	 * Suffix appended to the activity tag to mark the delivery-record query, so onHttpRespond can
	 * recognise its reply.
	 */
	private String queryTag = "queryCheckDelivery";

	/**
	 * Lines of this sync, filled by loadProductCks. allQtys and giftQtys hold one entry per line
	 * in the same order, so all three lists must keep the same size and order.
	 */
	private List<SdkProductCK> sdkProductCks;
	private SdkSync sdkSync;
	private FlowSyncProductAdapter productAdapter;
	private long uid;
	private boolean showPrice;
	/**
	 * Quantity the user accepts for each line. It starts at the line's update stock and is changed
	 * only by the quantity-edit result in onActivityResult.
	 */
	private List<BigDecimal> allQtys;

	/**
	 * Gift quantity accepted for each line. It starts at the line's gift quantity and can only be
	 * lowered, never raised above the original.
	 */
	private List<BigDecimal> giftQtys;
	/**
	 * photoPaths and photoIds are kept parallel, so removing a photo removes the same index from
	 * both lists.
	 */
	private ArrayList<String> photoPaths = new ArrayList<>();
	private ArrayList<String> pendingPhotoUrls = new ArrayList<>();
	private ArrayList<Integer> photoIds = new ArrayList<>();
	/**
	 * Action passed to handleConfirmAction: 1 leads to the accept dialog and 2 to the refusal
	 * remark. submitConfirm sends it as the new confirmed value, and onSyncConfirmed picks its
	 * success message by it.
	 */
	private int confirmType = 0;
	/**
	 * Row most recently opened by openEditQty. The quantity-edit result is applied to this index.
	 */
	private int selectedPosition;
	/**
	 * Set from the print checkbox in the confirm dialog. It is reset each time the dialog opens,
	 * so an earlier choice does not carry over.
	 */
	private boolean printAfterConfirm = false;
	/**
	 * 盘点确认标记
	 */
	private Integer varianceConfirmation;

	/**
	 * Set once a successful loading event with the sync-confirm tag arrives. finishWithCancel uses
	 * it to pick the result code.
	 */
	private boolean confirmFinished = false;

	/**
	 * Refusal remark. It is passed back to the remark screen so earlier input reappears.
	 */
	String remark = "";

	/**
	 * Delivery records for a flow in. A scanned barcode that matches no line and no case rule is
	 * compared with their delivery numbers.
	 */
	private SdkCheckDelivery[] checkDeliveries;
	/**
	 * Maps a row index to the display text of its edited quantity. An entry exists only while that
	 * quantity differs from the line's update stock, so the map's size is the count of edited rows
	 * shown in the confirm dialog.
	 */
	private Map<Integer, String> qtyChangeTexts = new HashMap<>();
	private Map<Integer, String> giftChangeTexts = new HashMap<>();
	/**
	 * Row last counted by a scan, painted with the press colour by the adapter. The value -1 means
	 * no row is highlighted.
	 */
	private int highlightPosition = -1;

	private BeepManager beepManager = null;
	private LoadingDialog loadingDialog;

	/**
	 * A camera result that arrives within 1000 ms of the last accepted one is dropped. An accepted
	 * result pauses the preview, beeps and puts the text into barcodeEt. The preview resumes one
	 * second later, but only if the screen is still active and the scanner area is still shown.
	 */
	private BarcodeCallback barcodeCallback = new BarcodeCallback() {
		private long lastScanTime = 0;

		@Override
		public void barcodeResult(BarcodeResult barcodeResult) {
			long current = System.currentTimeMillis();
			if (current - lastScanTime > 1000) {
				lastScanTime = current;

				barcodeV.pause();
				if (beepManager != null) {
					beepManager.playBeepSoundAndVibrate();
				}
				final String barcode = barcodeResult.getText().trim();
				Logger.debug("tmx", "keyCOde === $keyword");
				if (!TextUtils.isEmpty(barcode)) {
					// Setting the text fires the TextWatcher added in setupBarcodeScan, and that
					// watcher does the actual counting.
					barcodeEt.setText(barcode);
				}
				barcodeV.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isActive() && barcodeV != null && barcodeRl.getVisibility() == View.VISIBLE) {
							barcodeV.resume();
						}
					}
				}, 1000);
			}
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {

		}
	};
	/**
	 * Counts finished uploads, whether or not they succeeded. When the count reaches the number of
	 * photos, checkUploadDone continues the confirm.
	 */
	private AtomicInteger uploadCount;
	/**
	 * Holds uploaded keys indexed by completion order, not photo order. A slot stays null when its
	 * upload failed.
	 */
	private String[] picUrls;
	/**
	 * Set once all uploads have finished, so the second call to confirmSync submits instead of
	 * compressing again.
	 */
	private boolean uploadDone = false;

	/**
	 * The launching intent must carry a bundle named mybundle. When that bundle holds a sync, the
	 * header, the next-button text and the remark row are set from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_sync_detial);
		ButterKnife.bind(this);
		registerBus();
		focusValue = 1;
		// Without this cashier permission, buy prices and totals are shown as ***.
		showPrice = RamState.hasCashierAuth(1376879633495704861L);
		productCkDao = ProductCkDao.getInstance();

		Bundle bundle = getIntent().getBundleExtra("mybundle");
		sdkSync = (SdkSync) bundle.getSerializable("sdkSync");
		if (null != sdkSync) {
			updateConfirmButton(sdkSync);

			if (sdkSync.getSyncTypeNumber() == 12) {
				stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_in_icon));
				titleTv.setText(DateUtil.formatDatetime(sdkSync.getDatetime()) + " " + getString(R.string.product_flow_in));
				nameFromTo.setText(sdkSync.getFromSdkUser().getCompany() + " " + "\u2192" + " " + getString(R.string.product_flow_our_shop));
				nextBtn.setText(R.string.product_flow_in);
			} else {
				stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_out_icon));
				titleTv.setText(DateUtil.formatDatetime(sdkSync.getDatetime()) + " " + getString(R.string.product_flow_out));
				nameFromTo.setText(getString(R.string.product_flow_our_shop) + " " + "\u2192" + " " + sdkSync.getFromSdkUser().getCompany());
				// With VIP, strict check and count locking all on, a flow out first goes through a
				// check step, so the button reads next step.
				if (VipValidity.isVip1800Active() && PosSettings.isStrictCheck() && PosSettings.isLockFlowCount()) {
					nextBtn.setText(R.string.next_step);
				} else {
					nextBtn.setText(R.string.product_flow_out);
				}
			}

			if (StringUtil.isNotEmpty(sdkSync.getRemarks())) {
				remarkTv.setText(sdkSync.getRemarks());
				remarkDv.setVisibility(View.VISIBLE);
				remarkLl.setVisibility(View.VISIBLE);
			} else {
				remarkDv.setVisibility(View.GONE);
				remarkLl.setVisibility(View.GONE);
			}
		}
		// Generated once per screen and sent as the uid of any flow submitted by submitFlowOut.
		uid = NumberUtils.generateUid();
	}

	/**
	 * Runs once the views have sizes. The scan frame is the size of scan_rect_iv less 4 px on each
	 * dimension, so a 300×200 view gives a 296×196 frame.
	 */
	@Override
	protected boolean onFirstFocus() {
		barcodeV.getBarcodeView().setFramingRectSize(
				new Size(scan_rect_iv.getWidth() - 4, scan_rect_iv.getHeight() - 4));

		loadProductCks();
		queryCheckDelivery();
		return super.onFirstFocus();
	}

	/**
	 * Reads the lines on the HttpExecutor thread and applies the results on the UI thread.
	 */
	private void loadProductCks() {
		showLoadingDefault();
		HttpExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (sdkSync != null) {
					sdkProductCks = productCkDao.query("syncUid=?", new String[]{sdkSync.getUid() + ""});
					if (sdkProductCks.size() > 0) {
						// Only the first line's flag is read, and it is used for the whole
						// document.
						varianceConfirmation = sdkProductCks.get(0).getVarianceConfirmation();
					} else {
						varianceConfirmation = null;
					}
					Logger.info("varianceConfirmation = " + String.valueOf(varianceConfirmation));
					// For a flow in within the digital appliance industry, each line without a
					// serial-number flag takes it from the first common attribute stored for its
					// product.
					if (sdkSync.getSyncTypeNumber() == 12 && IndustryChecks.isDigitalAppliance()) {
						for (SdkProductCK sdkProductCK : sdkProductCks) {
							if (sdkProductCK.getEnableSn() == null) {
								List<SyncProductCommonAttribute> syncProductCommonAttributes = ProductCommonAttributeDao.getInstance().query("productUid=?", new String[]{sdkProductCK.getSdkProduct().getUid() + ""});
								if (syncProductCommonAttributes.size() > 0) {
									sdkProductCK.setEnableSn(syncProductCommonAttributes.get(0).getEnableSN());
								}
							}
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							allQtys = new ArrayList<>(sdkProductCks.size());
							giftQtys = new ArrayList<>(sdkProductCks.size());
							// The accepted and gift quantities start equal to what the document
							// sends.
							for (SdkProductCK ck : sdkProductCks) {
								allQtys.add(ck.getUpdateStock());
								giftQtys.add(ck.getGiftQuantity());
							}
							updateSummary(allQtys);
							//构造进销存商品适配器
							productAdapter = new FlowSyncProductAdapter(sdkProductCks);
							productLs.setAdapter(productAdapter);
							// This must come after the adapter is set, because setupBarcodeScan
							// ends by notifying productAdapter.
							setupBarcodeScan();
						}
					});
				}
			}
		});
	}

	/**
	 * 查询发货记录
	 */
	private void queryCheckDelivery() {
		// The query runs only with VIP active and only for a flow in. Its reply is matched by tag
		// in onHttpRespond, which also closes the loading shown here.
		if (VipValidity.isVip1800Active()) {
			if (sdkSync.getSyncTypeNumber() == 12) {
				long stockFlowId = sdkSync.getStockFlowId();
				String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockFlow/queryCheckDeliveryByStockFlowId");
				// The cached parameters are copied into a new map, so adding stockFlowId leaves
				// the shared map unchanged.
				Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
				params.put("stockFlowId", stockFlowId);

				String tag = this.tag + queryTag;
				ApiRequest request = new ApiRequest<>(url, params, SdkCheckDelivery[].class, tag);

				ManagerApp.getRequestQueue().add(request);
				addTag(tag);
				showLoadingDefault();
			}
		}
	}

	/**
	 * Adds the tile that opens the photo picker. Its label shows the current count, such as 3/5,
	 * or the add text when no photo is selected. The picker gets the current selection and a limit
	 * of five, and its result is read back in the onActivityResult branch that reads
	 * SELECTED_PHOTOS.
	 */
	private void addAddPhotoButton(LinearLayout ll) {

		View photoItem = LayoutInflater.from(this).inflate(R.layout.item_add_view, null, false);
		ImageView ivIcon = (ImageView) photoItem.findViewById(R.id.iv_ad_icon);
		TextView tvAdd = (TextView) photoItem.findViewById(R.id.tv_add);
		ivIcon.setBackgroundResource(R.drawable.photo_picker_add_photo);
		if (photoPaths != null && photoPaths.size() > 0) {
			tvAdd.setText(photoPaths.size() + "/5");
		} else {
			tvAdd.setText(getString(R.string.add_picture));
		}
		photoItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FlowSyncDetialActivity.this, PhotoPickerActivity.class);
				intent.putExtra("column", 4);
				intent.putExtra("MAX_COUNT", 5);
				intent.putExtra("SHOW_CAMERA", true);
				intent.putExtra("SHOW_GIF", true);
				intent.putExtra("SELECTED_PHOTOS", photoPaths);
				intent.putExtra("SELECTED_PHOTO_IDS", photoIds);
				intent.putExtra("ARG_TARGET", 1);
				ActivityNavigator.openPhotoPicker(FlowSyncDetialActivity.this, intent);

			}
		});

		ll.addView(photoItem);
	}

	/**
	 * Rebuilds the photo strip from photoPaths, then appends the add tile while fewer than five
	 * photos are selected.
	 */
	private void refreshPhotoList() {
		if (photoMdfLl != null) {
			photoMdfLl.removeAllViews();
		}

		if (ListUtils.isNotEmpty(photoPaths)) {
			for (int i = 0; i < photoPaths.size(); i++) {
				View photoItem = LayoutInflater.from(this).inflate(R.layout.item_photo_show, null, false);
				ImageView ivShow = (ImageView) photoItem.findViewById(R.id.iv_product_add);
				ImageView ivClear = (ImageView) photoItem.findViewById(R.id.iv_product_del);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of the width and height, so a 4000×3000
				// photo becomes 1000×750.
				options.inSampleSize = 4;
				Logger.info("inSampleSize   " + photoPaths.get(i) + "  ");
				Bitmap bitmap = BitmapFactory.decodeFile(photoPaths.get(i), options);
				ivShow.setImageBitmap(bitmap);

				final int index = i;
				ivClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// index is an int, so List.remove removes by position in photoIds too, not
						// by Integer value. The rebuild that follows re-creates every listener
						// with fresh indexes.
						photoPaths.remove(index);
						photoIds.remove(index);
						refreshPhotoList();
					}
				});
				photoMdfLl.addView(photoItem);
			}
		}
		if (photoPaths == null || photoPaths.size() < 5) {
			addAddPhotoButton(photoMdfLl);
		}
	}

	/**
	 * 更新进销存单进销存商品汇总
	 */
	private void updateSummary(List<BigDecimal> qtys) {
		// If the sync was already sent, or the variance flag is set and is not 1: a refused sync
		// (confirmed 2) only adds up the given quantities, and otherwise counted quantities are
		// added up. Any other case adds up the given quantities. Rows whose quantity is zero are
		// left out of the line count and the amount. For example, quantities 2, 0 and 5 at buy
		// prices 1.5, 4 and 2 give 2 lines, quantity 7 and amount 13.
		int totalCnt = sdkProductCks.size();
		BigDecimal totalQty = BigDecimal.ZERO;
		BigDecimal totalAmount = BigDecimal.ZERO;
		BigDecimal qty;

		int zeroCnt = 0;
		if (sdkSync.getHasSent() != 0 || (varianceConfirmation != null && varianceConfirmation != 1)) {
			if (sdkSync.getConfirmed() == 2) {
				// In this branch the amount stays zero and every line is counted.
				for (int i = 0; i < qtys.size(); i++) {
					qty = qtys.get(i);
					totalQty = totalQty.add(qty);
				}
			} else {
				for (SdkProductCK ck : sdkProductCks) {
					// This relies on each line having a non-null counted quantity.
					qty = ck.getActualQuantity();
					totalQty = totalQty.add(qty);
					if (ck.getActualQuantity().compareTo(BigDecimal.ZERO) == 0) {
						zeroCnt++;
					} else {
						totalAmount = totalAmount.add(ck.getSdkProduct().getBuyPrice().multiply(qty));
					}
				}
			}
		} else {
			for (int i = 0; i < qtys.size(); i++) {
				qty = qtys.get(i);
				totalQty = totalQty.add(qty);
				if (qty.compareTo(BigDecimal.ZERO) == 0) {
					zeroCnt++;
				} else {
					totalAmount = totalAmount.add(sdkProductCks.get(i).getSdkProduct().getBuyPrice().multiply(qty));
				}
			}
		}
		totalCnt = totalCnt - zeroCnt;
		totalCntTv.setText(
				getString(R.string.flow_detail_total_cnt, totalCnt, totalQty.toPlainString())
		);
		String totalAmountStr = "***";
		if (showPrice) {
			totalAmountStr = AppConstants.currencySymbol + NumberUtils.format(totalAmount);
		}
		// Type 13 uses the flow-out wording for the amount, and every other type uses the flow-in
		// wording.
		summaryTv.setText(sdkSync.getSyncTypeNumber() == 13 ?
				getString(R.string.flow_detail_total_amount, totalAmountStr) : getString(R.string.flow_in_detail_total_amount, totalAmountStr));
	}

	/**
	 * Bound to the next button by the view binder.
	 */
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.next_btn:
				onNextClick();
				break;
		}
	}

	/**
	 * Any confirmed value other than 0 disables the button and shows it at half opacity.
	 */
	private void updateConfirmButton(final SdkSync sync) {
		if (sync.getConfirmed() != 0) {
			nextBtn.setEnabled(false);
			nextBtn.setAlpha(0.5f);
		} else {
			nextBtn.setEnabled(true);
			nextBtn.setAlpha(1);
		}
	}

	/**
	 * 调用接口，更新进销存确认状态
	 */
	private void handleConfirmAction(final int action) {
		// Acts only on a sync that is still unconfirmed (confirmed 0). A flow in needs a cashier
		// permission. Without it, an authorisation dialog asks for it and continues with the same
		// action on success, while cancelling does nothing.
		if (null != sdkSync) {
			confirmType = action;
			if (sdkSync.getConfirmed() == 0) {
				if (sdkSync.getSyncTypeNumber() == 12 && !RamState.hasCashierAuth(1356752396878970742L)) {
					AuthDialog authDialog = AuthDialog.newInstance(1356752396878970742L);
					authDialog.setListener(new AuthDialog.AuthCallback() {
						@Override
						public void onAuthorized(SdkCashier cashier) {
							if (action == 1) {
								showConfirmDialog(sdkSync);
							} else if (action == 2) {
								openRefuseRemark();
							}
						}

						@Override
						public void onCancel() {
							//取消授权
						}
					});
					authDialog.show(this);
				} else {
					if (action == 1) {
						showConfirmDialog(sdkSync);
					} else if (action == 2) {
						openRefuseRemark();
					}
				}
			} else {
				showShortMessage(R.string.order_already_done);
			}
		} else {
			showShortMessage(R.string.not_select_order);
		}
	}

	/**
	 * Passes the current remark so earlier input is prefilled. The entered remark comes back
	 * through the onActivityResult branch that reads remark.
	 */
	private void openRefuseRemark() {
		Intent intent = new Intent(this, CommRemarkInputActivity.class);
		intent.putExtra("title", getResources().getString(R.string.product_flow_refuse_title));
		intent.putExtra("remark", remark);
		ActivityNavigator.openRemarkInput(this, intent);
	}

	/**
	 * For a flow in with edited rows, the message shows the line count and the edited count, for
	 * example 8 lines with 2 changed. Confirming reports through onOpenSettings with the cbChecked
	 * extra. The server status is then queried before anything is submitted.
	 */
	private void showConfirmDialog(final SdkSync sync) {
		printAfterConfirm = false;
		String msg;
		if (sync.getSyncTypeNumber() == 12) {
			int variantCount = qtyChangeTexts.size();
			if (variantCount > 0) {
				msg = getString(R.string.product_flow_change_confirm_new, sdkProductCks.size(), variantCount);
			} else {
				msg = getString(R.string.product_flow_in_confirm);
			}
		} else {
			msg = getString(R.string.product_flow_out_confirm);
		}
		CommDialogFragmentNew dialog = CommDialogFragmentNew.withMessage(msg);
		if (sync.getSyncTypeNumber() == 12) {
			dialog.setConfirmText(getString(R.string.flow_in_confirm));
		} else {
			dialog.setConfirmText(getString(R.string.flow_out_confirm));
		}
		dialog.setCheckboxText(getString(R.string.web_order_print));
		dialog.setCheckboxChecked(false);
		dialog.setListener(new BaseDialogFragment.ActionListener() {
			@Override
			public void onCancel2() {

			}

			@Override
			public void onQuit() {

			}

			@Override
			public void onOpenSettings(Intent intent) {
				printAfterConfirm = intent.getBooleanExtra("cbChecked", false);
				queryFlowStatus(sync);
			}
		});
		dialog.show(this);

	}

	/**
	 * An accept with variance flag 1 and selected photos first compresses and uploads them.
	 * checkUploadDone calls back here with uploadDone set, and this branch is skipped. In every
	 * other case the check and submit run on the HttpExecutor thread, because submitConfirm
	 * blocks.
	 */
	private void confirmSync(final SdkSync sync) {
		if (varianceConfirmation != null && varianceConfirmation == 1 && confirmType == 1 && ListUtils.isNotEmpty(photoPaths) && !uploadDone) {
			compressPhotos();
		} else {
			HttpExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (isNotTransferred(sync)) {
						submitConfirm(sync);
					} else {
						postLoadingError(getString(R.string.case_product_item_fail));
					}
				}
			});
		}
	}

	/**
	 * 处理该单据待拆箱的请求，无剩余请求时返回 true
	 */
	public static boolean isNotTransferred(SdkSync sdkSync) {
		// Depends only on the sync uid and the STOCKFLOW_TRANSFER records written by
		// saveCaseRequest. It does database work on the caller's thread.
		CaseStockService.processRequests("STOCKFLOW_TRANSFER", sdkSync.getUid());
		return TableSyncRecord.getInstance()
				.query("operateType=? AND operateUid=?", new String[]{"STOCKFLOW_TRANSFER", "" + sdkSync.getUid()}).size() == 0;
	}

	/**
	 * Requires the lines, allQtys and giftQtys that loadProductCks sets.
	 */
	private void onNextClick() {
		if (sdkSync != null) {

			if (IndustryChecks.isDigitalAppliance()) {
				// A line with serial numbers enabled needs exactly one serial per accepted plus
				// gift unit, so 3 units and 1 gift need 4 serials. The first mismatch shows a
				// dialog and stops.
				for (int i = 0; i < sdkProductCks.size(); i++) {
					SdkProductCK ck = sdkProductCks.get(i);
					if (ck.getEnableSn() != null && ck.getEnableSn() == 1) {
						//判断序列号是否已经全部填写
						BigDecimal totalQty = allQtys.get(i).add(giftQtys.get(i));
						List<String> sdkProductSnList = ck.getSdkProduct().getProductSns();
						if (sdkProductSnList == null || new BigDecimal(sdkProductSnList.size()).compareTo(totalQty) != 0) {
							CommDialogFragmentNew dialog = CommDialogFragmentNew.withMessage(
									getString(R.string.product_sn_qty_error, ck.getSdkProduct().getName()));
							dialog.setSingleButton(true);
							dialog.show(activityRef);
							return;
						}
					}
				}
			}


			if (PosSettings.isStrictCheck()) {//开启严格盘点
				boolean lockFlowInCount = PosSettings.isLockFlowCount();
				int errorCount = 0;
				for (SdkProductCK ck : sdkProductCks) {
					// With count locking on, any line counted as zero blocks the confirm outright.
					if (lockFlowInCount && ck.getActualQuantity().compareTo(BigDecimal.ZERO) == 0) {
						showShortMessage(R.string.flow_accurate_check_commit_error);
						return;
					}

					// A line is in error when its counted quantity differs from the update stock
					// plus any positive gift. For example, 10 plus 2 gift expects 12, so a count
					// of 11 is an error.
					if (ck.getActualQuantity().compareTo(ck.getUpdateStock().add(hasGift(ck) ? ck.getGiftQuantity() : BigDecimal.ZERO)) != 0) {
						errorCount++;
					}
				}

				if (errorCount > 0) {
					String checkText = getString(R.string.check_and_confirm_the_purchase);
					String confirmText = getString(R.string.flow_in_confirm);
					if (sdkSync.getSyncTypeNumber() == 13) {
						checkText = getString(R.string.check_and_confirm_flow_out);
						confirmText = getString(R.string.flow_out_confirm);
						if (PosSettings.isLockFlowCount() && VipValidity.isVip1800Active()) {
							checkText = getString(R.string.flow_out_check_first_error, errorCount);
						}
					}

					CommDialogFragmentNew dialog = CommDialogFragmentNew.withMessage(checkText);
					dialog.setCancelText(getString(R.string.back_to_check));
					dialog.setConfirmText(confirmText);
					dialog.setMessageColor(R.color.flow_out_check_error);
					// With count locking on, the user cannot simply go back, because cancel is
					// disabled.
					if (PosSettings.isLockFlowCount()) {
						dialog.setCancelEnabled(false);
					}
					// For a VIP flow out with count locking, the only button leads to the flow-out
					// check screen instead of confirming.
					if (PosSettings.isLockFlowCount()
							&& sdkSync.getSyncTypeNumber() == 13
							&& VipValidity.isVip1800Active()) {
						dialog.setSingleButton(true);
						dialog.setSingleButtonText(getString(R.string.continue_to_check));
					}
					dialog.setListener(new BaseDialogFragment.ActionListener() {
						@Override
						public void onCancel2() {

						}

						@Override
						public void onQuit() {

						}

						@Override
						public void onOpenSettings(Intent intent) {
							if (PosSettings.isLockFlowCount()
									&& sdkSync.getSyncTypeNumber() == 13
									&& VipValidity.isVip1800Active()) {
								ActivityNavigator.openFlowOutCheck(activityRef, sdkSync,
										allQtys, sdkProductCks);
							} else {
								handleConfirmAction(1);
							}
						}
					});
					dialog.show(this);
					return;
				}

				handleConfirmAction(1);
			} else {
				handleConfirmAction(1);
			}

		} else {
			showShortMessage(R.string.not_select_order);
		}
	}

	/**
	 * 提交确认进销存
	 */
	private void submitConfirm(final SdkSync sync) {
		// Runs on a worker thread and waits up to 30 s for the reply. The clone carries the new
		// confirmed value with its JSON cleared. sdkSync itself is given confirmType only in
		// onSyncConfirmed, after the server accepts.
		try {
			SdkSync syncClone = (SdkSync) sync.clone();
			syncClone.setJson(null);
			syncClone.setConfirmed(confirmType);

			String url = ApiUrls.buildApiUrl("auth/pad/sync/update/confirmed/");
			Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
			List<SdkStockFlowVariance> variances = new ArrayList<>(sdkProductCks.size());
			params.put("sdkSync", syncClone);
			// Variances are sent only for an accept with flag 0 or 2. A line gets an entry if its
			// quantity was edited, it has a gift, strict counting found a difference, or it
			// carries serials. For example, in non-strict mode, update 10 edited to 8 sends the
			// uid with actual 8. In strict mode, a count of 9 against 10 sends the uid with actual
			// 9.
			if (varianceConfirmation != null && (varianceConfirmation == 0 || varianceConfirmation == 2) && confirmType == 1) {
				boolean hasVarianceData;
				for (int i = 0; i < sdkProductCks.size(); i++) {
					hasVarianceData = false;
					SdkProductCK ck = sdkProductCks.get(i);
					SdkStockFlowVariance variance = new SdkStockFlowVariance();
					if (ck.getUpdateStock().compareTo(allQtys.get(i)) != 0) {
						hasVarianceData = true;
						variance.setProductUid(ck.getSdkProduct().getUid());
						if (!PosSettings.isStrictCheck()) {
							variance.setActualQuantity(allQtys.get(i));
						}
					}

					// The gift quantity is always sent for gift lines. When the quantity itself
					// was not edited, the uid is set here, along with the unchanged update stock
					// outside strict mode.
					if (giftQtys.get(i) != null && hasGift(ck)) {
						hasVarianceData = true;
						variance.setActualGiftQuantity(giftQtys.get(i));
						if (ck.getUpdateStock().compareTo(allQtys.get(i)) == 0) {
							variance.setProductUid(ck.getSdkProduct().getUid());
							if (!PosSettings.isStrictCheck()) {
								variance.setActualQuantity(ck.getUpdateStock());
							}
						}
					}

					if (PosSettings.isStrictCheck()) {
						if (ck.getUpdateStock().compareTo(ck.getActualQuantity()) != 0) {
							hasVarianceData = true;
							variance.setProductUid(ck.getSdkProduct().getUid());
							variance.setActualQuantity(ck.getActualQuantity());
						}
					}

					List<String> productSns = ck.getSdkProduct().getProductSns();
					if (productSns != null && productSns.size() > 0) {
						hasVarianceData = true;
						variance.setActualSns(ck.getSdkProduct().getProductSns());
					}

					if (hasVarianceData) {
						variances.add(variance);
					}
				}
				params.put("sdkStockFlowVariances", variances);
			}
			SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
			params.put("cashierUid", loginCashier.getUid());

			String tag = this.tag + "sync-confirm";
			RequestFuture future = RequestFuture.newFuture();
			ValririoRequest request = new ValririoRequest<>(url, params, null, future, RamState.account.getValririoTocken().getAccessToken());

			ManagerApp.getRequestQueue().add(request);
			ApiRespondData respond = (ApiRespondData) future.get(30000L, TimeUnit.MILLISECONDS);
			if (respond.isSuccess()) {
				onSyncConfirmed(tag);
			} else {
				handleRespondError(respond);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			dismissLoading();
		} catch (InterruptedException e) {
			e.printStackTrace();
			postLoadingError(getString(R.string.net_error_warning));
		} catch (ExecutionException e) {
			e.printStackTrace();
			postLoadingError(getString(R.string.net_error_warning));
		} catch (TimeoutException e) {
			e.printStackTrace();
			postLoadingError(getString(R.string.net_error_warning));
		}
	}

	/**
	 * Submits a new flow with the given items and receiver. onSyncConfirmed calls it with no paid
	 * amount, confirmation required and isReturnOut 1.
	 */
	private void submitFlowOut(BigDecimal paid, boolean confirmationRequired, List<StockFlowsInItem> stockFlowsInItems, SyncUser toSdkUser, int isReturnOut) {
		String url = ApiUrls.buildApiUrl("auth/pad/stockflows/in/");
		Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
		params.put("paid", paid);//支付金额
		params.put("confirmationRequired", confirmationRequired);//是否需要确认
		params.put("stockFlowsInItems", stockFlowsInItems);//商品
		params.put("toSdkUser", toSdkUser);//接收方

		SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
		params.put("cashierUid", loginCashier.getUid());
		params.put("uid", uid);
		params.put("isReturnOut", isReturnOut);

		// Uploaded keys are joined with '|' and null slots are skipped, so ["a", null, "b"] gives
		// "a|b". If every slot is null, picFile is not sent.
		if (picUrls != null && picUrls.length > 0) {
			StringBuilder urlBuilder = new StringBuilder(320);
			for (int i = 0; i < picUrls.length; i++) {
				if (picUrls[i] != null) {
					urlBuilder.append(picUrls[i]);
					urlBuilder.append('|');
				}
			}

			if (urlBuilder.length() > 0) {
				urlBuilder.deleteCharAt(urlBuilder.length() - 1);
				params.put("picFile", urlBuilder.toString());
			}
		}

		String tag = this.tag + "flow-out";
		ApiRequest request = new ApiRequest<>(url, params, null, tag);
		ManagerApp.getRequestQueue().add(request);
		addTag(tag);
	}

	/**
	 * Checks the server's current state of this sync before anything is submitted. The local uid
	 * is the sync uid and hides the uid field. The loading dialog has the same sync-confirm tag as
	 * the LoadingEvents posted later by onSyncConfirmed, postLoadingError and the flow-out reply.
	 */
	private void queryFlowStatus(SdkSync sync) {
		long uid = sync.getUid();
		String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockFlow/queryStockFlowBySyncUid");
		Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
		params.put("syncUid", uid);

		String tag = this.tag + "getFlowStatus";//进销存 单据 结果查询
		ApiRequest request = new ApiRequest<>(url, params, SyncStockFlow.class, tag);

		ManagerApp.getRequestQueue().add(request);
		addTag(tag);
		loadingDialog = LoadingDialog.newInstance(this.tag + "sync-confirm", AndroidUtil.getString(R.string.flow_ing));
		loadingDialog.show(this);
	}

	/**
	 * On a worker thread, stores the new confirmed value. On an accept it also saves each line's
	 * accepted quantity (outside strict mode, where the scanned count is kept) and its gift
	 * quantity. The sync is then marked as sent and saved, and printed if that was requested. The
	 * screen is refreshed on the UI thread.
	 */
	private void onSyncConfirmed(final String tag) {
		HttpExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				sdkSync.setConfirmed(confirmType);
				if (sdkSync.getConfirmed() == 1) {
					//如果接受进销存，需要保存盘点信息
					for (int i = 0; i < sdkProductCks.size(); i++) {
						SdkProductCK ck = sdkProductCks.get(i);
						if (!PosSettings.isStrictCheck()) {
							ck.setActualQuantity(allQtys.get(i));
						}
						ck.setActualGiftQuantity(giftQtys.get(i));
						productCkDao.update(ck);
					}
				}

				sdkSync.setHasSent(1);
				//修改进销存单
				SyncDao.getInstance().update(sdkSync);
				if (sdkSync.getConfirmed() == 1 && printAfterConfirm) {
					printFlowSync();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateConfirmButton(sdkSync);
						updateScannerState();
						productAdapter = new FlowSyncProductAdapter(sdkProductCks);
						productLs.setAdapter(productAdapter);
						final String msg = AndroidUtil.getString(confirmType == 1 ? R.string.confirm_ok : R.string.reject_ok);
						// An accept with variance flag 1 sends back what was not received. Each
						// row contributes update stock plus gift minus counted (strict) or minus edited
						// quantity, e.g. 10 sent and 7 counted returns 3. If no row differs, the
						// confirm ends here with a success event.
						if (confirmType == 1 && varianceConfirmation != null && varianceConfirmation == 1) {
							List<StockFlowsInItem> stockFlowsInItems = new ArrayList<>();

							boolean hasVarianceData;
							for (int i = 0; i < sdkProductCks.size(); i++) {
								hasVarianceData = false;
								SdkProductCK ck = sdkProductCks.get(i);

								// In strict mode the missing amount is expected minus counted,
								// including any gift. Otherwise it is update stock minus the
								// edited quantity.
								BigDecimal qty = null;
								if (PosSettings.isStrictCheck()) {
									BigDecimal expected = ck.getUpdateStock().add(hasGift(ck) ? ck.getGiftQuantity() : BigDecimal.ZERO);
									if (expected.compareTo(ck.getActualQuantity()) != 0) {
										hasVarianceData = true;
										qty = expected.subtract(ck.getActualQuantity());
									}
								} else {
									if (ck.getUpdateStock().compareTo(allQtys.get(i)) != 0) {
										hasVarianceData = true;
										qty = ck.getUpdateStock().subtract(allQtys.get(i));
									}
								}

								if (hasVarianceData) {
									SdkProduct sdkProduct = ck.getSdkProduct();
									SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
									StockFlowsInItem item = new StockFlowsInItem(
											sdkProduct.getUid(), sdkProduct.getName(),
											(sdkProduct.getSdkCategory() != null ? sdkProduct.getSdkCategory().getUid() : sdkProduct.getCategoryUid()),
											qty, ck.getSdkProduct().getBuyPrice(),
											sdkSupplier == null ? 0 : sdkSupplier.getUid(),
											(sdkSupplier == null ? null : sdkSupplier.getName()),
											sdkProduct.getBarcode(), sdkProduct.getSellPrice());
									stockFlowsInItems.add(item);
								}
							}
							if (stockFlowsInItems.size() == 0) {
								LoadingEvent event = new LoadingEvent();
								event.setTag(tag);
								event.setStatus(1);
								event.setMsg(msg);
								BusProvider.getInstance().post(event);
							} else {
								SdkUser sdkUser = sdkSync.getFromSdkUser();
								SyncUser syncUser = new SyncUser();
								syncUser.setAccount(sdkUser.getAccount());
								syncUser.setTel(sdkUser.getTel());
								syncUser.setAddress(sdkUser.getAddress());
								syncUser.setCompany(sdkUser.getCompany());
								syncUser.setEmail(sdkUser.getEmail());
								syncUser.setIndustry(sdkUser.getIndustry());

								submitFlowOut(null, true, stockFlowsInItems, syncUser, 1);
							}
						} else {
							LoadingEvent event = new LoadingEvent();
							event.setTag(tag);
							event.setStatus(1);
							event.setMsg(msg);
							BusProvider.getInstance().post(event);
						}
					}
				});
			}
		});
	}

	/**
	 * Handles only replies whose tags this activity registered with addTag. The delivery query is
	 * settled first and returns early. The other tags are handled only when the reply succeeded.
	 */
	@Subscribe
	public void onHttpRespond(ApiRespondData<?> respondData) {
		String tag = respondData.getTag();
		if (!tags.contains(tag)) {
			return;
		}

		// Closes the default loading shown by queryCheckDelivery. The loadingDialog from
		// queryFlowStatus is separate.
		dismissLoading();
		if (tag.equals(this.tag + queryTag)) {
			if (respondData.isSuccess()) {
				checkDeliveries = (SdkCheckDelivery[]) respondData.getResult();
			} else {
				if (respondData.getVolleyError() != null) {
					showShortMessage(R.string.net_error_warning);
				} else {
					showToast(respondData.getAllErrorMessage());
				}
			}
			return;
		}

		if (respondData.isSuccess()) {
			if (tag.equals(this.tag + "sync-confirm")) {
				onSyncConfirmed(tag);
				return;
			}

			if (tag.equals(this.tag + "flow-out")) {
				if (respondData.isSuccess()) {
					LoadingEvent event = new LoadingEvent();
					event.setTag(this.tag + "sync-confirm");
					event.setStatus(1);
					event.setMsg(AndroidUtil.getString(R.string.flow_operate_success));
					BusProvider.getInstance().post(event);
				} else {
					showToast(respondData.getAllErrorMessage());
				}
				if (loadingDialog != null) {
					loadingDialog.dismissAllowingStateLoss();
				}
			}

			if (tag.equals(this.tag + "getFlowStatus")) {
				SyncStockFlow syncStockFlow = (SyncStockFlow) respondData.getResult();
				if (syncStockFlow != null) {
					Integer stockFlowStatus = syncStockFlow.getConfirmed();

					// A status of null or 0 means the server has not settled the flow yet, so the
					// local confirm proceeds.
					if (stockFlowStatus == null) {
						confirmSync(sdkSync);
					} else if (stockFlowStatus == 0) {
						confirmSync(sdkSync);
					} else {
						// Any other status means the flow was already handled. 1 becomes accepted,
						// while 2 and 3 become refused locally. The sync is marked as sent and
						// saved, and the user is told.
						loadingDialog.dismissAllowingStateLoss();

						String msg = null;
						switch (stockFlowStatus) {
							case 1:
								msg = getString(R.string.stock_sync_ok);
								sdkSync.setConfirmed(1);
								break;
							case 2:
								msg = getString(R.string.stock_sync_refuse);
								sdkSync.setConfirmed(2);
								break;
							case 3:
								msg = getString(R.string.stock_sync_accept_refuse);
								sdkSync.setConfirmed(2);
								break;
							default:
								break;
						}
						sdkSync.setHasSent(1);
						updateConfirmButton(sdkSync);
						TableSyncRecord.getInstance().updateSync(sdkSync);
						if (isActive) {
							SyncDao.getInstance().update(sdkSync);
							ConfirmDialog2 dialog = ConfirmDialog2.withMessage(msg);
							dialog.setSingleButton(true);
							dialog.show(this);
						} else {
							showToast(msg);
						}
					}
				} else {
					loadingDialog.dismissAllowingStateLoss();
					if (isActive) {
						SyncDao.getInstance().update(sdkSync);
						ConfirmDialog2 dialog = ConfirmDialog2.withMessageRes(R.string.http_error_flow);
						dialog.setSingleButton(true);
						dialog.show(this);
					} else {
						showShortMessage(R.string.http_error_flow);
					}
				}
			}
		} else {
			handleRespondError(respondData);
		}

	}

	/**
	 * A transport error closes the status dialog and shows the network dialog, or only a message
	 * when the screen is inactive. A server error becomes a failed loading event that carries its
	 * message.
	 */
	private void handleRespondError(ApiRespondData<?> respondData) {
		if (respondData.getVolleyError() != null) {
			loadingDialog.dismissAllowingStateLoss();
			if (isActive) {
				DialogHelper.newInstance().show(this);
			} else {
				showShortMessage(R.string.net_error_warning);
			}
		} else {
			postLoadingError(respondData.getAllErrorMessage());
		}
	}

	/**
	 * Status 2 marks failure. The tag matches the confirm loading dialog.
	 */
	private void postLoadingError(String msg) {
		LoadingEvent event = new LoadingEvent();
		event.setTag(tag + "sync-confirm");
		event.setStatus(2);
		event.setMsg(msg);
		BusProvider.getInstance().post(event);
	}

	/**
	 * A callback code of 1 clears any selected photos. A matching sync-confirm tag also records
	 * that the confirm finished.
	 */
	@Subscribe
	public void onLoadingEvent(LoadingEvent event) {
		if (event.getCallBackCode() == 1) {
			clearPhotoSelection();
			if (event.getTag().equals(tag + "sync-confirm")) {
				confirmFinished = true;
			}
		}
	}

	/**
	 * Reports RESULT_OK only after a confirm has finished, and RESULT_CANCELED otherwise.
	 */
	@Override
	public void finishWithCancel() {
		if (confirmFinished) {
			setResult(RESULT_OK);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The remark result: OK stores the remark, marks the sync refused and takes the same
		// status-query path as an accept. Cancel keeps the typed remark and saves the sync record.
		// Both branches read data, so it must not be null here.
		if (requestCode == 107) {
			if (resultCode == RESULT_OK) {
				remark = data.getStringExtra("remark");

				sdkSync.setRemarks(remark);
				sdkSync.setConfirmed(2);

				queryFlowStatus(sdkSync);
			} else if (resultCode == RESULT_CANCELED) {
				remark = data.getStringExtra("remark");
				TableSyncRecord.getInstance().updateSync(sdkSync);
			}
			return;
		} else if (requestCode == 22) {
			String qtyStr;

			if (resultCode == RESULT_OK) {
				Product product = (Product) data.getSerializableExtra("product");
				String giftQtyStr = data.getStringExtra("giftQty");
				BigDecimal giftQty = NumberUtils.parseBigDecimal(giftQtyStr);

				sdkProductCks.get(selectedPosition).getSdkProduct().setProductSns(product.getSdkProduct().getProductSns());

				BigDecimal qty = product.getQty();
				BigDecimal updateStock = sdkProductCks.get(selectedPosition).getUpdateStock();
				int compareResult = qty.compareTo(updateStock);
				// A quantity that differs from the update stock is stored with a display text, so
				// 8 with unit box shows 8box. An equal quantity restores the original and drops
				// the text.
				if (compareResult != 0) {
					qtyStr = sdkProductCks.get(selectedPosition).getUpdateUnitName();
					if (StringUtil.isEmpty(sdkProductCks.get(selectedPosition).getUpdateUnitName())) {
						qtyStr = "";
					}
					allQtys.set(selectedPosition, qty);
					qtyChangeTexts.put(selectedPosition, qty + qtyStr);
				} else {
					if (qty.compareTo(updateStock) == 0) {
						allQtys.set(selectedPosition, updateStock);
						qtyChangeTexts.remove(selectedPosition);
					}
				}
				updateSummary(allQtys);

				// A lower gift is accepted. A higher one shows the maximum and keeps the original,
				// so with an original of 2, entering 3 leaves 2.
				if (hasGift(sdkProductCks.get(selectedPosition))) {
					BigDecimal originalGiftQty = sdkProductCks.get(selectedPosition).getGiftQuantity();
					if (giftQty.compareTo(originalGiftQty) < 0) {
						qtyStr = sdkProductCks.get(selectedPosition).getUpdateUnitName();
						if (StringUtil.isEmpty(sdkProductCks.get(selectedPosition).getUpdateUnitName())) {
							qtyStr = "";
						}
						giftQtys.set(selectedPosition, giftQty);
						giftChangeTexts.put(selectedPosition, giftQty + qtyStr);
					} else if (giftQty.compareTo(originalGiftQty) == 0) {
						giftQtys.set(selectedPosition, originalGiftQty);
						giftChangeTexts.remove(selectedPosition);
					} else {
						showToast(getString(R.string.max_gift_qty, NumberUtils.format(originalGiftQty)));
						giftQtys.set(selectedPosition, originalGiftQty);
					}
				}

				productAdapter.notifyDataSetChanged();
			}
			// Runs for any result code. The photo area appears when the sync is unsent, sender and
			// receiver differ, and some quantity was edited. Otherwise any selected photos are
			// cleared.
			if (sdkSync.getHasSent() == 0 && !sdkSync.getFromSdkUser().equals(sdkSync.getToSdkUser())
					&& (qtyChangeTexts != null && qtyChangeTexts.size() > 0)) {
				if (dv2.getVisibility() == View.GONE) {
					dv2.setVisibility(View.VISIBLE);
					photoMdfHsv.setVisibility(View.VISIBLE);
					addAddPhotoButton(photoMdfLl);
				}
			} else {
				clearPhotoSelection();
			}
			return;
		} else if (requestCode == 217) {
			if (resultCode == RESULT_OK) {
				int position = data.getIntExtra("position", -1);
				if (position >= 0) {
					SdkProductCK productCK = sdkProductCks.get(position);
					if (productCK.getActualQuantity() != null && productCK.getActualQuantity().compareTo(BigDecimal.ZERO) > 0) {
						productCK.setActualQuantity(productCK.getActualQuantity().subtract(BigDecimal.ONE));
						ProductCkDao.getInstance().update(productCK);
						productAdapter.notifyDataSetChanged();

						updateSummary(allQtys);
					}
				}
			}
		} else if (requestCode == 79 && resultCode == RESULT_OK) {
			if (data != null) {
				// The picker's selection replaces both photo lists.
				photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
				photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
				refreshPhotoList();
			}
		} else if (requestCode == 266) {
			sdkSync = (SdkSync) data.getSerializableExtra("sdkSync");
			barcodeRl.post(() -> refreshView());
		} else if (requestCode == 267) {
			if (resultCode == RESULT_OK) {
				sdkSync = (SdkSync) data.getSerializableExtra("sdkSync");
				allQtys = (List<BigDecimal>) data.getSerializableExtra("allQtys");
				sdkProductCks = (List<SdkProductCK>) data.getSerializableExtra("sdkProductCks");

				updateConfirmButton(sdkSync);
				updateScannerState();
				productAdapter = new FlowSyncProductAdapter(sdkProductCks);
				productLs.setAdapter(productAdapter);
			}
		}
	}

	/**
	 * Applies the current settings. The scanner area shows only in strict mode, the flow-out
	 * button text is updated, and scanning, the button and the list are rebuilt.
	 */
	private void refreshView() {

		if (PosSettings.isStrictCheck()) {
			barcodeRl.setVisibility(View.VISIBLE);
		} else {
			barcodeRl.setVisibility(View.GONE);
		}

		if (sdkSync.getSyncTypeNumber() == 13) {
			if (VipValidity.isVip1800Active() && PosSettings.isStrictCheck() && PosSettings.isLockFlowCount()) {
				nextBtn.setText(getString(R.string.next_step));
			} else {
				nextBtn.setText(getString(R.string.product_flow_out));
			}
		}

		setupBarcodeScan();
		updateConfirmButton(sdkSync);
		updateScannerState();
		productAdapter = new FlowSyncProductAdapter(sdkProductCks);
		productLs.setAdapter(productAdapter);
	}

	/**
	 * 清空添加的图片路径
	 */
	private void clearPhotoSelection() {
		// Acts only while the photo area is shown. When it is hidden, the call leaves both lists
		// untouched.
		if (dv2.getVisibility() == View.VISIBLE) {
			photoIds.clear();
			photoPaths.clear();
			photoMdfLl.removeAllViews();
			dv2.setVisibility(View.GONE);
			photoMdfHsv.setVisibility(View.GONE);
		}
	}

	/**
	 * A null or zero gift quantity counts as no gift.
	 */
	private boolean hasGift(SdkProductCK ck) {
		return ck.getGiftQuantity() != null && ck.getGiftQuantity().compareTo(BigDecimal.ZERO) > 0;
	}

	@Override
	public void onTitleRightClick(View view) {
		ActivityNavigator.openFlowSyncSettings(this, sdkSync);
	}

	/**
	 * In strict mode, scanned or typed text in barcodeEt is matched in this order. An exact line
	 * barcode adds 1. A case rule adds the case quantity. A delivery number adds the quantities of
	 * its items. A product with a shared attribute5 adds 1. When nothing matches, a warning dialog
	 * is shown. Outside strict mode the camera is paused and hidden.
	 */
	private void setupBarcodeScan() {
		if (PosSettings.isStrictCheck()) {
			updateScannerState();
			hardwareFocusEnabled = true;
			barcodeEt.requestFocus();
			barcodeEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					boolean found = false;
					String barcode = barcodeEt.getText().toString();
					// Clearing the field below fires this watcher again, and that pass stops here.
					if (TextUtils.isEmpty(barcode)) {
						return;
					}
					SdkProductCK ck;
					BigDecimal addOneQty = BigDecimal.ONE;
					for (int i = 0; i < sdkProductCks.size(); i++) {
						ck = sdkProductCks.get(i);
						// Only the first line with this barcode is counted, and every line needs a
						// non-null barcode.
						if (ck != null && ck.getSdkProduct().getBarcode().equals(barcode.trim())) {
							found = addActualQty(i, ck, addOneQty);
							break;
						}
					}

					if (!found) {
						found = tryCaseProductScan(barcode);
					}

					// The field is cleared before the fallbacks run, so the next scan starts
					// empty.
					barcodeEt.setText("");
					if (!found) {
						// Delivery matching applies only once delivery records were fetched, which
						// happens only for a VIP flow in.
						if (checkDeliveries != null && checkDeliveries.length > 0) {
							SdkCheckDelivery checkDelivery = null;

							for (int i = 0; i < checkDeliveries.length; i++) {
								SdkCheckDelivery delivery = checkDeliveries[i];
								if (barcode.equals(delivery.getDeliveryNo())) {
									checkDelivery = delivery;
									break;
								}
							}

							if (checkDelivery == null) {
								//找不到条形码
								showProductNotExist(barcode);
								return;
							} else {
								//处理物流单查询好之后的逻辑
								if (checkDelivery.isHasScanDeliveryCode()) {
									DeviceUtil.playWarning();
									InputDialog dialog = InputDialog.withMessageRes(R.string.has_scan_delivery_code);
									dialog.show(activityRef);
								} else {
									// The delivery is marked before adding, so scanning the same
									// number again warns instead of adding twice.
									checkDelivery.setHasScanDeliveryCode(true);
									List<SdkCheckDeliveryItem> items = checkDelivery.getItems();
									StringBuilder sb = new StringBuilder();
									for (int i = 0; i < items.size(); i++) {
										SdkCheckDeliveryItem item = items.get(i);
										boolean hasList = false;
										for (int j = 0; j < sdkProductCks.size(); j++) {
											ck = sdkProductCks.get(j);
											if (item.getProductUid() != ck.getSdkProduct().getUid()) {
												continue;
											}
											BigDecimal actualQuantity = ck.getActualQuantity();
											if (actualQuantity == null) {
												actualQuantity = BigDecimal.ZERO;
											}
											actualQuantity = actualQuantity.add(item.getCheckQuantity());
											Logger.info("lucky--->" + actualQuantity.toPlainString());

											ck.setActualQuantity(actualQuantity);
											ProductCkDao.getInstance().update(ck);
											updateSummary(allQtys);

											hasList = true;
											break;
										}
										// Items whose product is not in this document are listed
										// by name, joined with "、" after the trailing one is
										// removed, for example A、B.
										if (!hasList) {
											SdkProduct sdkProduct = ProductDao.getInstance().queryByUid(item.getProductUid());
											if (sdkProduct != null) {
												sb.append(sdkProduct.getName());
												sb.append("、");
											}
										}
									}

									productAdapter.notifyDataSetChanged();
									if (sb.length() > 0) {
										sb.deleteCharAt(sb.length() - 1);
									}
									String lackListPro = sb.toString();
									if (!lackListPro.isEmpty()) {
										String note = getString(R.string.flow_list_lack_some_product, lackListPro);
										ConfirmDialog2 confirmDialog = ConfirmDialog2.withMessage(note);
										confirmDialog.show(activityRef);
									}
								}
							}
						} else {
							// Without delivery records, the scanned product is looked up locally.
							// The first line that shares its attribute5 gets one more counted
							// unit.
							SdkProduct sdkProduct = ProductDao.getInstance().queryByBarcode(barcode);
							if (sdkProduct != null) {
								String commonName = sdkProduct.getAttribute5();
								if (StringUtil.isNotEmpty(commonName)) {
									for (int j = 0; j < sdkProductCks.size(); j++) {
										ck = sdkProductCks.get(j);
										if (ck != null && commonName.equals(ck.getSdkProduct().getAttribute5())) {
											BigDecimal actualQuantity = ck.getActualQuantity();
											if (actualQuantity == null) {
												actualQuantity = BigDecimal.ZERO;
											}

											actualQuantity = actualQuantity.add(addOneQty);
											ck.setActualQuantity(actualQuantity);
											ProductCkDao.getInstance().update(ck);
											updateSummary(allQtys);

											highlightPosition = j;
											productAdapter.notifyDataSetChanged();
											productLs.setSelection(j);
											found = true;
											break;
										}
									}
								}
							}
							//找不到条形码
							if (!found) {
								showProductNotExist(barcode);
							}
						}
					}
				}
			});
		} else {
			highlightPosition = -1;
			hardwareFocusEnabled = false;
			barcodeV.pause();
			barcodeRl.setVisibility(View.GONE);
		}
		// Requires productAdapter, so this may only be called after loadProductCks has built it.
		productAdapter.notifyDataSetChanged();
	}

	/**
	 * 按箱装商品处理扫码
	 *
	 * @return 找到对应箱装规则则true
	 */
	private boolean tryCaseProductScan(String barcode) {
		// The scanned product must have an attribute5. The first line with the same attribute5
		// that has a rule for this case product with more than one unit gets that many units
		// added, so a case of 12 adds 12. An unpack request is then recorded.
		boolean success = false;

		final SdkProduct caseProduct = ProductDao.getInstance().queryByBarcode(barcode);

		if (caseProduct != null && StringUtil.isNotEmpty(caseProduct.getAttribute5())) {
			String commonName = caseProduct.getAttribute5();
			CaseProductTable caseProductTable = CaseProductTable.getInstance();
			SdkProductCK ck;
			SdkProduct sdkProduct;
			for (int i = 0; i < sdkProductCks.size(); i++) {
				ck = sdkProductCks.get(i);
				if (ck != null) {
					sdkProduct = ck.getSdkProduct();
					String sdkProductCommonName = sdkProduct.getAttribute5();
					if (StringUtil.isNotEmpty(sdkProductCommonName) && sdkProductCommonName.equals(commonName)) {
						List<SdkCaseProductItemForRetail> items = caseProductTable.query("caseProductUid=? AND caseItemProductUid=? AND caseItemProductQuantity>1", new String[]{caseProduct.getUid() + "", sdkProduct.getUid() + ""});
						if (!ListUtils.isEmpty(items)) {
							SdkCaseProductItemForRetail item = items.get(0);
							if (item.getCaseItemProductQuantity().compareTo(BigDecimal.ONE) > 0) {
								success = addActualQty(i, ck, item.getCaseItemProductQuantity());
								saveCaseRequest(caseProduct, item);
								break;
							}
						}
					}
				}
			}
		}

		return success;
	}

	/**
	 * A null counted quantity is treated as zero. The new count is saved at once, the row is
	 * highlighted and scrolled to, and the summary is refreshed. The method always returns true.
	 */
	private boolean addActualQty(int index, SdkProductCK ck, BigDecimal addActualQty) {
		BigDecimal actualQuantity = ck.getActualQuantity();
		if (actualQuantity == null) {
			actualQuantity = BigDecimal.ZERO;
		}
		actualQuantity = actualQuantity.add(addActualQty);
		ck.setActualQuantity(actualQuantity);
		ProductCkDao.getInstance().update(ck);

		highlightPosition = index;
		productAdapter.notifyDataSetChanged();
		productLs.setSelection(index);


		updateSummary(allQtys);
		return true;
	}

	/**
	 * 保存箱装商品入库时需要拆箱的商品请求
	 */
	private void saveCaseRequest(SdkProduct caseProduct, SdkCaseProductItemForRetail item) {
		// One request is kept per case item product and sync; each further scan raises the needed stock
		// by one case. isNotTransferred processes these records before the confirm.
		TableSyncRecord syncDao = TableSyncRecord.getInstance();
		// The lookup uses the case item product and the sync uid only.
		List<SdkCaseProductRequest> requests = syncDao.query(
				"caseItemProductUid=? AND operateUid=?",
				new String[]{item.getCaseItemProductUid() + "", sdkSync.getUid() + ""}
		);

		SdkCaseProductRequest request;
		if (ListUtils.isEmpty(requests)) {
			// The operate type and uid set here are what isNotTransferred later queries.
			request = new SdkCaseProductRequest();
			request.setUnPackUid(NumberUtils.generateUid());
			request.setCaseItemProductUid(item.getCaseItemProductUid());
			request.setCaseProductItemRuleUId(item.getUid());
			request.setAtLeastNeedCaseItemProductStock(BigDecimal.ONE);
			request.setOperateType("STOCKFLOW_TRANSFER");
			request.setOperateUid(sdkSync.getUid());
		} else {
			request = requests.get(0);
			BigDecimal currentQty = request.getAtLeastNeedCaseItemProductStock();
			currentQty = currentQty.add(BigDecimal.ONE);
			request.setAtLeastNeedCaseItemProductStock(currentQty);
		}

		syncDao.save(request);
	}

	/**
	 * The listener does nothing, so the dialog only informs.
	 */
	private void showProductNotExist(String barcode) {
		DeviceUtil.playWarning();
		InputDialog dialog = InputDialog.withMessage(barcode + "\n" + getString(R.string.product_not_exist));
		dialog.setListener(new BaseDialogFragment.ActionListener() {
			@Override
			public void onCancel2() {

			}

			@Override
			public void onQuit() {

			}

			@Override
			public void onOpenSettings(Intent intent) {

			}
		});
		dialog.show(activityRef);
	}

	/**
	 * With an external, non-camera scanner and camera scanning off, the camera is stopped and
	 * hidden, and the input field is also hidden once the sync is confirmed. Otherwise an
	 * unconfirmed sync starts camera decoding, and a confirmed one hides the scanner.
	 */
	private void updateScannerState() {
		boolean hasExternalScanner = RamState.scanner != null && !(RamState.scanner instanceof CameraScanner);
		boolean confirmed = sdkSync.getConfirmed() != 0;
		if (hasExternalScanner && !PosSettings.isCameraScanEnabled()) {
			barcodeV.pause();
			barcodeRl.setVisibility(View.GONE);
			if (confirmed) {
				barcodeEt.setVisibility(View.GONE);
			}
		} else {
			if (!confirmed) {
				// On devices with more than one camera, the back camera is requested. An active
				// preview is paused first, so the settings take effect when resume opens the
				// camera again.
				if (DeviceUtil.getCameraCount() > 1) {
					CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
					if (cameraSettings.getRequestedCameraId() != Camera.CameraInfo.CAMERA_FACING_BACK) {
						cameraSettings.setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
					}
					if (barcodeV.getBarcodeView().isPreviewActive()) {
						barcodeV.pause();
					}
					barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
				}
				barcodeV.decodeSingle(barcodeCallback);
				if (beepManager == null) {
					beepManager = new BeepManager(activityRef);
				}
				barcodeV.resume();
			} else {
				barcodeRl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The camera restarts only in strict mode while the scanner area is shown. onPause always
	 * stops it.
	 */
	@Override
	protected void onResume() {
		if (PosSettings.isStrictCheck() && barcodeV != null && barcodeRl.getVisibility() == View.VISIBLE) {
			barcodeV.resume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (barcodeV != null) {
			barcodeV.pause();
		}
		super.onPause();
	}

	/**
	 * Scanner input of type 0 reaches barcodeEt while the screen is active, and takes the same
	 * path as a camera scan.
	 */
	@Subscribe
	public void onInputEvent(InputEvent event) {
		String data = event.getData();
		if (isActive && event.getType() == 0 && !StringUtil.isEmpty(data)) {
			barcodeEt.setText(data);
		}
	}

	@Subscribe
	public void onFlowSyncPrintEvent(FlowSyncPrintEvent event) {
		printFlowSync();
	}

	/**
	 * Prints deep copies of the lines, each carrying the accepted quantity (outside strict mode)
	 * and the gift quantity, so the stored lines are not changed. It runs on the worker thread
	 * when called from onSyncConfirmed.
	 */
	private void printFlowSync() {
		if (sdkSync != null) {
			SyncFlowCommand command;
			ArrayList<SdkProductCK> productCks = new ArrayList<>(sdkProductCks.size());
			for (int i = 0; i < sdkProductCks.size(); i++) {
				SdkProductCK ck = sdkProductCks.get(i);
				ck = ck.deepCopy();
				if (!PosSettings.isStrictCheck()) {
					ck.setActualQuantity(allQtys.get(i));
				}
				ck.setActualGiftQuantity(giftQtys.get(i));
				productCks.add(ck);
			}
			command = new SyncFlowCommand(sdkSync, productCks);
			HardwareService.getInstance().execute(command);
		} else {
			showShortMessage(R.string.not_select_order);
		}
	}

	/**
	 * Each photo is compressed into the image directory, with files under 100 KB left uncompressed
	 * by Luban. A failed or empty result falls back to the original file. Uploads finish in any
	 * order.
	 */
	private void compressPhotos() {
		uploadDone = false;
		uploadCount = new AtomicInteger(0);
		picUrls = new String[photoPaths.size()];
		for (int i = 0; i < photoPaths.size(); i++) {
			final String photoPath = photoPaths.get(i);
			Luban.with(this)
					.load(photoPath)
					.ignoreBy(100)
					.setTargetDir(ImageConfig.imageDir)
					.setCompressListener(new OnCompressListener() {
						@Override
						public void onSuccess(File compressedFile) {
							if (compressedFile != null) {
								Logger.debug("pbr", "setCompressListener ==" + compressedFile.getAbsolutePath());
								uploadPhoto(compressedFile.getAbsolutePath());
							} else {
								uploadPhoto(photoPath);
							}
						}

						@Override
						public void onError(Throwable error) {
							uploadPhoto(photoPath);
						}

						@Override
						public void onStart() {

						}
					})
					.launch();
		}
	}

	/**
	 * Each upload gets a fresh key under the account's product image folder. A success stores the
	 * key in the slot given by the completion count, while a failure only counts. Every completion
	 * then checks whether all uploads are done.
	 */
	private void uploadPhoto(String path) {
		final String key = "productImages/" + RamState.account.getUserId() + "/" + NumberUtils.generateUid() + ".jpg";
		ProductRequests.Companion.uploadImages(key, path, new ApiCallback() {
			@Override
			public void success(ApiRespondData respondData) {
				int index = uploadCount.incrementAndGet();
				if (respondData.isSuccess()) {
					picUrls[index - 1] = key;
				}
				checkUploadDone();
			}

			@Override
			public void error(ApiRespondData errorData) {
				uploadCount.incrementAndGet();
				checkUploadDone();
			}
		});
	}

	/**
	 * When completions equal the number of photos, the confirm continues. For example, 3 photos
	 * with 1 failure leave 2 keys and one null slot.
	 */
	private void checkUploadDone() {
		if (uploadCount.intValue() == photoPaths.size()) {
			uploadDone = true;
			confirmSync(sdkSync);
		}
	}


	/**
	 * Rows are built over the list passed in, which is sdkProductCks at each creation. The adapter
	 * is rebuilt whenever that list is replaced.
	 */
	class FlowSyncProductAdapter extends BaseAdapter {
		private List<SdkProductCK> productCks;

		public FlowSyncProductAdapter(List<SdkProductCK> productCks) {
			this.productCks = productCks;
		}

		@Override
		public int getCount() {
			return productCks.size();
		}

		@Override
		public Object getItem(int position) {
			return productCks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_sync_detial, null);
			}
			ProductItemHolder holder = (ProductItemHolder) convertView.getTag();
			if (holder == null) {
				holder = new ProductItemHolder(convertView);
			}
			final SdkProductCK productCK = productCks.get(position);

			//商品规格
			String productAttributes = SellingManager.getProductAttrTextWithFlag(productCK.getSdkProduct(), true);

			String qtyUnit;//数量单位
			if (!StringUtil.isEmpty(productCK.getUpdateUnitName())) {//有单位
				qtyUnit = productCK.getUpdateUnitName();
			} else {//无单位
				qtyUnit = "";
			}

			// A recycled view still carries the previous row's listeners and highlight, so they
			// are reset before this row sets its own.
			holder.itemView.setOnClickListener(null);
			holder.qtyCheckLl.setOnClickListener(null);

			convertView.setBackgroundColor(0);
			if (sdkSync.getSyncTypeNumber() == 12 || sdkSync.getSyncTypeNumber() == 13) {
				holder.itemView.setOnClickListener(v -> {
					openEditQty(position, productCK, v);
				});

				// The quantity text depends on the state. An unsent sync with a flag shows the
				// edited text or the update stock. A VIP flow out that is unconfirmed shows the
				// accepted quantity. A flag with any state but refused shows counted over
				// expected, such as 7box/10box. Any other case shows the update stock.
				if (sdkSync.getHasSent() == 0
						&& (varianceConfirmation != null)) {
					if (hasGift(productCK)) {
						if (giftChangeTexts.get(position) != null) {
							holder.giftTv.setText(giftChangeTexts.get(position));
						} else {
							holder.giftTv.setText(productCK.getGiftQuantity() + qtyUnit);
						}
					}
					if (qtyChangeTexts.get(position) != null) {
						holder.qtyTv.setText(qtyChangeTexts.get(position));
					} else {
						holder.qtyTv.setText(productCK.getUpdateStock() + qtyUnit);
					}
				} else if (sdkSync.getSyncTypeNumber() == 13 && VipValidity.isVip1800Active() && sdkSync.getConfirmed() == 0) {
					holder.qtyTv.setText(allQtys.get(position).toPlainString() + qtyUnit);
				} else if (varianceConfirmation != null && sdkSync.getConfirmed() != 2) {
					holder.qtyTv.setText(NumberUtils.format(productCK.getActualQuantity()) + qtyUnit + "/" + NumberUtils.format(productCK.getUpdateStock()) + qtyUnit);
					holder.giftTv.setText(NumberUtils.format(productCK.getActualGiftQuantity()) + qtyUnit + "/" + NumberUtils.format(productCK.getGiftQuantity()) + qtyUnit);
				} else {
					holder.qtyTv.setText(productCK.getUpdateStock() + qtyUnit);
					holder.giftTv.setText(productCK.getGiftQuantity() + qtyUnit);
				}

				if (hasGift(productCK)) {
					holder.giftLl.setVisibility(View.VISIBLE);
				} else {
					holder.giftLl.setVisibility(View.GONE);
				}

				// In strict mode the counted column is shown, and a null count is set to zero on
				// the line itself. The column is activated while the count differs from the update
				// stock plus gift. Before sending, tapping it opens the count editor, but only
				// when something was counted.
				if (PosSettings.isStrictCheck()) {
					holder.qtyCheckLl.setVisibility(View.VISIBLE);
					if (productCK.getActualQuantity() == null) {
						productCK.setActualQuantity(BigDecimal.ZERO);
					}
					holder.qtyCheckTv.setText(productCK.getActualQuantity() + qtyUnit);
					if (productCK.getActualQuantity().compareTo(productCK.getUpdateStock().add(hasGift(productCK) ? productCK.getGiftQuantity() : BigDecimal.ZERO)) == 0) {
						holder.qtyCheckLl.setActivated(false);
					} else {
						holder.qtyCheckLl.setActivated(true);
					}
					if (highlightPosition > -1 && highlightPosition == position) {
						convertView.setBackgroundColor(getResources().getColor(R.color.flowSyncColorPress));
					}
					if (sdkSync.getHasSent() == 0) {
						holder.qtyCheckLl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (productCK.getActualQuantity() != null && productCK.getActualQuantity().compareTo(BigDecimal.ZERO) <= 0) {
									showShortMessage(R.string.flow_no_check_count);
									return;
								}
								ActivityNavigator.openCheckedQtyEdit(activityRef, productCK.getSdkProduct(), position);
							}
						});
					}
				} else {
					holder.qtyCheckLl.setVisibility(View.GONE);
				}
			} else {
				holder.qtyTv.setText(productCK.getUpdateStock() + qtyUnit);
				holder.giftLl.setVisibility(View.GONE);
			}

			if (FlowSyncDetialActivity.this.showPrice) {
				holder.buyPriceTv.setText(AppConstants.currencySymbol + NumberUtils.format(productCK.getSdkProduct().getBuyPrice()));
			} else {
				holder.buyPriceTv.setText("***");
			}
			holder.barcodeTv.setText(productCK.getSdkProduct().getBarcode());
			holder.nameTv.setText(productCK.getSdkProduct().getName());
			if (!TextUtils.isEmpty(productAttributes)) {
				holder.attrTv.setVisibility(View.VISIBLE);
				holder.attrTv.setText(productAttributes);
			} else {
				holder.attrTv.setVisibility(View.GONE);
			}

			//显示库位编码
			if (IndustryChecks.isClothingShoes()) {
				holder.stockPositionTv.setVisibility(View.VISIBLE);

				SyncProductCommonAttribute attribute = productCK.getSdkProduct().getProductCommonAttribute();
				if (attribute != null && !StringUtil.isEmpty(attribute.getStockPosition())) {
					holder.stockPositionTv.setText(getString(R.string.stock_position, attribute.getStockPosition()));
				} else {
					holder.stockPositionTv.setText(getString(R.string.stock_position, "-"));
				}
			}

			if (sdkSync.getSyncTypeNumber() == 12) {
				holder.flowStrTv.setText(R.string.flow_in_qty_tv);
			} else {
				holder.flowStrTv.setText(R.string.flow_out_check_qty);
			}

			if (sdkSync.getSyncTypeNumber() == 12) {
				holder.qtyLl.setBackground(getResources().getDrawable(R.drawable.other_btn_bg));
			} else {
				holder.qtyLl.setBackgroundResource(0);
			}
			return convertView;
		}

		/**
		 * Holds a row's subviews.
		 */
		class ProductItemHolder {
			private View itemView;
			TextView barcodeTv;
			TextView nameTv;
			TextView attrTv;
			TextView qtyTv;
			TextView buyPriceTv;
			TextView stockPositionTv;

			TextView flowStrTv;
			TextView flowCheckStrTv;

			TextView qtyCheckTv;
			LinearLayout giftLl;
			TextView giftTv;

			LinearLayout qtyLl;
			LinearLayout qtyCheckLl;

			ProductItemHolder(View itemView) {
				this.itemView = itemView;
				barcodeTv = itemView.findViewById(R.id.barcode_tv);
				nameTv = itemView.findViewById(R.id.name_tv);
				attrTv = itemView.findViewById(R.id.attr_tv);
				qtyTv = itemView.findViewById(R.id.qty_tv);
				buyPriceTv = itemView.findViewById(R.id.buy_price_tv);
				stockPositionTv = itemView.findViewById(R.id.stock_position_tv);

				flowStrTv = itemView.findViewById(R.id.flow_str_tv);
				flowCheckStrTv = itemView.findViewById(R.id.flow_check_str_tv);

				qtyCheckTv = itemView.findViewById(R.id.qty_check_tv);
				giftLl = itemView.findViewById(R.id.gift_ll);
				giftTv = itemView.findViewById(R.id.gift_tv);

				qtyLl = itemView.findViewById(R.id.qty_ll);
				qtyCheckLl = itemView.findViewById(R.id.qty_check_ll);
			}
		}

		/**
		 * Records the row for the edit result and passes the current accepted quantity, the gift
		 * flag and the gift quantity. Quantities can be edited only on an unsent sync that has a
		 * variance flag.
		 */
		private void openEditQty(final int position, final SdkProductCK productCK, View v) {
			selectedPosition = position;
			Product product = new Product(productCK.getSdkProduct(), allQtys.get(position));
			product.setEnableSn(productCK.getEnableSn());
			Intent intent = new Intent(FlowSyncDetialActivity.this, PopProductCheckActivity.class);
			intent.putExtra("tag_from", "FlowSyncDetialActivity");
			intent.putExtra("product", product);
			intent.putExtra("gift", hasGift(productCK));
			intent.putExtra("giftQty", "" + giftQtys.get(position));
			boolean canEditQty = sdkSync.getHasSent() == 0 && (varianceConfirmation != null);
			intent.putExtra("canEditQty", canEditQty);
			ActivityNavigator.openProductCheck(FlowSyncDetialActivity.this, intent);
		}

	}
}
