/*
 * Shows a subcategory list in a popup beside a tapped view, centered vertically on that view and
 * pushed back inside the screen where the status bar or navigation bar would cover it. An arrow is
 * moved so it keeps pointing at the view. Subclasses receive each pick through
 * onSubcategorySelected, together with the parent category's display name. The popup from the
 * latest showPopup call is kept in a field so the item click listener can dismiss it.
 */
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

import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

public abstract class WholesaleSubcategoryPopup {

    private PopupWindow subcategoryPopupWindow;

    public void showPopup(final Activity activity, View rootView, final SdkCategoryOption category,
                          final List<SdkCategoryOption> categoryList) {
        Logger.printChunked("showSubcategoryPop rootView = " + rootView);


        if (rootView == null) {
            return;
        }

        int[] rootViewXY = new int[2];
        rootView.getLocationOnScreen(rootViewXY);
        Logger.printChunked("rootViewXY = " + rootViewXY[0] + ", " + rootViewXY[1]);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowRootView = inflater.inflate(R.layout.pop_subcategory, (ViewGroup) rootView, false);
        // Measuring with zero, which means unspecified, specs gives the arrow a measured height
        // before layout, and the arrow position math below needs that height.
        popupWindowRootView.measure(0, 0);
        ImageView arrowIv = (ImageView) popupWindowRootView.findViewById(R.id.arrow_iv);
        ListView subCategoryLv = (ListView) popupWindowRootView.findViewById(R.id.subcategory_lv);
        subCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subcategoryPopupWindow.dismiss();

                // The e-shop display name is used first, and a blank one falls back to the
                // category's own name.
                String ctgName = category.geteShopDisplayName();
                if (StringUtil.isBlank(ctgName)) {
                    ctgName = category.getSdkCategory().getName();
                }
                SdkCategoryOption subCategory = categoryList.get(position);
                onSubcategorySelected(ctgName, subCategory);
            }
        });
        WholesaleSubCategoryAdapter adapter = new WholesaleSubCategoryAdapter(activity, categoryList);
        subCategoryLv.setAdapter(adapter);

        // At most six rows are shown, each the row dimension plus one pixel. For example, with a
        // 40 px row and 3 items this is 123, and adding 1.5 before truncation gives 124.
        double subcategoryHeight = 0;
        if (categoryList.size() > 6) {
            subcategoryHeight = (ViewUtil.getDimensionPixelSize(R.dimen.main_ctg_mini_height) + 1) * 6;
        } else {
            subcategoryHeight = (ViewUtil.getDimensionPixelSize(R.dimen.main_ctg_mini_height) + 1) * categoryList.size();
        }
        int popupWindowHeight = (int) (subcategoryHeight + 1.5);
        Logger.printChunked("popupWindowHeight = " + popupWindowHeight);

        // showAsDropDown places the popup below the anchor, so moving it up by half the anchor
        // plus half the popup centers both on the same line.
        int yOffset = -rootView.getHeight() / 2 - popupWindowHeight / 2;
        int viewMid = rootViewXY[1] + rootView.getHeight() / 2; // 可点击view根据屏幕的中线位置
        int y = viewMid - popupWindowHeight / 2; // pop实际位置
        int statusBarHeight = DeviceUtil.getStatusBarHeight(activity);
        // If the top would fall under the status bar, the popup is pushed down by exactly that
        // overlap, which is statusBarHeight minus y.
        if (y < statusBarHeight) {
            // 状态栏遮挡
            yOffset += popupWindowHeight / 2 - viewMid + statusBarHeight;
        }
        int navigationBarHeight = DeviceUtil.getNavigationBarHeight(activity);
        int screenHeight = DeviceUtil.getScreenSize(activity).y;

        int yMin = y;
        int yMax = viewMid + popupWindowHeight / 2;

        // 调整高亮标志的位置
        int arrowIvMeasuredHeight = arrowIv.getMeasuredHeight();
        int arrowTopMargin = popupWindowHeight / 2 - arrowIvMeasuredHeight / 2;
        int arrowMax = viewMid + arrowIvMeasuredHeight / 2;
        // When the popup is pushed down, the arrow moves up by the same amount so it stays level
        // with the view's middle.
        if (yMin < statusBarHeight) {
            arrowTopMargin = arrowTopMargin - (statusBarHeight - yMin);
        }
        // If the bottom passes the navigation bar, the popup moves up by the overflow and the
        // arrow moves down by the same amount. When an arrow centered on the view would itself
        // reach under the navigation bar, the arrow is moved to the popup's bottom instead.
        if (yMax > screenHeight - navigationBarHeight) {
            yOffset -= yMax - (screenHeight - navigationBarHeight);
            if (arrowMax > screenHeight - navigationBarHeight) {
                // 箭头被导航栏遮挡
                arrowTopMargin = arrowTopMargin + (popupWindowHeight / 2 - arrowIvMeasuredHeight / 2);
            } else {
                arrowTopMargin = arrowTopMargin + (popupWindowHeight / 2 - (screenHeight - navigationBarHeight - viewMid));
            }
            Logger.printChunked("arrowTopMargin = " + arrowTopMargin);
        }

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) arrowIv.getLayoutParams();
        layoutParams.topMargin = arrowTopMargin;
        arrowIv.setLayoutParams(layoutParams);

        subcategoryPopupWindow = new PopupWindow(popupWindowRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                popupWindowHeight);
        // A background together with outside touch lets a tap outside dismiss the popup, and focus
        // lets it receive key events such as back.
        subcategoryPopupWindow.setBackgroundDrawable(
                new ColorDrawable(ViewUtil.getColor2(R.color.transparent)));
        subcategoryPopupWindow.setOutsideTouchable(true);
        subcategoryPopupWindow.setFocusable(true);

        subcategoryPopupWindow.showAsDropDown(rootView, ViewUtil.getDimensionPixelSize(R.dimen.ctg_bar_width) - 20,
                yOffset);
    }

    protected abstract void onSubcategorySelected(String parentCtgName, SdkCategoryOption selectedCtg);
}
