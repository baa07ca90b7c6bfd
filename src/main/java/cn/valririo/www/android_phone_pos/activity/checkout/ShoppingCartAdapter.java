/*
 * Shows the cart rows held in RamState.sessionData.groupProducts, where a row is either a single
 * product or a product group. getView binds each row and tags its minus and plus icons with the
 * row position and a step direction. The one shared click listener reads those tags to change
 * quantities, delete rows or add groups, and makes every change through RamState.sessionData. The
 * adapter keeps the session list itself, so the rows stay tied to whatever sessionData holds.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.Logger;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This is the same list object as sessionData.groupProducts, so changes made through
     * sessionData appear on the next getCount or getView without reassignment.
     */
    private List<GroupProduct> productList;

    /**
     * One listener serves every row; all it knows comes from the tag_position and tag_type tags
     * set in getView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.tag_position);
            // A view that getView has not tagged is ignored.
            if (position == null) {
                return;
            }

            // -1 = subtract, 1 = add
            Integer type = (Integer) v.getTag(R.id.tag_type);
            if (type == null) {
                return;
            }

            GroupProduct groupProduct = productList.get(position);
            Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct != null) {
                SdkProduct sdkProduct = mainProduct.getSdkProduct();
                BigDecimal qty = mainProduct.getQty();

                if (type == -1) {
                    // Subtract works only when qty is at least 1; for example, 0.5 stays 0.5 and
                    // the row is written back unchanged, while 1 becomes 0 and the row is deleted
                    // below.
                    if (qty.compareTo(BigDecimal.ONE) >= 0) {
                        qty = qty.subtract(BigDecimal.ONE);
                    }
                } else if (type == 1) {
                    // Add uses the product's own quantity step and rejects it when the resulting
                    // quantity would reach the TEN_THOUSAND limit.
                    BigDecimal step = RamState.getQuantityStep(sdkProduct);
                    if (qty.add(step).compareTo(NumberUtils.TEN_THOUSAND) >= 0) {
                        ManagerApp.getInstance().showToastRes(R.string.sale_qty_too_large);
                        return;
                    }

                    // Stock is checked only for the added step, not for the whole new quantity.
                    if (!RamState.sessionData.hasEnoughStock(sdkProduct, step)) {
                        ManagerApp.getInstance().showToastRes(R.string.stock_not_enough);
                        return;
                    }

                    qty = qty.add(step);
                }

                // A quantity that falls to zero removes the row instead of storing a zero line.
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    mainProduct.setQty(qty);
                    RamState.sessionData.setProductAt(mainProduct, position);
                } else {
                    RamState.sessionData.deleteProductAt(position);
                }
            } else {
                if (type == -1) {
                    // Minus on a group row removes the whole group; it has no partial decrease.
                    RamState.sessionData.deleteGroup(position, true);
                } else if (type == 1) {
                    List<Product> groupProducts = groupProduct.getGroupProducts();
                    List<Product> addProducts = new ArrayList<>(groupProducts.size());
                    // Every copy gets this one id, so the new members form one new group batch,
                    // separate from the row that was clicked.
                    long groupBatchUid = NumberUtils.generateTimestampId();
                    for (Product member : groupProducts) {
                        // Deep copies keep the existing group's members unchanged while the new
                        // ones are adjusted.
                        Product memberCopy = member.deepCopy();

                        TicketItemPackage ticketItemPackage = memberCopy.getTicketItemPackage();
                        if (ticketItemPackage != null) {
                            BigDecimal packageQty = ticketItemPackage.getQty();
                            // A package count above 1 scales the copy down to one package; for
                            // example, qty 6 and amount 30 with package qty 3 become 2.000 and
                            // 10.000, using half-even rounding to 3 places.
                            if (packageQty.compareTo(BigDecimal.ONE) > 0) {
                                memberCopy.setQty(memberCopy.getQty().divide(packageQty, 3, BigDecimal.ROUND_HALF_EVEN));
                                memberCopy.setAmount(memberCopy.getAmount().divide(packageQty, 3, BigDecimal.ROUND_HALF_EVEN));

                                TicketItemPackage newTicketItemPackage = ticketItemPackage.deepCopy();
                                newTicketItemPackage.setQty(BigDecimal.ONE);
                                newTicketItemPackage.setPrice(ticketItemPackage.getSellPrice());
                                memberCopy.setTicketItemPackage(newTicketItemPackage);
                            }
                        }

                        // If any member is short on stock the method returns before
                        // addPluProducts, so none of the group is added.
                        if (!RamState.sessionData.hasEnoughStock(memberCopy.getSdkProduct(), memberCopy.getQty())) {
                            ManagerApp.getInstance().showToastRes(R.string.stock_not_enough);
                            return;
                        }

                        memberCopy.setGroupBatchUId(groupBatchUid);
                        addProducts.add(memberCopy);
                    }
                    // All members are added in one call, after every one of them has passed the
                    // stock check.
                    RamState.sessionData.addPluProducts(addProducts);
                }
            }
        }
    };

    public ShoppingCartAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        productList = RamState.sessionData.groupProducts;
    }

    @Override
    public int getCount() {
        return productList != null ? productList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The adapter does not expose row objects or ids; callers read sessionData directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupProduct groupProduct = productList.get(position);
        Logger.printChunked("SaleList3Adapter getView");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_shopping_car_list_item, parent, false);
        }

        // A recycled view already holds its ViewHolder2, so findViewById runs only when a row view
        // is first inflated.
        ViewHolder2 holder = (ViewHolder2) convertView.getTag();

        if (holder == null) {
            holder = new ViewHolder2(convertView);
        }

        convertView.setTag(holder);

        Product mainProduct = groupProduct.getMainProduct();
        if (mainProduct != null) {
            holder.nameText.setText(mainProduct.getSdkProduct().getName());
            holder.qtyEdit.setText(mainProduct.getQty() + "");
            holder.amountText.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(mainProduct.getAmount()));
        } else {
            String groupName = groupProduct.getGroupName();
            holder.nameText.setText(groupName);
            // Group rows always show quantity 1 and the group's original price, whatever their
            // members hold.
            holder.qtyEdit.setText(1 + "");
            BigDecimal amount = groupProduct.getGroupOriginalPrice();
            holder.amountText.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(amount));
        }

        // Tags are set again on every bind because a recycled view may last have shown another
        // position.
        holder.subtractView.setTag(R.id.tag_position, position);
        holder.subtractView.setTag(R.id.tag_type, -1);

        holder.addView.setTag(R.id.tag_position, position);
        holder.addView.setTag(R.id.tag_type, 1);

        holder.subtractView.setOnClickListener(clickListener);
        holder.addView.setOnClickListener(clickListener);

        return convertView;
    }

    class ViewHolder2 {
        TextView nameText;
        TextView amountText;
        ImageView subtractView;
        ImageView addView;
        EditText qtyEdit;

        public ViewHolder2(View convertView) {
            nameText = convertView.findViewById(R.id.name_tv);
            amountText = convertView.findViewById(R.id.amount_tv);
            subtractView = convertView.findViewById(R.id.subtract_iv);
            addView = convertView.findViewById(R.id.add_iv);
            qtyEdit = convertView.findViewById(R.id.qty_et);
        }
    }
}
