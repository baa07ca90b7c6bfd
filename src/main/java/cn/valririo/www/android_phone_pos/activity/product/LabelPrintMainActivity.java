/*
 * Shows the label-print menu and sends each entry to its print screen while keeping the label
 * printer usable. On first focus it warns when no label printer is ready and offers the printer
 * settings. A successful code 71 result sets pendingReload, and the next onResume stops and
 * restarts the hardware service and reloads the label printer on an IO thread behind a loading
 * dialog. onPause disposes an unfinished restart and re-arms the flag so it runs again on the next
 * resume.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.InputDialog;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.receipt.ReceiptLabelItem;
import cn.valririo.www.service.hardware.HardwareService;
import cn.valririo.www.util.IndustryChecks;
import hardware.my_printer.PrinterHelper;

import me.grantland.widget.AutofitTextView;

public class LabelPrintMainActivity extends BaseActivity {
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;

    LinearLayout stockFlowPrintLl;
    LinearLayout modifyDatePrintLl;
    LinearLayout collectProductLl;
    View collectProductDv;

    /**
     * Set by a successful code 71 result or by an interrupted restart, and consumed by onResume.
     */
    private boolean pendingReload = false;
    /**
     * Handle of the running restart chain, kept so onPause can cancel it.
     */
    io.reactivex.disposables.Disposable requestDisposable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_label_print);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        titleTv.setText(R.string.menu_label_print);
        rightIv.setVisibility(View.VISIBLE);
        // The collect-product row and its divider are made visible here only for fresh-weighing or
        // retail industries; otherwise they keep the visibility the layout gives them.
        if (IndustryChecks.isFreshWeighing() || IndustryChecks.isRetail()) {
            collectProductLl.setVisibility(View.VISIBLE);
            collectProductDv.setVisibility(View.VISIBLE);
        }
        // Hiding stock flow removes that row, and the right icon gets the settings image only when
        // the row is shown. Either way the icon stays visible and opens printer settings.
        if (AppSettings.hideStockFlow) {
            stockFlowPrintLl.setVisibility(View.GONE);
        } else {
            rightIv.setImageResource(R.drawable.setting_icon);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReload) {
            // Cleared before the restart, so a later onResume does not start another one unless
            // onPause interrupted it.
            pendingReload = false;
            showLoadingDefault();
            // 在后台线程重启硬件服务, 完成后回到主线程关闭加载框
            requestDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) {
                    HardwareService.getInstance().stop();
                    HardwareService.getInstance().start();
                    PrinterHelper.loadLabelPrinter();
                    emitter.onNext(1);
                    emitter.onComplete();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
                @Override
                public void accept(Object o) {
                    // If dismissing the loading dialog throws, the isLoading flag is still cleared
                    // so the screen is not left marked as loading.
                    try {
                        dismissLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LabelPrintMainActivity.this.isLoading = false;
                    }
                }
            });
        }
    }

    @Override
    protected boolean onFirstFocus() {
        // 检查是否连接了标签打印机
        if (!HardwareService.getInstance().isDeviceReady(ReceiptLabelItem.class, 0L)) {
            InputDialog dialog = InputDialog.withMessage(getString(R.string.set_label_printer_warn));
            dialog.setConfirmText(getString(R.string.go_to_set));
            dialog.setListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onOpenSettings(Intent intent) {
                    ActivityNavigator.openPrinterSettings(LabelPrintMainActivity.this);
                }

                @Override
                public void onCancel2() {

                }

                @Override
                public void onQuit() {

                }
            });
            dialog.show(this);
        }
        return super.onFirstFocus();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stock_flow_print_ll:
                ActivityNavigator.openStockFlowPrint(this);
                break;
            case R.id.modify_date_print_ll:
                ActivityNavigator.openModifyDatePrint(this);
                break;
            case R.id.collect_product_ll:
                startActivity(new Intent(activityRef, LabelPrintCollectProductActivity.class));
                break;
            case R.id.product_print_ll:
                // Product printing starts with category choice, passing target 1, and is started
                // for a result.
                Intent choosePrintProductIntent = new Intent(this, ChooseProductCategoryActivity.class);
                choosePrintProductIntent.putExtra("target", 1);
                ActivityNavigator.startForResult(this, choosePrintProductIntent);
                break;
        }
    }

    @Override
    public void onTitleRightClick(View button) {
        ActivityNavigator.openPrinterSettings(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful code 71 result only schedules the hardware restart for onResume and
        // returns, so the code 21 branch never runs for it. A code 21 result resets the sale mode
        // to 1 and reloads categories whatever its result code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 71) {
            if (resultCode == RESULT_OK) {
                this.pendingReload = true;
            }
            return;
        }
        if (requestCode == 21) {
            RamState.sessionData.saleMode = 1;
            RamState.sessionData.loadCategory();
        }
    }

    @Override
    protected void onPause() {
        // A disposable that is not yet disposed means the restart has not completed; disposing it
        // and setting pendingReload makes the next onResume start it over. A chain that has
        // completed already reports disposed, so it is not repeated.
        if (this.requestDisposable != null && !requestDisposable.isDisposed()) {
            this.requestDisposable.dispose();
            this.pendingReload = true;
        }
        super.onPause();
    }
}
