/*
 * Lets the cashier tick a product's attributes and returns the same product with its tags replaced
 * by the ticked ones. The attributes are copied into a local list once, and that list's indices
 * tie each row, its checked state and the chosen result together. The product arrives and leaves
 * as a serialized intent extra.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProductAttribute;

/**
 * 商品口味 / 属性："product" 要选属性的商品。The product's attributes are listed (group: value),
 * with those already on the line checked; OK returns RESULT_OK with the product carrying the
 * checked attributes under "product" (request 14), and the cart adds or updates it.
 */
public class PopProductTagsActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_tags);

        final Product product = (Product) getIntent().getSerializableExtra("product");
        // Without a product there is nothing to edit, so the screen ends at once.
        if (product == null) {
            finishWithCancel();
            return;
        }
        // A null attribute list gives an empty list, and OK then sets no tags.
        final List<SdkProductAttribute> attributes = new ArrayList<>();
        if (product.getSdkProduct().getAttributes() != null) {
            attributes.addAll(product.getSdkProduct().getAttributes());
        }
        List<String> rows = new ArrayList<>(attributes.size());
        for (SdkProductAttribute attribute : attributes) {
            rows.add(attribute.getAttributeGroup() + ": " + attribute.getAttributeValue());
        }

        ((TextView) findViewById(R.id.name_tv)).setText(product.getSdkProduct().getName());
        final ListView tagLs = findViewById(R.id.tag_ls);
        tagLs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tagLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        // Each current tag is matched to an attribute row by uid. Only tags with a matching row
        // are shown checked, and OK returns only checked rows.
        List<SdkProductAttribute> current = product.getTags();
        if (current != null) {
            for (int i = 0; i < attributes.size(); i++) {
                for (SdkProductAttribute tag : current) {
                    if (tag.getUid() == attributes.get(i).getUid()) {
                        tagLs.setItemChecked(i, true);
                    }
                }
            }
        }

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen list keeps the order of the attribute list, not the order in which
                // rows were ticked. With nothing ticked, the product gets an empty tag list.
                List<SdkProductAttribute> chosen = new ArrayList<>();
                for (int i = 0; i < attributes.size(); i++) {
                    if (tagLs.isItemChecked(i)) {
                        chosen.add(attributes.get(i));
                    }
                }
                product.setTags(chosen);
                Intent data = new Intent();
                // The edited product goes back under the same key it came in with.
                data.putExtra("product", product);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
