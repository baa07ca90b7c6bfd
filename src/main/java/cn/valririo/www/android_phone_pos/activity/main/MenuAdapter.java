/*
 * Fills a grid menu from an array of labels and pads the count up to whole rows of three, so the
 * last row may end in blank cells. getView reuses or inflates a cell and hands it to a
 * ViewHolder2. Its bind picks the cell's icon by comparing the label with localized resource
 * strings, disables some entries according to app settings, and shows badge counts read from local
 * tables. isEnabled applies the same rules, so blank cells cannot be clicked and the order-goods
 * entry can be clicked only when its conditions hold.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.customer.VipValidity;
import cn.valririo.www.database.SyncDao;
import app.data.dao.OrderCache;
import app.log.Logger;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCashierAuth;

public class MenuAdapter extends BaseAdapter {
    /**
     * Cells per grid row; getCount rounds the item count up to a multiple of it.
     */
    private int columnCount = 3;
    /**
     * Labels shown in order; positions at or beyond its length are padding cells.
     */
    private String[] menuItems;
    private BaseActivity activity;

    public MenuAdapter(BaseActivity activity, String[] menuItems) {
        this.activity = activity;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        int len = menuItems.length;
        // Rounds up to a full row: with 7 items, 7 % 3 = 1, so 7 + (3 - 1) = 9 cells, the last two
        // blank; 6 items stay 6.
        return len % columnCount == 0 ? len : (len + (columnCount - len % columnCount));
    }

    @Override
    public Object getItem(int i) {
        // Only positions below menuItems.length have an entry here; padding positions lie outside
        // the array.
        return menuItems[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Padding cells and the order-goods entry can be disabled, so the list must ask isEnabled
        // for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Padding positions fall through to false, so blank cells take no clicks.
        if (position < menuItems.length) {
            String item = menuItems[position];
            if (item.equals(ViewUtil.getString2(R.string.menu_order_goods))) {
                // Same rule as in bind, where this cell is disabled only when all three are false:
                // invoicing, a valid VIP or the wholesale industry is each enough to make it
                // clickable.
                return AppSettings.invoiceEnabled || VipValidity.isVipValid() || RamState.isWholesaleIndustry();
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates a fresh cell only when there is no recycled view to reuse.
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_menu, parent, false);
        }

        // A recycled view may carry its holder in the tag, which saves the findViewById lookups.
        ViewHolder2 holder = (ViewHolder2) view.getTag();
        if (holder == null) {
            holder = new ViewHolder2(view);
        }

        // bind stores the position in the holder before the comparison below reads it.
        holder.bind(position);

        if (holder.position != position) {
            view.setTag(holder);
        }

        return view;
    }

    /**
     * Caches a cell's child views and writes one menu entry into them; position holds the last
     * bound index, and -1 before any bind.
     */
    class ViewHolder2 {
        RelativeLayout root;
        ImageView icon;
        TextView label;
        TextView countView;
        int position = -1;

        public ViewHolder2(View view) {
            // The adapter_menu layout must provide these four ids with these view types, or the
            // casts fail.
            root = (RelativeLayout) view.findViewById(R.id.root_rl);
            icon = (ImageView) view.findViewById(R.id.menu_iv);
            label = (TextView) view.findViewById(R.id.menu_tv);
            countView = (TextView) view.findViewById(R.id.cnt_tv);
        }

        void bind(int position) {
            this.position = position;

            // 实际菜单项：设置图标和名称；否则为补齐整行的空格子
            if (position < menuItems.length) {
                String menuItem = menuItems[position];
                // A recycled cell may have been disabled for an earlier entry, so each real entry
                // starts enabled and later checks can disable it again.
                root.setEnabled(true);

                // Each check below is a separate if, so the label is compared with every menu
                // string; a later match would overwrite an earlier icon.
                label.setText(menuItem);
                // 交班
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_handover))) {
                    icon.setImageResource(R.drawable.menu_handover);
                }
                // 钱箱
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_open_cash_box))) {
                    icon.setImageResource(R.drawable.menu_open_cashbox);
                }
                // 退货
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_back))) {
                    icon.setImageResource(R.drawable.menu_return_product);
                }
                // 增加会员
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_add_customer))) {
                    icon.setImageResource(R.drawable.menu_customer);
                }
                // 历史单据
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_ticket_history))) {
                    icon.setImageResource(R.drawable.menu_history_receipt);
                }
                // 新增商品
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_add))) {
                    icon.setImageResource(R.drawable.menu_add_product);
                    // Disables the cell's root view when adding products is turned off in
                    // settings.
                    if (!AppSettings.allowAddProduct) {
                        root.setEnabled(false);
                    }
                }
                // 批量盘点
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_check))) {
                    icon.setImageResource(R.drawable.menu_check);
                }
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_check_zero))) {
                    icon.setImageResource(R.drawable.menu_check_zero);
                }
                // 订货
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_request))) {
                    icon.setImageResource(R.drawable.menu_flow_request);
                }
                // 批量入库
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_flow_in))) {
                    icon.setImageResource(R.drawable.menu_flow_in);
                }
                // 出库
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_flow_out))) {
                    icon.setImageResource(R.drawable.menu_flow_out);
                }
                // 未确认的入库单
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_flow_sync))) {
                    icon.setImageResource(R.drawable.menu_flow_sync);
                    // Counts sync records whose confirmed column is 0; the number is shown as a
                    // badge and hidden when it is zero.
                    int unconfirmedStockInCount = SyncDao.getInstance().count("confirmed=?", new String[]{"0"});

                    countView.setText(String.valueOf(unconfirmedStockInCount));

                    if (unconfirmedStockInCount > 0) {
                        countView.setVisibility(View.VISIBLE);
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                }
                // 网络订单
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_web_order))) {
                    icon.setImageResource(R.drawable.menu_web_order);
                    // Counts cached orders whose state is neither 4 nor 3; the badge is shown only
                    // for a positive count.
                    int unconfirmedOrderCount = OrderCache.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
                    countView.setText(String.valueOf(unconfirmedOrderCount));

                    if (unconfirmedOrderCount > 0) {
                        countView.setVisibility(View.VISIBLE);
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                }
                // 消息中心
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_msg_center))) {
                    icon.setImageResource(R.drawable.menu_msg_center);

                    int msgUnreadCnt = 1;
                    Logger.printChunked("msgUnreadCnt = " + msgUnreadCnt);

                    countView.setText(String.valueOf(msgUnreadCnt));
                    countView.setVisibility(View.VISIBLE);
                }
                // 生产管理
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_produce))) {
                    icon.setImageResource(R.drawable.menu_produce);
                }
                // 报损
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_discard))) {
                    icon.setImageResource(R.drawable.menu_discard);
                }
                // 设置
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_setting))) {
                    icon.setImageResource(R.drawable.menu_setting);
                }
                // 提货
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_hang_get))) {
                    icon.setImageResource(R.drawable.menu_web_order);
                }
                // 上菜
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_serving))) {
                    icon.setImageResource(R.drawable.menu_produce);
                }
                // 标签打印
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_label_print))) {
                    icon.setImageResource(R.drawable.menu_label_print);
                }
                // 我要进货
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_order_goods))) {
                    icon.setImageResource(R.drawable.menu_flow_request);

                    // Disabled only when none of the three conditions holds, which matches
                    // isEnabled.
                    if (!AppSettings.invoiceEnabled && !VipValidity.isVipValid() && !RamState.isWholesaleIndustry()) {
                        root.setEnabled(false);
                    }
                }

                // Only the sync, web order and message center entries keep the badge set above;
                // every other entry hides it, so a recycled cell does not show a stale count.
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_flow_sync))
                        || menuItem.equals(ViewUtil.getString2(R.string.menu_web_order))
                        || menuItem.equals(ViewUtil.getString2(R.string.menu_msg_center))) {

                } else {
                    countView.setVisibility(View.GONE);
                }
                //营收管理
                if (menuItem.equals(ViewUtil.getString2(R.string.cash_income_expense))) {
                    icon.setImageResource(R.drawable.menu_cash_income_expense);
                }
                //批发订单
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_whole_sale_order))) {
                    // Runs after the hiding step above, so this entry sets its own badge: the same
                    // order count as the web order entry, shown only when the count is positive
                    // and the logged-in cashier holds the audit permission.
                    icon.setImageResource(R.drawable.menu_web_order);
                    int unconfirmedOrderCount = OrderCache.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
                    countView.setText(String.valueOf(unconfirmedOrderCount));

                    if (unconfirmedOrderCount > 0) {
                        countView.setVisibility(RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_AUDIT) ? View.VISIBLE : View.GONE);
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                }
                //库存查询
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_stock_search))) {
                    icon.setImageResource(R.drawable.menu_stock_search);
                }
                // 快捷修改商品
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_product_edit))) {
                    icon.setImageResource(R.drawable.menu_edit_product);
                    // Quick product editing is disabled unless order confirmation is enabled in
                    // settings.
                    if (!AppSettings.orderConfirmEnabled) {
                        root.setEnabled(false);
                    }
                }
                // 核销码
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_order_hexiao))) {
                    icon.setImageResource(R.drawable.menu_hexiao);
                }
                // 退出
                if (menuItem.equals(ViewUtil.getString2(R.string.menu_cashier_log_out))) {
                    icon.setImageResource(R.drawable.menu_handover);
                }
            } else {
                // Padding cell: empty label, the grid_px image and no badge.
                label.setText("");
                icon.setImageResource(R.drawable.grid_px);
                countView.setVisibility(View.GONE);
            }
        }
    }
}
