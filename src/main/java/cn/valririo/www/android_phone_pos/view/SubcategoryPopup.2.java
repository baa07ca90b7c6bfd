package cn.valririo.www.android_phone_pos.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

/**
 * 二级分类弹出窗口<br>
 * <p>
 * 描述:<br>
 * 用于显示二级分类
 */
public abstract class SubcategoryPopup {
    /**
     * Set in show before any click can happen, because the item listener dismisses through this
     * field.
     */
    private PopupWindow popupWindow;

    public void show(final Activity activity, View rootView, final SdkCategoryOption rootOption, final
    List<SdkCategoryOption> subcategories) {

        Logger.log("showSubcategoryPop rootView = " + rootView);
        if (rootView == null) {
            return;
        }
        int[] xy = new int[2];
        rootView.getLocationOnScreen(xy);
        Logger.log("rootViewXY = " + xy[0] + ", " + xy[1]);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.pop_subcategory, (ViewGroup) rootView, false);
        // Measuring with unspecified specs gives the arrow a measured height before the popup is
        // laid out.
        contentView.measure(0, 0);

        ImageView arrowIv = (ImageView) contentView.findViewById(R.id.arrow_iv);

        ListView subcategoryLv = (ListView) contentView.findViewById(R.id.subcategory_lv);
        subcategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                // Uses the shop display name, or the category's own name when that is empty.
                String rootCtgName = rootOption.geteShopDisplayName();
                if (StringUtils.isNullOrEmpty(rootCtgName)) {
                    rootCtgName = rootOption.getSdkCategory().getName();
                }
                SdkCategoryOption subcategory = subcategories.get(i);
                onSubcategorySelected(rootCtgName, subcategory);
            }
        });
        WholesaleSubCategoryAdapter adapter = new WholesaleSubCategoryAdapter(activity, subcategories);
        subcategoryLv.setAdapter(adapter);

        // Each row takes the mini height plus 1 px, with 1.5 added overall. At most 6 rows are
        // sized, and longer lists scroll. With a 40 px height and 3 rows: 41*3+1.5, truncated to
        // 124.
        int popupWindowHeight = (int) ((AndroidUtil.getDimen(R.dimen.main_ctg_mini_height) + 1.0) * subcategories.size() + 1.5);
        if (subcategories.size() > 6) {
            popupWindowHeight = (int) ((AndroidUtil.getDimen(R.dimen.main_ctg_mini_height) + 1.0) * 6 + 1.5);
        }
        Logger.log("popupWindowHeight = " + popupWindowHeight);
        // The drop-down opens below the anchor. Shifting up by half the anchor and then half the
        // popup lines up their centres.
        int x = -rootView.getHeight() / 2;
        int y = x - popupWindowHeight / 2;
        int rootViewCenterY = xy[1] + rootView.getHeight() / 2;
        // 上边界
        int topOffset = ClickGuard.getStatusBarHeight(activity);
        // If the popup would start above the status bar, it is pushed down by the overshoot.
        if (rootViewCenterY - popupWindowHeight / 2 < topOffset) {
            y += (popupWindowHeight / 2 - rootViewCenterY + topOffset);
        }

        // The bottom limit leaves out the navigation bar.
        int screenHeight = ClickGuard.getScreenSize(activity).y - ClickGuard.getNavigationBarHeight(activity);

        int arrowDefaultTop = popupWindowHeight / 2 - arrowIv.getMeasuredHeight() / 2;
        int arrowTopMargin = arrowDefaultTop;
        if (rootViewCenterY - popupWindowHeight / 2 < topOffset) {
            // When the popup is pushed down, the arrow moves up by the same amount so it still
            // points at the anchor centre.
            arrowTopMargin = arrowDefaultTop - (topOffset - (rootViewCenterY - popupWindowHeight / 2));
        }
        if (rootViewCenterY + popupWindowHeight / 2 > screenHeight) {
            y -= (rootViewCenterY + popupWindowHeight / 2 - screenHeight);
            if (rootViewCenterY + arrowIv.getMeasuredHeight() / 2 > screenHeight) {
                // Twice arrowDefaultTop is the popup height minus the arrow height, so this puts
                // the arrow at the popup's bottom edge.
                arrowTopMargin += arrowDefaultTop;
            } else {
                // This adds the same amount the popup was moved up, keeping the arrow on the
                // anchor centre.
                arrowTopMargin += popupWindowHeight / 2 - (screenHeight - rootViewCenterY);
            }
            Logger.log("arrowTopMargin = " + arrowTopMargin);
        }

        RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrowIv.getLayoutParams();
        arrowLp.topMargin = arrowTopMargin;
        arrowIv.setLayoutParams(arrowLp);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, popupWindowHeight);
        ColorDrawable dw = new ColorDrawable(AndroidUtil.getColor(R.color.transparent));
        // A background drawable is what lets outside touches dismiss the popup.
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(rootView, AndroidUtil.getDimen(R.dimen.ctg_bar_width) - 20, y);
    }

    /**
     * 当二级分类被选择时触发
     *
     * @param rootCtgName 一级分类名
     * @param subcategory 二级分类
     */
    protected abstract void onSubcategorySelected(String rootCtgName, SdkCategoryOption subcategory);
}
