/*
 * Shows a product's barcode, name, and category or brand in a popup. When the planType extra is
 * -9998, the label and hint switch to brand wording. OK closes the popup with cancel.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductBrandDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;

import deadline.statebutton.StateButton;

public class PopProductNotInScope extends PopBaseActivity {
    TextView barcodeTv;
    TextView nameTv;
    TextView categoryTv;
    TextView category_str_tv;
    TextView hint_tv;
    StateButton okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ctg_check_product_not_include);
        ButterKnife.bind(this);
        Product product = (Product) getIntent().getSerializableExtra("product");
        // Defaults to 1 when the extra is absent, which takes the category branch.
        int planType = getIntent().getIntExtra("planType", 1);

        barcodeTv.setText(product.getSdkProduct().getBarcode());
        nameTv.setText(product.getSdkProduct().getName());
        if (planType == -9998) {
            category_str_tv.setText(R.string.product_brand_str);
            hint_tv.setText(R.string.check_product_not_in_brand_hint);
            SdkProductBrand sdkProductBrand = ProductBrandDao.getInstance().getBrandOfProduct(product.getSdkProduct());
            // A product with no brand shows the null_str text in place of a name.
            if (sdkProductBrand != null) {
                categoryTv.setText(sdkProductBrand.getName());
            } else {
                categoryTv.setText(getString(R.string.null_str));
            }
        } else {
            // Other plan types keep the layout's own label and hint, and show the category name.
            categoryTv.setText(product.getSdkProduct().getSdkCategory().getName());
        }
    }

    public void onViewClicked() {
        // Closing always cancels, so the caller gets no result data.
        finishWithCancel();
    }
}
