/*
 * Runs a queue of label print jobs, one label copy at a time, for the products held in app
 * settings, and shows each product's progress in a list. Each row is wrapped with a status and a
 * count of copies still to send. printProduct queues a single copy; onPrintEvent, fed by the event
 * bus, then queues the next copy, moves on to the next row through printFrom, or queues nothing
 * once the user has paused. curPrintPosition, isPrinting and outstandingProduct are shared between
 * the button handlers and the bus events. Before a run or between runs, rows can be moved up,
 * removed or have their copy count edited; list taps are ignored while printing.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.database.ProductImageDao;
import app.print.receipt.LabelPrintJob;
import app.print.receipt.PrintJob;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import app.checkout.sale.SellingManager;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.util.ImageUrlUtils;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.CommDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ItemOperateDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class LabelPrintingActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.product_ls)
    RecyclerView productLs;
    @Bind(R.id.print_btn)
    StateButton printBtn;
    @Bind(R.id.pause_btn)
    StateButton pauseBtn;
    @Bind(R.id.go_on_btn)
    StateButton goOnBtn;
    @Bind(R.id.cancel_btn)
    StateButton cancelBtn;
    @Bind(R.id.complete_btn)
    StateButton completeBtn;
    @Bind(R.id.product_count_tv)
    TextView productCountTv;

    /**
     * This is the settings list itself; it is only read in onCreate to build the wrapped rows.
     */
    private List<Product> products;

    /**
     * These are the rows shown and printed, in print order, so removing or swapping entries here
     * changes what prints next.
     */
    private List<LabelPrintProduct> labelProducts;

    private ProductAdapter adapter;

    /**
     * Index of the row that the last print event referred to. It is -1 until printing first
     * starts, when startPrinting sets it to 0.
     */
    private int curPrintPosition = -1;

    /**
     * Set by print or continue and cleared by pause, cancel or completion. Finish events only
     * queue further copies while it is set.
     */
    private boolean isPrinting = false;

    /**
     * The row whose label job is queued and has not yet reported finished or error, or null.
     */
    private LabelPrintProduct outstandingProduct = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_printing);
        ButterKnife.bind(this);
        // Registration must happen before any job is queued, or onPrintEvent never receives that
        // job's status updates.
        registerBus();

        titleTv.setText(R.string.print_list);

        // Each row starts in status 0 with as many copies as the product's quantity. intValue
        // drops any fraction, so a quantity of 2.5 prints 2 labels and 0.5 prints none.
        products = RamState.appSettings.labelPrintProducts;
        labelProducts = new ArrayList<>(products.size());
        for (Product p : products) {
            LabelPrintProduct lp = new LabelPrintProduct(p);
            lp.setStatus(0);
            lp.setPrintNum(p.getQty().intValue());
            labelProducts.add(lp);
        }

        initProductList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initProductList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productLs.setLayoutManager(layoutManager);
        productLs.addItemDecoration(new RecyclerViewItemDecoration(2, ViewUtil.getDimenPixelSize(R.dimen.label_printing_item_divider_margin)));
        adapter = new ProductAdapter(labelProducts, productLs);
        productLs.setAdapter(adapter);
        // A long press on a row that is not yet printed opens the operate dialog. Its result moves
        // the row up, and its cancel asks to remove the row. The press is ignored while printing,
        // so the queue order cannot change under a running job.
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                Logger.error("chl", "long click >>>>>>>> " + position);
                Logger.error("chl", "curPrintPosition >>>>>>>> " + curPrintPosition);
                if (isPrinting) {
                    return;
                }

                final LabelPrintProduct toMove = labelProducts.get(position);
                if (!toMove.isPrinted()) {
                    BaseDialogFragment dialog = ItemOperateDialog.newInstance();
                    dialog.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onResult(Intent data) {
                            // Swaps the chosen row with the one right after the last event's row,
                            // so the chosen row prints next. Example: with curPrintPosition 1, a
                            // long press at 4 swaps rows 2 and 4, while a press at 2 or earlier
                            // does nothing. Before any printing, a press at 3 swaps with row 0.
                            if (position > curPrintPosition + 1) {
                                LabelPrintProduct temp = labelProducts.get(curPrintPosition + 1);
                                labelProducts.set(curPrintPosition + 1, toMove);
                                labelProducts.set(position, temp);

                                adapter.notifyItemChanged(curPrintPosition + 1);
                                adapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onCancelled() {
                            // Cancelling the operate dialog is the path to deleting the row, after
                            // a second confirmation.
                            removeItemWithConfirm(position);
                        }

                        @Override
                        public void onOpened() {
                        }
                    });
                    dialog.showFromActivity(LabelPrintingActivity.this);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (isPrinting) {
                    return;
                }

                LabelPrintProduct left = labelProducts.get(position);
                // Only rows still waiting (status 0) open the copy count editor, and its answer
                // comes back in onActivityResult under request code 84.
                if (left.getStatus() == 0) {
                    Intent intent = new Intent(LabelPrintingActivity.this, PopProductLabelPrintActivity.class);
                    intent.putExtra("product", left.getProduct());
                    ActivityNavigator.startIntentRequest84(LabelPrintingActivity.this, intent);
                }
            }
        });

        // The counter starts in the total-only form and switches to the finished/waiting form once
        // print is clicked.
        updateCountText(true);
    }

    private void finishWithSuccess() {
        isPrinting = false;
        setResult(RESULT_OK);
        finish();
    }

    private void pausePrinting() {
        // Only the flag is cleared: a job already queued still runs, and its finish event then
        // queues nothing more.
        isPrinting = false;
    }

    private void startPrinting() {
        isPrinting = true;
        // A job still out queues the next label itself when it reports finished.
        if (outstandingProduct != null) {
            return;
        }
        // On a first start curPrintPosition moves from -1 to 0. After a pause it points at the row
        // of the last event, and printFrom passes over rows that have no copies left.
        if (ListUtils.isNotEmpty(labelProducts)) {
            if (curPrintPosition == -1) {
                curPrintPosition = 0;
            }

            printFrom(curPrintPosition);
        }
    }

    private void stopPrintingAndCancel() {
        isPrinting = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean isAllPrinted() {
        // Error rows are never marked printed, so a failed copy keeps this false; an empty list
        // counts as all printed.
        boolean isAllPrinted = true;
        for (LabelPrintProduct lp : labelProducts) {
            if (!lp.isPrinted()) {
                isAllPrinted = false;
                break;
            }
        }

        return isAllPrinted;
    }

    private void updateCountText(boolean isInit) {
        int sumCount = labelProducts.size();

        // With isInit the text shows only the row count; otherwise it counts printed and unprinted
        // rows. Each red span starts at the first place the number's digits appear in the
        // formatted string. Example: with 12 rows, the first "12" found is coloured over two
        // characters.
        if (isInit) {
            String template = getString(R.string.product_wait_print, sumCount + "");
            int sumIndex = template.indexOf(sumCount + "");
            int sumLength = String.valueOf(sumCount).length();
            SpannableString ss = new SpannableString(template);
            ss.setSpan(new ForegroundColorSpan(ViewUtil.getColor2(R.color.themeRed)), sumIndex, sumLength + sumIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            productCountTv.setText(ss);
        } else {
            int finishCount = 0;
            int waitFinishCount = 0;
            for (LabelPrintProduct lp : labelProducts) {
                if (lp.isPrinted()) {
                    finishCount++;
                } else {
                    waitFinishCount++;
                }
            }

            String template = getString(R.string.product_print_count_update, finishCount, waitFinishCount);
            int aIndex = template.indexOf(finishCount + "");
            int aLength = String.valueOf(finishCount).length();
            int bIndex = template.indexOf(waitFinishCount + "");
            int bLength = String.valueOf(waitFinishCount).length();

            SpannableString ss = new SpannableString(template);
            ss.setSpan(new ForegroundColorSpan(ViewUtil.getColor2(R.color.themeRed)), aIndex, aLength + aIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ViewUtil.getColor2(R.color.themeRed)), bIndex, bLength + bIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            productCountTv.setText(ss);
        }
    }

    private void updateButtons(int state) {
        // Any state other than 0, 1 or 2 leaves the buttons as they are. The print button is
        // hidden in all three states, so it can only be used before the first start.
        if (state == 0) {// 打印中
            printBtn.setVisibility(View.GONE);
            goOnBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
            completeBtn.setVisibility(View.GONE);
        } else if (state == 1) {// 暂停
            printBtn.setVisibility(View.GONE);
            goOnBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.GONE);
            completeBtn.setVisibility(View.GONE);
        } else if (state == 2) {// 完成
            printBtn.setVisibility(View.GONE);
            goOnBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.GONE);
            completeBtn.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.go_on_btn, R.id.pause_btn, R.id.print_btn, R.id.cancel_btn, R.id.complete_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_on_btn:
                // Continue shares startPrinting with print; by then the counter text is already in
                // its progress form.
                if (labelProducts.size() > 0) {
                    startPrinting();
                    updateButtons(0);
                }
                break;
            case R.id.pause_btn:
                pausePrinting();
                updateButtons(1);
                break;
            case R.id.print_btn:
                if (labelProducts.size() > 0) {
                    startPrinting();
                    updateButtons(0);

                    updateCountText(false);
                }

                break;
            case R.id.cancel_btn:
                // Cancel goes through the same confirmation as the back key and the title arrow.
                onTitleLeftClick(leftIv);
                break;
            case R.id.complete_btn:
                finishWithSuccess();
                break;
        }
    }

    /**
     * 判断剩余打印任务的status
     */
    public void printFrom(int currentPosition) {
        // Queues one copy of the first row, from currentPosition on, that still has copies left.
        // Every row passed over has none and is marked finished and printed. Example: copies [0,
        // 0, 3] starting at 0 marks rows 0 and 1 finished and queues row 2, leaving it 2 copies.
        // If no row qualifies, nothing is queued and outstandingProduct stays null.
        for (int i = currentPosition; i < labelProducts.size(); i++) {
            LabelPrintProduct right = labelProducts.get(i);
            if (right.getPrintNum() > 0) {
                printProduct(right);

                break;
            } else {
                right.setStatus(3);
                right.setPrinted(true);
                adapter.notifyItemChanged(i);
                updateCountText(false);
            }
        }
    }

    /**
     * The copy is counted as taken before it is queued, so printNum is the number of copies not
     * yet sent; a product with 3 copies has 2 left after the first call. The row is recorded as
     * outstanding before the job reaches the bus, so its finish event can always clear it.
     */
    public void printProduct(LabelPrintProduct labelPrintProduct) {
        labelPrintProduct.setPrintNum(labelPrintProduct.getPrintNum() - 1);
        Logger.error("chl", ">>>>>>>>>>>>>next uid == " + labelPrintProduct.getUid());

        PrintJob labelPrintJob = new LabelPrintJob(labelPrintProduct, false);
        outstandingProduct = labelPrintProduct;
        labelPrintJob.setHaveToTrace(true);
        BusService.getInstance().addJob(labelPrintJob);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the cancel confirmation instead of closing the screen
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(leftIv);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTitleLeftClick(View view) {
        // With rows left the user is asked first; either way the screen closes with
        // RESULT_CANCELED.
        if (labelProducts.size() > 0) {
            BaseDialogFragment fragment = CommDialogFragment.newMessageDialog(getString(R.string.cancel_print_warn));
            fragment.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onResult(Intent data) {
                    stopPrintingAndCancel();
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onOpened() {
                }
            });
            fragment.showFromActivity(this);
        } else {
            stopPrintingAndCancel();
        }
    }

    private void removeItemWithConfirm(final int position) {
        BaseDialogFragment dialogFragment = CommDialogFragment.newMessageDialog(getString(R.string.cancel_a_print_warn));
        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent data) {
                // position was captured when the row was bound. A full refresh rebinds every row
                // so that later rows get their new indices, and the counter returns to the
                // total-only form.
                labelProducts.remove(position);
                adapter.notifyDataSetChanged();

                updateCountText(true);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onOpened() {
            }
        });
        dialogFragment.showFromActivity(this);
    }

    @Subscribe
    public void onPrintEvent(final PrintEvent event) {
        // Bus events may arrive off the main thread, so all list and view work is posted to the UI
        // thread, which also puts it in order with the click handlers.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long uid = event.getUid();
                int status = event.getStatus();

                Logger.error("chl", "onPrintEvent>>>> " + status);

                // A finish (3) or error (4) for the outstanding row releases it, so startPrinting
                // may queue again.
                if ((status == 3 || status == 4) && outstandingProduct != null
                        && outstandingProduct.getUid() == uid) {
                    outstandingProduct = null;
                }

                // Rows are matched by uid, the first match wins, and its index becomes
                // curPrintPosition.
                for (int i = 0; i < labelProducts.size(); i++) {
                    LabelPrintProduct labelPrintProduct = labelProducts.get(i);
                    if (labelPrintProduct.getUid() == uid) {
                        curPrintPosition = i;

                        // Status 2 marks the row as in progress, and the row is redrawn only when
                        // its status actually changes.
                        if (status == 2) {
                            if (labelPrintProduct.getStatus() != 2) {
                                labelPrintProduct.setStatus(2);
                                adapter.notifyItemChanged(i);
                            }
                        } else if (status == 4) {
                            if (labelPrintProduct.getStatus() != 4) {
                                labelPrintProduct.setStatus(4);
                                adapter.notifyItemChanged(i);
                            }

                            if (isAllPrinted()) {
                                updateButtons(2);
                            }
                        } else if (status == 3) {
                            Logger.error("chl", "labelPrintProduct.getPrintNum() >>> " + labelPrintProduct.getPrintNum());
                            Logger.error("chl", ">>>>>>>>>>>>> isPrinting == " + isPrinting);

                            // With no copies left the row is done. Example: with 2 copies, the
                            // first printProduct leaves 1; that copy's finish event queues the
                            // second, leaving 0; the next finish event lands here.
                            if (labelPrintProduct.getPrintNum() == 0) {
                                labelPrintProduct.setStatus(3);
                                labelPrintProduct.setPrinted(true);
                                adapter.notifyItemChanged(i);
                                updateCountText(false);

                                if (isAllPrinted()) {
                                    updateButtons(2);
                                }

                                if (isPrinting) {
                                    printFrom(i + 1);

                                    // printFrom can mark trailing rows with no copies as finished
                                    // without queuing anything, so completion is checked again
                                    // after it.
                                    if (isAllPrinted()) {
                                        updateButtons(2);
                                    }
                                }
                            } else if (labelPrintProduct.getPrintNum() > 0) {
                                // When copies remain, another copy of the same row is queued, but
                                // only while not paused. After a pause, startPrinting resumes from
                                // this row.
                                if (isPrinting) {
                                    Logger.error("chl", ">>>>>>>>>>>>>next uid == " + labelPrintProduct.getUid());
                                    printProduct(labelPrintProduct);
                                }
                            }
                        }

                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 84 matches the request code used when the row was tapped, and the returned Intent must
        // carry the edited product.
        if (requestCode == 84 && resultCode == RESULT_OK) {
            Product product = (Product) data.getSerializableExtra("product");
            // the list may have been reordered or shortened, so look the product up in it
            int i = -1;
            for (int j = 0; j < labelProducts.size(); j++) {
                if (product.equals(labelProducts.get(j).getProduct())) {
                    i = j;
                    break;
                }
            }
            if (i > -1) {
                // The copy count and the shown quantity both take the new value; for printing it
                // is truncated to whole copies.
                labelProducts.get(i).setPrintNum(product.getQty().intValue());
                labelProducts.get(i).getProduct().setQty(product.getQty());
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Binds LabelPrintProduct rows and forwards row taps to the activity's listeners, using the
     * position captured at bind time.
     */
    class ProductAdapter extends BaseRecyclerViewAdapter<LabelPrintProduct> {

        public ProductAdapter(List<LabelPrintProduct> list, RecyclerView recyclerView) {
            super(list, recyclerView);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindData(mDataList.get(position));

                // The position is fixed when the row is bound, so after a swap or removal the row
                // must be rebound, which notifyItemChanged and notifyDataSetChanged do.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnItemLongClickListener != null) {
                            mOnItemLongClickListener.onItemLongClick(position);
                        }

                        // Returning true consumes the long press, so the plain click listener does
                        // not fire as well.
                        return true;
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(LabelPrintingActivity.this).inflate(R.layout.adapter_label_printing, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public int getViewType(int position) {
            // Every row uses the same single view type.
            return 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.img)
            NetworkImageView img;
            @Bind(R.id.name_tv)
            AutofitTextView nameTv;
            @Bind(R.id.cnt_tv)
            TextView cntTv;
            @Bind(R.id.state_tv)
            TextView stateTv;

            public ViewHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }

            private void loadImage(Product left) {
                // Looks up cover images by barcode; the last one with a non-empty path wins, and
                // its path is rewritten through ImageUrlUtils.convertPath on the returned object.
                List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{left.getSdkProduct().getBarcode(), "1"});
                SdkProductImage productImage = null;
                if (sdkProductImages.size() > 0) {
                    for (SdkProductImage image : sdkProductImages) {
                        if (image.getPath() != null && !image.getPath().equals("")) {
                            productImage = image;
                            String imageUrl = ImageUrlUtils.convertPath(image.getPath());
                            image.setPath(imageUrl);
                        }
                    }
                }

                // The tag holds the path loaded last, so rebinding the same product does not
                // reload the image. With no path, the image and tag are cleared and the default
                // drawable shows.
                String tag = (String) img.getTag();

                img.setDefaultImageResId(ViewUtil.getProductBgSmallRes());
                img.setErrorImageResId(ViewUtil.getProductBgSmallRes());
                if (StringUtil.isNullOrEmpty(productImage != null ? productImage.getPath() : null)) {
                    img.setImageUrl(null, ManagerApp.getImageLoader());
                    img.setTag(null);
                } else if (StringUtil.isNullOrEmpty(tag) || !tag.equals(productImage.getPath())) {
                    String url = ApiUrls.getStoreImageUrl() + productImage.getPath();
                    img.setImageUrl(url, ManagerApp.getImageLoader());
                    img.setTag(productImage.getPath());
                }
            }

            public void bindData(LabelPrintProduct labelPrintProduct) {
                Product product = labelPrintProduct.getProduct();
                // A row without a product still gets its state updated, and the recycled view
                // keeps its earlier image, name and count.
                if (product != null) {
                    loadImage(product);
                    nameTv.setText(SellingManager.getProductFullName(product.getSdkProduct(), true));
                    cntTv.setText(NumberUtils.format(product.getQty()));
                }

                updateState(labelPrintProduct);
            }

            void updateState(LabelPrintProduct labelPrintProduct) {
                // Maps statuses 0 to 4 to a label and colour, and the count text takes the same
                // colour. Any other status leaves the label empty in the pp_gray_light colour.
                int statColor = ViewUtil.getColor2(R.color.pp_gray_light);
                String stateStr = null;
                switch (labelPrintProduct.getStatus()) {
                    case 0:
                        stateStr = ViewUtil.getString2(R.string.job_print_wait);
                        statColor = ViewUtil.getColor2(R.color.pp_gray_light);
                        break;
                    case 1:
                        stateStr = ViewUtil.getString2(R.string.job_print_start);
                        statColor = ViewUtil.getColor2(R.color.pp_blue);
                        break;
                    case 2:
                        stateStr = ViewUtil.getString2(R.string.job_print_ing);
                        statColor = ViewUtil.getColor2(R.color.pp_blue);
                        break;
                    case 3:
                        stateStr = ViewUtil.getString2(R.string.job_print_finish);
                        statColor = ViewUtil.getColor2(R.color.label_print_completed);
                        break;
                    case 4:
                        stateStr = ViewUtil.getString2(R.string.job_print_error);
                        statColor = ViewUtil.getColor2(R.color.pp_gray_light);
                        break;
                }

                stateTv.setText(stateStr);
                stateTv.setTextColor(statColor);
                cntTv.setTextColor(statColor);
            }
        }
    }
}
