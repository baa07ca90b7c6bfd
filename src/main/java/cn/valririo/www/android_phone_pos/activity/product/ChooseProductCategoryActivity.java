/*
 * Lets the user walk down a category tree and pick one category, or all categories. The pick is
 * then either returned to the caller or first passed through a product screen chosen by the target
 * extra. path is a stack of the categories opened so far, and shown mirrors the rows of the
 * current list; showLevel rebuilds shown after each push or pop. A tap either pushes a category
 * that has children or calls choose, which remembers the option in chosen. handBack puts chosen
 * into the result, at once for any target other than 1 and 2, or later from onActivityResult.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 选择商品分类（request 21 / 10086）："target" 调用方用途（原样带回，缺省 0）。
 * The top-level categories are listed under an "all categories" row (uid -999); a category with
 * sub-categories opens them, a leaf (or the "whole category" row of an opened level) is chosen.
 * Target 1 (label printing) goes on to that category's products to label, target 2 (product edit)
 * to its products to edit; once that screen answers OK, or at once for target 0, RESULT_OK
 * carries the option under "category" and the "target". Back from a sub-level returns to its
 * parent level.
 */
public class ChooseProductCategoryActivity extends BaseActivity {

    public static final long ALL_CATEGORY_UID = -999L;

    /**
     * Parallel to the adapter's rows: position i of the list is shown.get(i).
     */
    private final List<SdkCategoryOption> shown = new ArrayList<>();
    /**
     * The opened categories, root first; an empty path means the top level is shown.
     */
    private final List<SdkCategoryOption> path = new ArrayList<>();
    private ListView ctgLs;
    private TextView titleTv;
    private int target;
    /**
     * Kept across the trip to the label-print or product-edit screen so that the result can still
     * carry it.
     */
    private SdkCategoryOption chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_product_category);

        target = getIntent().getIntExtra("target", 0);
        titleTv = findViewById(R.id.title_tv);
        ctgLs = findViewById(R.id.ctg_ls);
        ctgLs.setEmptyView(findViewById(R.id.empty_tv));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkCategoryOption option = shown.get(position);
                long uid = option.getSdkCategory().getUid();
                // At a sub-level, row 0 is the opened category itself, so tapping it chooses the
                // whole category instead of opening it again.
                boolean wholeLevel = !path.isEmpty() && position == 0;
                // Only a real category with at least one child is opened; the all-categories row
                // and leaves are chosen directly. For example, tapping a top-level category with
                // two children pushes it, and the list then shows that category followed by its
                // two children.
                if (uid != ALL_CATEGORY_UID && !wholeLevel
                    && !CategoryDao.getInstance().queryChildOptions(uid, false).isEmpty()) {
                    path.add(option);
                    showLevel();
                } else {
                    choose(option);
                }
            }
        });
        showLevel();
    }

    private void showLevel() {
        shown.clear();
        if (path.isEmpty()) {
            shown.add(allCategory());
            shown.addAll(CategoryDao.getInstance().getRootOptions());
            titleTv.setText(R.string.choose_category);
        } else {
            // The last entry of path is the level being shown; it is listed first as the
            // whole-category row.
            SdkCategoryOption parent = path.get(path.size() - 1);
            shown.add(parent);
            shown.addAll(CategoryDao.getInstance().queryChildOptions(parent.getSdkCategory().getUid(), false));
            titleTv.setText(parent.getSdkCategory().getName());
        }
        List<String> names = new ArrayList<>(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            String name = shown.get(i).getSdkCategory().getName();
            // Only row 0 of a sub-level gets the whole_category wording; the first row at the top
            // level keeps the plain all-categories name.
            names.add(!path.isEmpty() && i == 0 ? getString(R.string.whole_category, name) : name);
        }
        ctgLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private SdkCategoryOption allCategory() {
        SdkCategoryOption option = new SdkCategoryOption();
        // This row is built fresh on each top-level showLevel call, with -999 set as both the
        // category's uid and its categoryUid.
        option.setSdkCategory(new SdkCategory(ALL_CATEGORY_UID, getString(R.string.all_category)));
        option.setCategoryUid(ALL_CATEGORY_UID);
        option.seteShopDisplayName(getString(R.string.all_category));
        return option;
    }

    private void choose(SdkCategoryOption option) {
        chosen = option;
        // Targets 1 and 2 open another screen and wait for its answer; every other value returns
        // at once.
        if (target == 1) {
            ActivityNavigator.openLabelPrintProductByCategory(this, LabelPrintProductSelectActivity.FROM_CATEGORY, option);
        } else if (target == 2) {
            ActivityNavigator.openEditProductSelect(this, option);
        } else {
            handBack();
        }
    }

    private void handBack() {
        Intent data = new Intent();
        // chosen is set by choose before any product screen opens, so it is still there when
        // onActivityResult calls this.
        data.putExtra("category", chosen);
        data.putExtra("target", target);
        setResult(RESULT_OK, data);
        finish();
    }

    private void back() {
        // Back at the top level cancels; at a sub-level it pops one step, so leaving from two
        // levels deep takes three presses.
        if (path.isEmpty()) {
            finishWithCancel();
        } else {
            path.remove(path.size() - 1);
            showLevel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from request 161 or 182 returns the stored choice; any other result keeps
        // this screen open on the same level, so another category can be picked.
        if ((requestCode == 161 || requestCode == 182) && resultCode == RESULT_OK) {
            handBack();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same level-by-level rule as the back icon instead of
        // closing the screen at once.
        back();
    }
}
