/*
 * Screen for adding a new product that hosts one of two fragments, a single-colour form and a
 * colour-and-size form, switched by two tabs. onCreate drops fragments restored from saved state,
 * sets up the title bar and tabs, then clicks the single-colour tab, which lazily creates that
 * fragment and shows it. The save button, activity results and tab highlighting all follow
 * whichever fragment singleColorMode names. When a fragment reports a saved product through
 * OnProductAddListener, the activity returns it as the "sdkProduct" extra with RESULT_OK and
 * finishes.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.log.Logger;
import app.util.DeviceUtil;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

/**
 * 添加新商品；
 * *服装行业新增商品页面*
 */
public final class ProductAddNewActivity extends BaseActivity implements View.OnClickListener {
    private AddProductFragment singleColorFragment;
    private ProductColorSizeFragment multiColorFragment;
    /**
     * Fragment currently shown in content_ll. It is null until the first tab click adds one, and
     * switchFragment reads it to hide the old fragment before showing another.
     */
    private Fragment shownFragment;

    /**
     * Barcode from the launching intent. It is passed only to the single-colour fragment, as its
     * "prebarcode" argument.
     */
    private String barcode;
    /**
     * Picks which fragment gets save and activity results. Each tab click sets it before the
     * matching fragment is shown.
     */
    private boolean singleColorMode = true;

    private void readIntentExtras() {
        if (getIntent() != null) {
            barcode = getIntent().getStringExtra("barcode");
        }
        hardwareFocusEnabled = true;
        focusValue = 1;
    }

