/*
 * Shows a popup list of subcategories next to an anchor view, with an arrow that points at the
 * anchor's vertical center. The show method sizes the popup to at most four rows and centers it on
 * the anchor. It then shifts the popup so it stays below the status bar and above the navigation
 * bar, and moves the arrow to match. A tapped row closes the popup and is passed to the subclass
 * through onSubcategorySelected, together with the parent's display name.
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

import cn.valririo.www.android_phone_pos.activity.main.SubCategoryAdapter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

public abstract class SubCategoryPopup {

    private PopupWindow popupWindow;

    public void show(final Activity activity, View rootView, final SdkCategoryOption parentOption, final List<SdkCategoryOption> options) {
        // A null anchor makes show return without showing anything.
        Logger.log("showSubcategoryPop rootView = " + rootView);
        if (rootView == null) {
            return;
        }

        int[] rootViewXY = new int[2];
        rootView.getLocationOnScreen(rootViewXY);
        Logger.log("rootViewXY = " + rootViewXY[0] + ", " + rootViewXY[1]);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.pop_subcategory, (ViewGroup) rootView, false);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final ImageView arrowIv = (ImageView) contentView.findViewById(R.id.arrow_iv);
        ListView subcategoryLv = (ListView) contentView.findViewById(R.id.subcategory_lv);
        subcategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent's eShop display name is reported, with a fallback to the category
                // name when it is null or empty.
                popupWindow.dismiss();

                String parentEShopName = parentOption.geteShopDisplayName();
                parentEShopName = StringUtil.isNullOrEmpty(parentEShopName) ? parentOption.getSdkCategory().getName() : parentEShopName;
                SdkCategoryOption categoryOption = options.get(position);
                onSubcategorySelected(parentEShopName, categoryOption);
            }
        });
        subcategoryLv.setAdapter(new SubCategoryAdapter(activity, options));

        // listview未来的height + listview divider 的总height
        int popupWindowHeight = 0;
        // Each row is the mini height plus a 1 px divider, capped at four rows. For example, a 60
        // px row with 6 options gives 61 × 4 = 244.
        if (options.size() > 4) {
            popupWindowHeight = (AndroidUtil.getDimenSize(R.dimen.main_ctg_mini_height) + 1) * 4;
        } else {
            popupWindowHeight = (AndroidUtil.getDimenSize(R.dimen.main_ctg_mini_height) + 1) * options.size();
        }
        // The compound assignment narrows back to int, so this adds 1, giving 245 in the example.
        popupWindowHeight += 1.5;
        Logger.log("popupWindowHeight = " + popupWindowHeight);
        // showAsDropDown places the popup top at the anchor's bottom plus offsetY. This offset
        // therefore puts the top at anchor center − popupHeight/2, which centers the popup on the
        // anchor. In the example, the top lands 122 px above the center.
        int offsetY = -rootView.getHeight() / 2 - popupWindowHeight / 2;
        int anchorViewCentY = rootViewXY[1] + rootView.getHeight() / 2;
        // 顶部需要预留的高度
        int topMargin = DeviceUtil.getStatusBarHeight(activity);
        // anchorViewCentY - popupWindowHeight / 2 => popup顶部的Y轴位置
        if (anchorViewCentY - popupWindowHeight / 2 < topMargin) {
            // If the top would rise above the status bar, the popup is pushed down by the
            // difference. For example, a status bar of 50 and an anchor center of 100 give 100 −
            // 122 = −22, so the popup moves down 72.
            offsetY += (popupWindowHeight / 2 - anchorViewCentY + topMargin);
        }
        int navMargin = DeviceUtil.getNavigationBarHeight(activity);
        int screenH = DeviceUtil.getScreenSize(activity).y;
        int arrowHeight = arrowIv.getMeasuredHeight();
        // By default the arrow sits at the popup's middle, which lines up with the anchor center.
        int arrowTopMargin = popupWindowHeight / 2 - arrowHeight / 2;
        if (anchorViewCentY - popupWindowHeight / 2 < topMargin) {
            // anchorViewCentY - popupWindowHeight / 2 => popup顶部的Y轴位置
            arrowTopMargin -= (topMargin - (anchorViewCentY - popupWindowHeight / 2));
        }
        // anchorViewCentY + popupWindowHeight / 2 = popup底部的Y轴位置
        if (anchorViewCentY + popupWindowHeight / 2 > screenH - navMargin) {
            // The popup is lifted so its bottom meets the top of the navigation bar, and the arrow
            // moves down to match.
            offsetY -= (anchorViewCentY + popupWindowHeight / 2 - (screenH - navMargin));
            if (anchorViewCentY + arrowHeight / 2 > screenH - navMargin) {
                // If the anchor center itself is past the limit, the arrow is pinned to the
                // popup's bottom, at popupHeight − arrowHeight.
                arrowTopMargin += popupWindowHeight / 2 - arrowHeight / 2;
            } else {
                // Otherwise this puts the arrow's center at anchorCentY: the popup top is limit −
                // popupHeight, plus arrowTop and arrowHeight/2, which comes to anchorCentY.
                arrowTopMargin += popupWindowHeight / 2 - (screenH - navMargin - anchorViewCentY);
            }
            Logger.log("arrowTopMargin = " + arrowTopMargin);
        }
        RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrowIv.getLayoutParams();
        arrowLp.topMargin = arrowTopMargin;
        arrowIv.setLayoutParams(arrowLp);

        int delt = 20;
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, popupWindowHeight);
        popupWindow.setBackgroundDrawable(new ColorDrawable(AndroidUtil.getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Horizontally, the popup starts the category-bar width minus 20 px to the right of the
        // anchor's left edge.
        popupWindow.showAsDropDown(rootView, AndroidUtil.getDimenSize(R.dimen.ctg_bar_width) - delt, offsetY);
    }

    protected abstract void onSubcategorySelected(String parentEShopName, SdkCategoryOption childOption);
}
