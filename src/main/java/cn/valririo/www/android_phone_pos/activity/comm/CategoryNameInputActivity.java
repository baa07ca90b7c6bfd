/*
 * Shows a popup that takes a category name and asks the server to create the category under the
 * parent passed in as "parentUid". The name is trimmed and refused when it is empty or when a
 * local category already has exactly that name. Otherwise a single category map is posted, and a
 * loading indicator stays up until the reply arrives. Success ends the popup with RESULT_OK. An
 * error status or a failed request shows the server's messages and keeps the popup open for
 * another try.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.TableCategory;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * 新增分类：输入名称，在 "parentUid"（0 或空为顶级）下新建一个分类。
 * The category is sent to the server (batchAddCategory, one element); RESULT_OK tells the caller
 * it was added, and the local table follows with the next sync.
 */
public class CategoryNameInputActivity extends PopBaseActivity {

    private long parentUid;
    private EditText nameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_category_name_input);

        Object extra = getIntent().getSerializableExtra("parentUid");
        // Anything other than a Long, including a missing extra, makes the new category top level
        // with parent 0.
        parentUid = extra instanceof Long ? (Long) extra : 0L;
        nameEt = findViewById(R.id.name_et);

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCategory(nameEt.getText().toString().trim());
            }
        });
    }

    private void addCategory(String name) {
        if (TextUtils.isEmpty(name)) {
            showShortMessage(R.string.input_category_name);
            return;
        }
        // The duplicate check looks only at the local category table and matches the exact name.
        if (!TableCategory.getInstance().queryCategories("name=?", new String[]{name}).isEmpty()) {
            showShortMessage(getString(R.string.wholesale_category_exist, name));
            return;
        }

        Map<String, Object> category = new HashMap<>();
        // The uid for the new category is generated on the device and sent with it.
        category.put("categoryUid", NumberUtils.generateUid());
        category.put("categoryParentUid", parentUid);
        category.put("categoryName", name);
        category.put("enable", 1);
        category.put("categoryOrder", 0);
        // The endpoint takes a list, so the one category is wrapped in a list of one.
        List<Object> categories = new ArrayList<>(1);
        categories.add(category);

        // Copies the shared cached parameters into a new map so the extra keys are not added to
        // ApiUrls.CachedValues.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("productCategorys", categories);
        params.put("account", RamState.account.getAccount());

        showLoadingDefault();
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "/pos/v1/product/batchAddCategory");
        ApiClient.sendRequest(url, this, params, null, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                dismissLoading();
                // A reply can reach success and still carry status "error". In that case the
                // messages are shown and the popup stays open.
                if ("error".equalsIgnoreCase(respondData.getStatus())) {
                    showShortMessage(respondData.getAllErrorMessage());
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void error(ApiRespondData respondData) {
                dismissLoading();
                showShortMessage(respondData.getAllErrorMessage());
            }
        });
    }
}