    /**
     * The tab listeners are attached even when the banner is hidden, and onCreate clicks the
     * single-colour tab programmatically, so the single-colour form appears for every industry.
     */
    private void setupViews() {
        ((AutofitTextView)findViewCached(R.id.title_tv)).setText(R.string.menu_product_add);
        ((TextView)findViewCached(R.id.right_tv)).setText(R.string.save);
        TextView right_tv = (TextView)findViewCached(R.id.right_tv);
        right_tv.setClickable(true);
        ((TextView)findViewCached(R.id.right_tv)).setOnClickListener(this);
        // The single/multi colour tab banner shows only for the clothing or maternity industry.
        if (!RamState.isClothingIndustry() && !RamState.isMaternityIndustry()) {
            LinearLayout banner_ll = (LinearLayout) findViewCached(R.id.banner_ll);
            banner_ll.setVisibility(View.GONE);
        } else {
            LinearLayout banner_ll = (LinearLayout) findViewCached(R.id.banner_ll);
            banner_ll.setVisibility(View.VISIBLE);
        }
        updateColorTabs();
        ((TextView)findViewCached(R.id.single_color_tv)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.multi_color_tv)).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the current mode's fragment receives the result; the hidden fragment does not get
        // it.
        if (this.singleColorMode) {
            if (this.singleColorFragment != null)
                this.singleColorFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            if (this.multiColorFragment != null)
                this.multiColorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ends the screen with the saved product, which the caller reads from the "sdkProduct" extra.
     */
    private void returnProduct(SdkProduct sdkProduct) {
        Intent result = new Intent();
        result.putExtra("sdkProduct", sdkProduct);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The two fragments have different save entry points: addProduct for the single form and
     * validateAndSave for the colour-and-size form. Nothing happens if the current mode's fragment
     * was never created.
     */
    private void save() {
        if (this.singleColorMode) {
            if (this.singleColorFragment != null)
                this.singleColorFragment.addProduct();
        } else {
            if (this.multiColorFragment != null)
                this.multiColorFragment.validateAndSave();
        }
    }

    private void updateColorTabs() {
        if (this.singleColorMode) {
            TextView single_color_tv = (TextView)findViewCached(R.id.single_color_tv);
            single_color_tv.setActivated(true);
            View single_color_indicator = findViewCached(R.id.single_color_indicator);
            single_color_indicator.setVisibility(View.VISIBLE);
            TextView multi_color_tv = (TextView)findViewCached(R.id.multi_color_tv);
            multi_color_tv.setActivated(false);
            View multi_color_indicator = findViewCached(R.id.multi_color_indicator);
            multi_color_indicator.setVisibility(View.GONE);
        } else {
            TextView single_color_tv = (TextView)findViewCached(R.id.single_color_tv);
            single_color_tv.setActivated(false);
            View single_color_indicator = findViewCached(R.id.single_color_indicator);
            single_color_indicator.setVisibility(View.GONE);
            TextView multi_color_tv = (TextView)findViewCached(R.id.multi_color_tv);
            multi_color_tv.setActivated(true);
            View multi_color_indicator = findViewCached(R.id.multi_color_indicator);
            multi_color_indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each fragment is added once, tagged with its simple class name, and afterwards only hidden
     * and shown, so it keeps its entered data across tab switches. The cleanup in onCreate looks
     * fragments up by the same tags.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            if (this.shownFragment != null)
                transaction.hide(this.shownFragment);
            // commitAllowingStateLoss lets the switch go through even after state has been saved,
            // but the change can then be lost if the activity is recreated.
            transaction.add(R.id.content_ll, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        } else {
            // Reached only after an earlier add, so shownFragment is already set here.
            transaction.hide(this.shownFragment).show(fragment).commitAllowingStateLoss();
        }
        this.shownFragment = fragment;
    }

    /**
     * Shows a warning whose OK text is "edit". When the dialog reports a result, it opens the
     * single-product edit screen for the given product; cancel and open do nothing.
     */
    public final void showEditWarning(final Product product) {
        final WarningDialog2 dialog = WarningDialog2.newInstanceByMsgRes(R.string.edit_product_warning);
        dialog.setOkText(getString(R.string.edit));
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancelled() {}

            @Override
            public void onOpened() {}

            @Override
            public void onResult(Intent data) {
                ActivityNavigator.openSingleProductEdit(activeInstance, product);
            }
        });
        dialog.showFromActivity(activeInstance);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches no branch.
        Integer id = (v != null) ? Integer.valueOf(v.getId()) : null;
        if (id != null && id.intValue() == R.id.right_tv) {
            save();
        } else if (id != null && id.intValue() == R.id.single_color_tv) {
            this.singleColorMode = true;
            updateColorTabs();
            // The fragment and its listener are created on the first click only. Later clicks
            // reuse that fragment, so the prebarcode argument is set once.
            if (this.singleColorFragment == null) {
                this.singleColorFragment = new AddProductFragment();
                if (this.barcode != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("prebarcode", this.barcode);
                    this.singleColorFragment.setArguments(bundle);
                }

                this.singleColorFragment.setAddListener(new OnProductAddListener() {
                    @Override
                    public void onProductAdded(SdkProduct sdkProduct) {
                        Logger.error("chl", "product =====add _success!!!!!!!");
                        returnProduct(sdkProduct);
                    }
                });
            }

            switchFragment(this.singleColorFragment);

        } else if (id != null && id.intValue() == R.id.multi_color_tv) {
            this.singleColorMode = false;
            updateColorTabs();
            if (this.multiColorFragment == null) {
                multiColorFragment = new ProductColorSizeFragment();

                multiColorFragment.setAddNewListener(new OnProductAddListener() {
                    @Override
                    public void onProductAdded(SdkProduct sdkProduct) {
                        Logger.error("chl", "product =====add _success!!!!!!!");
                        returnProduct(sdkProduct);
                    }
                });
            }
            switchFragment(this.multiColorFragment);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clothing_product_add);
        if (savedInstanceState != null) {
            // Fragments restored by the system are removed; the tab click below adds fresh ones.
            FragmentTransaction restoreTransaction = getFragmentManager().beginTransaction();
            // These tags match the ones switchFragment uses, so a restored copy of either fragment
            // is found.
            for (String tag : new String[] {AddProductFragment.class.getSimpleName(), ProductColorSizeFragment.class.getSimpleName()}) {
                Fragment restored = getFragmentManager().findFragmentByTag(tag);
                if (restored != null)
                    restoreTransaction.remove(restored);
            }
            // The removals are queued ahead of the add that the tab click below commits.
            restoreTransaction.commit();
        }
        registerBus();
        // readIntentExtras must run before the tab click, so the barcode is known when the
        // single-colour fragment is created.
        readIntentExtras();
        setupViews();
        ((TextView)findViewCached(R.id.single_color_tv)).performClick();

    }

    @Override
    public void onTitleLeftClick(View v) {
        DeviceUtil.hideKeyboard(v);
        super.onTitleLeftClick(v);
    }

    public interface OnProductAddListener {
        void onProductAdded(SdkProduct sdkProduct);
    }

    private HashMap viewCache;

    public static final BaseActivity getBaseActivity(ProductAddNewActivity activity) {
        return activity.activeInstance;
    }

    /**
     * Lets code outside the class end the screen with a product, the same way the fragment
     * listeners do.
     */
    public static final void finishWithProduct(ProductAddNewActivity activity, SdkProduct sdkProduct) {
        activity.returnProduct(sdkProduct);
    }

    /**
     * Looks up each id with findViewById once and then serves it from viewCache. A lookup that
     * returns null is stored as null, so it is looked up again on the next call.
     */
    public View findViewCached(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View cacheView = (View)viewCache.get(Integer.valueOf(viewId));
        if (cacheView == null) {
            cacheView = findViewById(viewId);
            viewCache.put(Integer.valueOf(viewId), cacheView);
        }
        return cacheView;
    }

}
