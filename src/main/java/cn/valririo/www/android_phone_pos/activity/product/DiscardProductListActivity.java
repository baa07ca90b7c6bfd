/*
 * Shows the products in RamState.sessionData.funProducts, lets the user edit, remove or add
 * entries, and submits them to the server either as a discard or, when saleMode is 12, as a price
 * adjustment in which each product's qty is the new sell price. Submission goes through a remark
 * screen (discard) or a confirm dialog (price adjustment), then an ApiRequest whose tag is added
 * to tags. onHttpRespond handles the matching response: on success it updates the local product
 * database and posts a LoadingEvent, and onLoadingEvent finishes the screen with RESULT_OK. The
 * adapter and the summary both read the shared list directly, so every change is followed by
 * notifyDataSetChanged and refreshSummary.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputExtActivity;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hardware.receipt.DiscardStockRecord;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkAdjustProductPriceUpload;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import app.checkout.sale.SellingManager;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.DateUtil;
import cn.valririo.www.util.IndustryChecks;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.DiscardInventoryItem;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//    库存损益结果展示页
public class DiscardProductListActivity extends BaseActivity {
	/**
	 * Lists RamState.sessionData.selectedProducts for review and submission. With
	 * operationType 12 the screen does price adjustment, and each Product's qty holds the new sell
	 * price. Otherwise the qty is taken out of stock as a discard.
	 */
	ListView discardListView;
	/**
	 * The summary views are filled by updateSummary. In saleMode 12, onCreate makes the quantity
	 * and amount views INVISIBLE, so only the item count shows.
	 */
	TextView discardTypeQuantityTv;
	TextView discardQuantityTv;
	TextView discardAmountTv;
	TextView keywordTv;
	ImageView clearIv;
	Button discardListBtn;
	private DiscardProductListAdapter discardAdapter;
	/**
	 * Set in onCreate and replaced with the price-adjust strings in saleMode 12. finishText
	 * becomes the message of the success LoadingEvent.
	 */
	private String deleteWarning;
	private String finishText;
	/**
	 * Replaced by each upload and shown with the request's tag. It stays null until the first
	 * upload, and it is dismissed directly when the request fails with a network error.
	 */
	private LoadingDialog loadingDialog;

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.discard_list_btn:
				// In price-adjust mode, nothing is sent until the user confirms. The dialog's
				// onOpenSettings callback acts as the confirm action here, and cancel or quit
				// sends nothing.
				if (RamState.sessionData.saleMode == 12) {//审核确认
					ConfirmDialog2 dialog = ConfirmDialog2.fromMessageRes(R.string.commit_adjust_price_affirm);
					dialog.setListener(new BaseDialogFragment.ActionListener() {
						@Override
						public void onOpenSettings(Intent intent) {
							commitPriceAdjust();
						}

						@Override
						public void onCancel2() {

						}

						@Override
						public void onQuit() {

						}
					});
					dialog.show(activityRef);
				} else {
					// Hides the bottom bar while the remark screen is open. Every result path for
					// request codes 666 and 107 shows it again, including the early return on null
					// data.
					discardBottomLl.setVisibility(View.GONE);
					final DiscardProductListActivity activity = this;
					// Opens the remark screen 100 ms later through the bar's handler, not at once
					// from inside the click.
					discardBottomLl.postDelayed(() -> activity.openRemarkInput(), 100);
				}

				break;

			// Opens the code search with no extras, while the title's right button adds toQrCode =
			// 1.
			case R.id.keyword_tv: {
				Intent intent = new Intent(this, CodeSearchActivity.class);
				ActivityNavigator.startActivity(this, intent);
			}
			break;
		}
	}

	LinearLayout discardBottomLl;
	/**
	 * The last remark entered. It is passed back into CommRemarkInputActivity to prefill the
	 * field, sent as the request's remarks, and printed on the DiscardStockRecord.
	 */
	private String remarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_discard_result);
		// Must run before any of the bound fields is used below. registerBus subscribes this
		// activity's @Subscribe handlers.
		ButterKnife.bind(this);
		registerBus();

		discardListBtn.setText(R.string.menu_discard);

		discardAdapter = new DiscardProductListAdapter();
		discardListView.setAdapter(discardAdapter);
		discardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is used as an index straight into funProducts, the same list
				// the adapter draws.
				Product product = RamState.sessionData.funProducts.get(position);
				openProductDetail(product);
			}
		});
		discardListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				ConfirmDialog2 confirmDialog = ConfirmDialog2.fromMessage(deleteWarning);
				confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
					@Override
					public void onOpenSettings(Intent intent) {
						// Removes the entry at the position captured when the item was
						// long-pressed, then redraws the list and the totals. The button is
						// disabled by updateSummary once the list is empty.
						RamState.sessionData.funProducts.remove(position);
						discardAdapter.notifyDataSetChanged();
						refreshSummary();
					}

					@Override
					public void onCancel2() {

					}

					@Override
					public void onQuit() {

					}
				});
				confirmDialog.show(DiscardProductListActivity.this);
				return true;
			}
		});

		// refreshSummary uses only the bound views and the list, so it can run before
		// deleteWarning and finishText are loaded.
		refreshSummary();

		deleteWarning = getString(R.string.discard_delete_warning);
		finishText = getString(R.string.finish_discard);

		discardAmountTv.setVisibility(View.VISIBLE);
		discardQuantityTv.setVisibility(View.VISIBLE);
		if (RamState.sessionData.saleMode == 12) { //调价
			discardAmountTv.setVisibility(View.INVISIBLE);
			discardQuantityTv.setVisibility(View.INVISIBLE);
			discardListBtn.setText(R.string.commit_adjust_price);
			deleteWarning = getString(R.string.adjust_price_product_delete_warning);
			finishText = getString(R.string.finish_adjust_price);
		}

	}


	@Override
	public void onTitleRightClick(View v) {
		super.onTitleRightClick(v);

		Intent intent = new Intent(this, CodeSearchActivity.class);
		intent.putExtra("toQrCode", 1);
		ActivityNavigator.startActivity(this, intent);
	}


	private void openRemarkInput() {
		// Fresh-weighing and retail use the extended remark screen with request code 666 and two
		// button labels, and its result code later picks the submit type. Other industries use the
		// plain remark screen, prefilled with the previous remark, through the navigator.
		if (IndustryChecks.isFreshWeighing() || IndustryChecks.isRetail()) {
			Intent intent = new Intent(activityRef, CommRemarkInputExtActivity.class);
			intent.putExtra("funStr", getString(R.string.discard_commit2));
			intent.putExtra("funStr2", getString(R.string.discard_affirm2));
			startActivityForResult(intent, 666);

		} else {
			Intent intent = new Intent(this, CommRemarkInputActivity.class);
			intent.putExtra("remark", remarks);
			ActivityNavigator.startRemarkInput(this, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		switch (requestCode) {
			case 666:
			case 107:

				// No data means the remark screen was left without a result: the bar is restored
				// and nothing is submitted. This returns before super.onActivityResult.
				if (data == null) {
					discardBottomLl.setVisibility(View.VISIBLE);
					return;
				}
				remarks = data.getStringExtra("remark");
				remarks = StringUtil.defaultIfNull(remarks, "");
				// A blank remark becomes "". With an empty list nothing is submitted, but the bar
				// is still restored.
				if (ListUtils.isNotEmpty(RamState.sessionData.funProducts)) {

					if (IndustryChecks.isFreshWeighing() || IndustryChecks.isRetail()) {

						// RESULT_OK submits with submitType 1. A cashier without the permission is
						// first asked to authorize through an AuthDialog, and cancelling that
						// dialog submits nothing.
						if (resultCode == RESULT_OK) {
							if (RamState.hasCashierAuth(1618890087942351499L)) {
								commitDiscard(1);
							} else {
								AuthDialog dialog = AuthDialog.newInstance(1618890087942351499L);
								dialog.setListener(new AuthDialog.AuthCallback() {
									@Override
									public void onAuthorized(SdkCashier selectedCashier) {
										commitDiscard(1);
									}

									@Override
									public void onCancel() {

									}
								});
								dialog.show(activityRef);
							}
						}

						// RESULT_CANCELED that still carries data submits with submitType 2,
						// behind its own permission check.
						if (resultCode == RESULT_CANCELED) {
							if (RamState.hasCashierAuth(1618890091548638272L)) {
								commitDiscard(2);
							} else {
								AuthDialog dialog = AuthDialog.newInstance(1618890091548638272L);
								dialog.setListener(new AuthDialog.AuthCallback() {
									@Override
									public void onAuthorized(SdkCashier selectedCashier) {
										commitDiscard(2);
									}

									@Override
									public void onCancel() {

									}
								});
								dialog.show(activityRef);
							}
						}
					} else {
						// Other industries submit only on RESULT_OK, with a null submitType, so
						// the request has no submitType key.
						if (resultCode == RESULT_OK) {
							commitDiscard(null);
						}
					}
				}

				discardBottomLl.setVisibility(View.VISIBLE);
				break;
			case 108:
				// Upserts the returned product. For example, qty 3 for a product not yet listed is
				// appended, while qty 0 or less for the product at index 2 removes index 2. A
				// non-positive qty for an unlisted product changes nothing.
				if (resultCode == RESULT_OK) {
					Product product = (Product) data.getSerializableExtra("product");
					BigDecimal qty = product.getQty();
					// indexOf matches by Product.equals, so the returned copy can replace the
					// list's entry.
					int index = RamState.sessionData.funProducts.indexOf(product);
					if (qty.compareTo(BigDecimal.ZERO) > 0) {
						if (index > -1) {
							RamState.sessionData.funProducts.set(index, product);
						} else {
							RamState.sessionData.funProducts.add(product);
						}
					} else {
						if (index > -1) {
							RamState.sessionData.funProducts.remove(index);
						}
					}
					discardAdapter.notifyDataSetChanged();
					refreshSummary();
				}
				break;
			case 18:
				if (resultCode == RESULT_OK) {
					// If the list already holds a product whose SdkProduct equals the returned
					// one, that entry is opened instead, so the detail screen starts from its
					// current qty and reason. Otherwise the returned product is opened.
					Product scannedProduct = (Product) data.getSerializableExtra("product");
					for (Product product : RamState.sessionData.funProducts) {
						if (product.getSdkProduct().equals(scannedProduct.getSdkProduct())) {
							scannedProduct = product;
							break;
						}
					}

					openProductDetail(scannedProduct);
				}

				break;
			default:

				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Subscribe
	public void onHttpRespond(ApiRespondData respondData) {
		String tag = respondData.getTag();
		// Responses are handled only when their tag was added to tags by one of this screen's
		// uploads.
		if (!tags.contains(tag)) {
			return;
		}

		if (respondData.isSuccess()) {
			//处理返回数据并转发otto
			if (tag.equals(this.tag + "upload-discard")) {
				LoadingEvent event = new LoadingEvent();
				event.setTag(tag);
				event.setStatus(1);
				event.setMsg(finishText);
				BusProvider.getInstance().post(event);

				// Writes the new sell price, taken from qty, into each product and saves it.
				if (RamState.sessionData.saleMode == 12) { //调价
					ProductDao productDao = ProductDao.getInstance();
					for (Product product : RamState.sessionData.funProducts) {
						SdkProduct sdkProduct = product.getSdkProduct();
						sdkProduct.setSellPrice(product.getQty());

						productDao.updateProduct(sdkProduct, 0);
					}
				} else { //损益
					// Queues a discard record built from the list and remarks as a hardware job,
					// then lowers each product's stock by its qty, so stock 10 with qty 3 is saved
					// as 7.
					DiscardStockRecord discardRecord = new DiscardStockRecord(RamState.sessionData.funProducts, remarks);
					HardwareService.getInstance().addJob(discardRecord);

					ProductDao productDao = ProductDao.getInstance();
					for (Product product : RamState.sessionData.funProducts) {
						SdkProduct sdkProduct = product.getSdkProduct();
						sdkProduct.setStock(sdkProduct.getStock().subtract(product.getQty()));
						productDao.updateProduct(sdkProduct, 0);
					}
				}
			}
		} else {
			dismissLoading();

			// A response without a network error carries server error messages, which are posted
			// as a status 2 event. A network error dismisses the loading dialog and shows the
			// network dialog when the screen is active, or a short message when it is not.
			if (respondData.getVolleyError() == null) {
				LoadingEvent event = new LoadingEvent();
				event.setTag(tag);
				event.setStatus(2);
				event.setMsg(respondData.getAllErrorMessage());
				BusProvider.getInstance().post(event);
			} else {
				loadingDialog.dismissAllowingStateLoss();
				if (isActive) {
					DialogHelper.newInstance().show(this);
				} else {
					showShortMessage(R.string.net_error_warning);
				}
			}
		}
	}

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        if (!tags.contains(tag)) {
            return;
        }

        int status = event.getCallBackCode();
	    // Closes the screen with RESULT_OK only for an upload tag whose event reports callback
	    // code 1. Other events with a known tag are ignored.
	    if (tag.contains("upload-discard") && status == 1) {
		    setResult(RESULT_OK);
		    finish();
		}

    }


    /**
     * 刷新库存损益结果
     */
    private void refreshSummary() {
        // For example, entries with qty 3 at buy price 1.50 and qty 2 at buy price 4 give a count
        // of 2 entries, a quantity of 5 and an amount of 4.50 + 8 = 12.50.
        if (RamState.sessionData.funProducts.size() > 0) {
            BigDecimal quantity = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;
            int i = RamState.sessionData.funProducts.size();

            for (Product product : RamState.sessionData.funProducts) {
                quantity = quantity.add(product.getQty());

                SdkProduct sdkProduct = product.getSdkProduct();

                // When a unit is chosen, the buy price is first converted from the base unit to
                // that unit, and then multiplied by qty.
                if (product.getProductUnitUid() != null) {
                    long baseUnitUid = sdkProduct.getBaseUnit().getSyncProductUnit().getUid();
                    long unitUid = product.getProductUnitUid();
                    BigDecimal itemAmt = sdkProduct.getConvertUnitBuyPrice(baseUnitUid, unitUid, sdkProduct.getBuyPrice()).multiply(product.getQty());
                    amount = amount.add(itemAmt);
                } else {
                    amount = amount.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                }
            }


            updateSummary(i, quantity, amount);
        } else {
            updateSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }


    /**
     * 更新汇总
     */
    private void updateSummary(int i, BigDecimal quantity, BigDecimal amount) {
        // Submitting is possible only while the list has at least one entry.
        if (i > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String amountStr;
        long authId = 1376879633495704861L;
        String showStr = "***";
        String amountValue = NumberUtils.formatNumber(amount);
        String tempStr = getString(R.string.discard_amount);

        // The amount is shown only to a login cashier with this permission. Anyone else sees
        // "***".
        if (RamState.cashierData.getLoginCashier().hasAuth(authId)) {
            amountStr = getString(R.string.discard_text, amountValue, tempStr);
        } else {
            amountStr = showStr;
        }

        tempStr = getString(R.string.cnt_kuan);
        // Each summary line formats a value and a unit label into discard_text and is rendered as
        // HTML.
        String itemCountStr = getString(R.string.discard_text, i + "", tempStr);
        tempStr = getString(R.string.cnt_jian);
        String qtyStr = getString(R.string.discard_text, NumberUtils.formatNumber(quantity), tempStr);

        discardTypeQuantityTv.setText(Html.fromHtml(itemCountStr));
        discardQuantityTv.setText(Html.fromHtml(qtyStr));
        discardAmountTv.setText(Html.fromHtml(amountStr));

    }

    public void uploadDiscard(long cashierUid, String remarks, String createdDate, List<DiscardInventoryItem> itemList, Integer submitType) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/discardInventory/add");
        // Starts from a new map holding CachedValues' entries, so the puts below leave the shared
        // map unchanged.
        Map<String, Object> map = new HashMap<String, Object>(ApiUrls.CachedValues);
        map.put("cashierUid", cashierUid);
        map.put("remarks", remarks);
        map.put("createdDateTime", createdDate);
        map.put("items", itemList);
        if (submitType != null) {
            map.put("submitType", submitType);
        }

        // The tag goes into tags before any response can be handled, and the loading dialog
        // carries the same tag.
        String httpTag = this.tag + "upload-discard";
        ApiRequest request = new ApiRequest(url, map, null, httpTag);
        ManagerApp.getRequestQueue().add(request);

        tags.add(httpTag);

        loadingDialog = LoadingDialog.newInstance(httpTag, AndroidUtil.getString(R.string.commit_ing));
        loadingDialog.show(this);
    }


    private void commitDiscard(Integer submitType) {
        long cashierUid = RamState.cashierData.getLoginCashier().getUid();
        List<DiscardInventoryItem> itemList = new ArrayList<DiscardInventoryItem>();
        // Builds one item per list entry, in list order, with the product's identity, category
        // name and qty.
        for (Product product : RamState.sessionData.funProducts) {
            DiscardInventoryItem item = new DiscardInventoryItem();
            SdkProduct sdkProduct = product.getSdkProduct();

            item.setProductUid(sdkProduct.getUid());
            item.setBarcode(sdkProduct.getBarcode());
            item.setName(sdkProduct.getName());
            item.setCategory(sdkProduct.getSdkCategory().getName());
            item.setQuantity(product.getQty());

            if (product.getProductUnitUid() != null) {
                item.setProductUnitUid(product.getProductUnitUid());

                long baseUnitUid = sdkProduct.getBaseUnit().getSyncProductUnit().getUid();
                long unitUid = product.getProductUnitUid();
                BigDecimal convertBuyPrice = sdkProduct.getConvertUnitBuyPrice(baseUnitUid, unitUid, sdkProduct.getBuyPrice());
                // Both prices go through getConvertUnitBuyPrice, so the sell price is scaled to
                // the chosen unit the same way as the buy price.
                BigDecimal convertSellPrice = sdkProduct.getConvertUnitBuyPrice(baseUnitUid, unitUid, sdkProduct.getSellPrice());
                item.setBuyPrice(convertBuyPrice);
                item.setSellPrice(convertSellPrice);
            } else {
                item.setBuyPrice(sdkProduct.getBuyPrice());
                item.setSellPrice(sdkProduct.getSellPrice());
            }

            SyncDiscardReason reason = product.getSyncDiscardReason();
            // A reason is sent only when the entry has one. Otherwise reason and reasonUid are
            // left unset.
            if (reason != null) {
                item.setReason(reason.getDetail());
                item.setReasonUid(reason.getUid());
            }

            itemList.add(item);
        }
        String remarks = this.remarks;

        // The timestamp is taken at submit time, not when the list was built.
        String createdDate = DateUtil.getCurrentDateTime();
        uploadDiscard(cashierUid, remarks, createdDate, itemList, submitType);
    }

	//提交调价申请
	public void commitPriceAdjust(){
		String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/adjustProductPrice");
		Map<String, Object> map = new HashMap<String, Object>(ApiUrls.CachedValues);

		SdkAdjustProductPriceUpload adjustPriceUpload = new SdkAdjustProductPriceUpload();
		// Each submission gets a newly generated uid, with the cashier and an exact creation time.
		adjustPriceUpload.setUid(NumberUtils.generateUid());
		adjustPriceUpload.setCashierUid(RamState.getCashierUid());
		adjustPriceUpload.setCreatedDatetime(DateUtil.getCurrentDateTimeExact());

		List<SdkAdjustProductPriceUpload.UploadItem> uploadItems = new ArrayList<>();

		for(Product product : RamState.sessionData.funProducts){
			SdkAdjustProductPriceUpload.UploadItem uploadItem = new SdkAdjustProductPriceUpload.UploadItem();
			uploadItem.setProductUid(product.getSdkProduct().getUid());

			// In price-adjust mode qty holds the new sell price, so it is sent as the item's
			// sellPrice.
			BigDecimal sellPrice = product.getQty();

			uploadItem.setSellPrice(sellPrice);

			uploadItems.add(uploadItem);
		}

		adjustPriceUpload.setItems(uploadItems);

		map.put("ticket", adjustPriceUpload);

		// Reuses the discard tag so that onHttpRespond and onLoadingEvent handle both uploads,
		// with saleMode choosing the local update.
		String httpTag = this.tag + "upload-discard";
		ApiRequest request = new ApiRequest(url, map, null, httpTag);
		ManagerApp.getRequestQueue().add(request);

		tags.add(httpTag);

		loadingDialog = LoadingDialog.newInstance(httpTag, AndroidUtil.getString(R.string.commit_ing));
		loadingDialog.show(this);
	}
	
    /**
     * 打开商品页面
     */
    private void openProductDetail(Product product) {
        // Used for taps on list items and for the product returned with request code 18.
        ActivityNavigator.startProductEdit(this, product);
    }

    /**
     * Reads funProducts live, with no copy of its own, so any code that changes the list must call
     * notifyDataSetChanged afterwards.
     */
    class DiscardProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return RamState.sessionData.funProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return RamState.sessionData.funProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and bound once, with its holder stored in the view's tag.
            // Recycled rows fetch the holder from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(DiscardProductListActivity.this).inflate(R.layout.discard_product_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Product product = RamState.sessionData.funProducts.get(position);
            viewHolder.bindProduct(product);

            return convertView;
        }

        class ViewHolder {
            TextView barcodeTv;
            TextView nameTv;
            TextView reasonTv;
            TextView qtyTv;
            TextView extTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            public void bindProduct(Product product) {
                SdkProduct sdkProduct = product.getSdkProduct();
                String unitStr;
                // Uses the product's unit name when the SdkProduct has a base unit, and otherwise
                // the generic piece label.
                if (sdkProduct.getBaseUnit() != null) {
                    unitStr = product.getProductUnitName();
                } else {
                    unitStr = AndroidUtil.getString(R.string.cnt_jian);
                }
                barcodeTv.setText(sdkProduct.getBarcode());
                nameTv.setText(sdkProduct.getName());

                SyncDiscardReason reason = product.getSyncDiscardReason();
                // Visibility is set on every bind because rows are recycled, so a row without a
                // reason must hide a text left from an earlier product.
                if (reason != null) {
                    reasonTv.setVisibility(View.VISIBLE);
                    reasonTv.setText(reason.getDetail());
                } else {
                    reasonTv.setVisibility(View.GONE);
                }

                qtyTv.setText(NumberUtils.formatNumber(product.getQty()) + unitStr);

				String sdkRemark = SellingManager.getProductExtText(product.getSdkProduct());
				if (!TextUtils.isEmpty(sdkRemark)) {
					extTv.setText(sdkRemark);
					extTv.setVisibility(View.VISIBLE);
				} else {
					extTv.setVisibility(View.GONE);
				}

				// Price-adjust mode overrides the row after the normal fill: the reason view shows
				// the original sell price, and the qty view shows qty as the new price with the
				// currency symbol.
				if(RamState.sessionData.saleMode == 12){
					reasonTv.setVisibility(View.VISIBLE);
					reasonTv.setText(getString(R.string.original_price) + " " + AppConstants.currencySymbol + sdkProduct.getSellPrice());
					qtyTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(product.getQty()));
				}

            }
        }
    }

}
