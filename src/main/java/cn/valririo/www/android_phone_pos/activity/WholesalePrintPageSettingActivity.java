/*
 * Lets the user switch four page options of a wholesale print paper setting on or off and then
 * save them. onCreate takes the setting object from the launching intent's "paperSetting" extra.
 * Each row click flips one 0/1 flag on its page and calls refreshCheckBoxes, so the check boxes
 * only mirror that object. Saving hands the object to WholesalePrintManager under the tag logTag +
 * "savePaperSetting" and shows a loading dialog. The bus delivers the response to onHttpResponse,
 * which posts a success LoadingEvent with the same tag. onLoadingEvent returns the edited object
 * to the caller and finishes once an event with that tag arrives with callback code 1.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.WholesalePrintManager;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.WholesalePrintPaperSetting;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class WholesalePrintPageSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Map from view id to the view found for it, created on first use by findCachedViewById.
     */
    private HashMap viewCache;
    /**
     * Assigned only by saveSetting. onHttpResponse dismisses it when a registered request fails,
     * and throws an uninitialized-property exception if no save has created it yet.
     */
    private LoadingDialog loadingDialog;
    /**
     * The setting being edited, assigned from the intent in onCreate. Its page flags are changed
     * in place, and this same object is sent back as the result. Every reader throws an
     * uninitialized-property exception while it is null, so nothing may use it before onCreate
     * assigns it.
     */
    private WholesalePrintPaperSetting paperSetting;

    /**
     * Builds the request tag once from logTag, so the manager call, addRequestTag, the dialog and
     * both bus handlers all compare against the same string. For example, a logTag of "X" gives
     * "XsavePaperSetting".
     */
    private final void saveSetting() {
        String str = this.logTag;
        WholesalePrintManager wholesalePrintManager = WholesalePrintManager.INSTANCE;

        WholesalePrintPaperSetting wholesalePrintPaperSetting = this.paperSetting;
        if (wholesalePrintPaperSetting == null) {
            Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
            throw null;
        }
        wholesalePrintManager.savePaperSetting(wholesalePrintPaperSetting, str + "savePaperSetting");

        addRequestTag(str + "savePaperSetting");
        // Passes 0 as the dialog's third argument. The dialog is kept in loadingDialog so that a
        // failed response can dismiss it later.
        LoadingDialog dialog = LoadingDialog.getInstance(str + "savePaperSetting", getString(R.string.wholesale_saving), 0);
        Intrinsics.checkExpressionValueIsNotNull(dialog, "LoadingDialog.getInstanc\u2026 LoadingDialog.TYPE_NONE)");
        this.loadingDialog = dialog;
        // The null check on the line above already throws for a null dialog, so only the show
        // branch can run here.
        if (dialog != null) {
            dialog.show(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");
            throw null;
        }
    }

    /**
     * Posts a LoadingEvent carrying the save tag, status 1, type 0 and the success message. It
     * neither dismisses loadingDialog nor finishes the screen. onLoadingEvent closes the screen
     * only when an event with this tag arrives carrying callback code 1.
     */
    private final void showSaveSuccess() {
        String str = this.logTag;
        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(str + "savePaperSetting");
        loadingEvent.setStatus(1);
        loadingEvent.setType(0);
        loadingEvent.setMsg(getString(R.string.wholesale_save_success));
        BusProvider.getInstance().post(loadingEvent);
    }

    /**
     * Rewrites all four check boxes from paperSetting's page flags. A box is checked only when its
     * flag equals exactly 1, so a stored 0 or 2 shows unchecked. It runs once in onCreate and
     * again after every toggle, which keeps the boxes in step with the object.
     */
    private final void refreshCheckBoxes() {
        CheckBox checkBox = (CheckBox) findCachedViewById(R.id.show_header_cb);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "show_header_cb");
        WholesalePrintPaperSetting wholesalePrintPaperSetting = this.paperSetting;
        if (wholesalePrintPaperSetting == null) {
            Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
            throw null;
        }
        checkBox.setChecked(wholesalePrintPaperSetting.getPage().getShowHeader() == 1);
        CheckBox checkBox2 = (CheckBox) findCachedViewById(R.id.show_footer_cb);
        Intrinsics.checkExpressionValueIsNotNull(checkBox2, "show_footer_cb");
        WholesalePrintPaperSetting wholesalePrintPaperSetting2 = this.paperSetting;
        if (wholesalePrintPaperSetting2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
            throw null;
        }
        checkBox2.setChecked(wholesalePrintPaperSetting2.getPage().getShowFooter() == 1);
        CheckBox checkBox3 = (CheckBox) findCachedViewById(R.id.subtotal_cb);
        Intrinsics.checkExpressionValueIsNotNull(checkBox3, "subtotal_cb");
        WholesalePrintPaperSetting wholesalePrintPaperSetting3 = this.paperSetting;
        if (wholesalePrintPaperSetting3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
            throw null;
        }
        checkBox3.setChecked(wholesalePrintPaperSetting3.getPage().getPageCalc() == 1);
        CheckBox checkBox4 = (CheckBox) findCachedViewById(R.id.page_num_cb);
        Intrinsics.checkExpressionValueIsNotNull(checkBox4, "page_num_cb");
        WholesalePrintPaperSetting wholesalePrintPaperSetting4 = this.paperSetting;
        if (wholesalePrintPaperSetting4 != null) {
            checkBox4.setChecked(wholesalePrintPaperSetting4.getPage().getPageNum() == 1);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
            throw null;
        }
    }

    /**
     * Returns the view for an id and calls findViewById only on a cache miss. A null result is
     * stored as well, but a null from the map counts as a miss, so an id with no view is looked up
     * again on every call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. A null view becomes a null id and falls through
        // every branch, as does any unlisted id, and in both cases nothing happens. Only saveBtn
        // saves; the four rows only change the in-memory object.
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        if (valueOf == null || valueOf.intValue() != R.id.show_header_ll) {
            if (valueOf == null || valueOf.intValue() != R.id.show_footer_ll) {
                if (valueOf == null || valueOf.intValue() != R.id.subtotal_ll) {
                    if (valueOf == null || valueOf.intValue() != R.id.page_num_ll) {
                        if (valueOf != null && valueOf.intValue() == R.id.saveBtn) {
                            saveSetting();
                            return;
                        }
                        return;
                    }
                    // The page-number row flips pageNum. The same rule holds for all four rows: a
                    // flag of 1 becomes 0 and any other value becomes 1. For example, pageNum 0
                    // becomes 1 and page_num_cb turns checked, and pageNum 2 also becomes 1.
                    WholesalePrintPaperSetting wholesalePrintPaperSetting = this.paperSetting;
                    if (wholesalePrintPaperSetting == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                        throw null;
                    } else if (wholesalePrintPaperSetting.getPage().getPageNum() == 1) {
                        WholesalePrintPaperSetting wholesalePrintPaperSetting2 = this.paperSetting;
                        if (wholesalePrintPaperSetting2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                            throw null;
                        }
                        wholesalePrintPaperSetting2.getPage().setPageNum(0);
                    } else {
                        WholesalePrintPaperSetting wholesalePrintPaperSetting3 = this.paperSetting;
                        if (wholesalePrintPaperSetting3 != null) {
                            wholesalePrintPaperSetting3.getPage().setPageNum(1);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                            throw null;
                        }
                    }
                    refreshCheckBoxes();
                    return;
                }
                // The subtotal row flips pageCalc, which is the flag behind subtotal_cb.
                WholesalePrintPaperSetting wholesalePrintPaperSetting4 = this.paperSetting;
                if (wholesalePrintPaperSetting4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                    throw null;
                } else if (wholesalePrintPaperSetting4.getPage().getPageCalc() == 1) {
                    WholesalePrintPaperSetting wholesalePrintPaperSetting5 = this.paperSetting;
                    if (wholesalePrintPaperSetting5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                        throw null;
                    }
                    wholesalePrintPaperSetting5.getPage().setPageCalc(0);
                } else {
                    WholesalePrintPaperSetting wholesalePrintPaperSetting6 = this.paperSetting;
                    if (wholesalePrintPaperSetting6 != null) {
                        wholesalePrintPaperSetting6.getPage().setPageCalc(1);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                        throw null;
                    }
                }
                refreshCheckBoxes();
                return;
            }
            // The footer row flips showFooter, which is the flag behind show_footer_cb.
            WholesalePrintPaperSetting wholesalePrintPaperSetting7 = this.paperSetting;
            if (wholesalePrintPaperSetting7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                throw null;
            } else if (wholesalePrintPaperSetting7.getPage().getShowFooter() == 1) {
                WholesalePrintPaperSetting wholesalePrintPaperSetting8 = this.paperSetting;
                if (wholesalePrintPaperSetting8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                    throw null;
                }
                wholesalePrintPaperSetting8.getPage().setShowFooter(0);
            } else {
                WholesalePrintPaperSetting wholesalePrintPaperSetting9 = this.paperSetting;
                if (wholesalePrintPaperSetting9 != null) {
                    wholesalePrintPaperSetting9.getPage().setShowFooter(1);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                    throw null;
                }
            }
            refreshCheckBoxes();
        } else {
            // The header row flips showHeader, which is the flag behind show_header_cb.
            WholesalePrintPaperSetting wholesalePrintPaperSetting10 = this.paperSetting;
            if (wholesalePrintPaperSetting10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                throw null;
            } else if (wholesalePrintPaperSetting10.getPage().getShowHeader() == 1) {
                WholesalePrintPaperSetting wholesalePrintPaperSetting11 = this.paperSetting;
                if (wholesalePrintPaperSetting11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                    throw null;
                }
                wholesalePrintPaperSetting11.getPage().setShowHeader(0);
            } else {
                WholesalePrintPaperSetting wholesalePrintPaperSetting12 = this.paperSetting;
                if (wholesalePrintPaperSetting12 != null) {
                    wholesalePrintPaperSetting12.getPage().setShowHeader(1);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
                    throw null;
                }
            }
            refreshCheckBoxes();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the lookups below, otherwise findViewById returns null and
        // each not-null check throws.
        setContentView(R.layout.activity_wholesale_print_page_setting);
        registerBus();

        TextView textView = (TextView) findCachedViewById(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "titleTv");
        textView.setText(getString(R.string.wholesale_print_page_setting));
        ImageView imageView = (ImageView) findCachedViewById(R.id.rightIv);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "rightIv");
        // 8 is View.GONE, which hides the unused right-hand icon.
        imageView.setVisibility(8);
        ((LinearLayout) findCachedViewById(R.id.show_header_ll)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.show_footer_ll)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.subtotal_ll)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.page_num_ll)).setOnClickListener(this);
        ((Button) findCachedViewById(R.id.saveBtn)).setOnClickListener(this);

        // The launching intent must carry a WholesalePrintPaperSetting under "paperSetting", and a
        // missing extra makes the null check throw. refreshCheckBoxes has to come after the
        // assignment because it reads paperSetting.
        Parcelable parcelableExtra = getIntent().getParcelableExtra("paperSetting");
        Intrinsics.checkExpressionValueIsNotNull(parcelableExtra, "intent.getParcelableExtra(ARGS_PAPER_SETTING)");
        this.paperSetting = (WholesalePrintPaperSetting) parcelableExtra;
        refreshCheckBoxes();
    }

    @Subscribe
    public final void onHttpResponse(ApiRespondData<?> apiRespondData) {
        Intrinsics.checkParameterIsNotNull(apiRespondData, "data");
        String tag = apiRespondData.getTag();
        // Handles only responses whose tag is in requestTags; saveSetting adds the save tag there
        // through addRequestTag.
        if (this.requestTags.contains(tag)) {
            // A successful save posts the success event. Success for any other registered tag does
            // nothing and leaves the dialog showing.
            if (apiRespondData.isSuccess()) {
                String str = this.logTag;
                if (Intrinsics.areEqual(tag, str + "savePaperSetting")) {
                    showSaveSuccess();
                    return;
                }
                return;
            }
            // Any failure dismisses the dialog first. Without a Volley error, the response's own
            // error text is shown. With one, the shared network-error handler is used while the
            // screen is resumed, and a plain network-error toast otherwise.
            LoadingDialog loadingDialog2 = this.loadingDialog;
            if (loadingDialog2 != null) {
                loadingDialog2.dismissAllowingStateLoss();
                if (apiRespondData.getVolleyError() == null) {
                    showToastText(apiRespondData.getAllErrorMessage());
                } else if (this.resumed) {
                    NetworkErrorHandler.getInstance().show(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");
                throw null;
            }
        }
    }

    @Subscribe
    public final void onLoadingEvent(LoadingEvent loadingEvent) {
        Intrinsics.checkParameterIsNotNull(loadingEvent, "event");
        String str = this.logTag;
        if (Intrinsics.areEqual(loadingEvent.getTag(), str + "savePaperSetting") && loadingEvent.getCallBackCode() == 1) {
            Intent intent = new Intent();
            WholesalePrintPaperSetting wholesalePrintPaperSetting = this.paperSetting;
            if (wholesalePrintPaperSetting != null) {
                intent.putExtra("paperSetting", wholesalePrintPaperSetting);
                setResult(-1, intent);
                finish();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("paperSetting");
            throw null;
        }
    }
}
