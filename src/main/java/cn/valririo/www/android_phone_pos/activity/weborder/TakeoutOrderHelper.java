/*
 * Static helpers for takeout web orders, built on `WebOrderHelper`. They hand received orders to a
 * queue or sign them at once, sort fetched orders into new and changed lists by an action code
 * from `OrderCache`, and filter lists by order source and state. They also turn a source, state
 * set and time bound into a parameterized selection for `OrderCache.query`, and open the checkout
 * screen with an order's details as extras.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.text.TextUtils;

import app.common.util.ActivityNavigator;
import app.customer.WebOrderHelper;
import app.data.dao.OrderCache;
import app.log.Logger;
import app.cart.SettingsStore;
import app.util.ListUtils;
import app.takeout.verify.WebOrderExecutor;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TakeoutOrderHelper extends WebOrderHelper {
    public TakeoutOrderHelper() {
    }

    /**
     * Synchronized on the class, so two saves never run at once. The batch is copied, so the queue
     * or the signing call gets its own list, separate from the caller's; an empty list does
     * nothing.
     */
    public static synchronized void saveOrders(List<ProductOrderAndItems> orders) {
        if (ListUtils.isNotEmpty(orders)) {
            ArrayList copy = new ArrayList(orders.size());
            copy.addAll(orders);
            if (SettingsStore.isWebOrderQueueEnabled()) {
                WebOrderExecutor.getInstance().enqueue(copy);
            } else {
                WebOrderHelper.signOrdersReceived(copy);
            }
        }

    }

    /**
     * `newOrders` is always cleared, so it must not be null; `changedOrders` and `allNewOrders`
     * may be null. Codes from `OrderCache`: 1 means new, 0 means changed, and -1 means the order
     * is skipped. `allNewOrders` gets every new order, while `newOrders` gets only the new orders
     * that match the source and state filters. The returned flag is the one computed for the last
     * order in the list, and an empty list returns false.
     */
    public static boolean filterNetOrders(List<ProductOrderAndItems> orders, List<ProductOrderAndItems> newOrders, List<ProductOrderAndItems> changedOrders, List<ProductOrderAndItems> allNewOrders, OrderSource source, OrderState state) {
        newOrders.clear();
        if (ListUtils.isNotEmpty(changedOrders)) {
            changedOrders.clear();
        }

        if (ListUtils.isNotEmpty(orders)) {
            Iterator iterator = orders.iterator();
            boolean handled = false;

            while(true) {
                while(true) {
                    if (!iterator.hasNext()) {
                        return handled;
                    }

                    ProductOrderAndItems order = (ProductOrderAndItems)iterator.next();
                    int actionCode = OrderCache.getInstance().getActionCode(order);
                    Logger.log("chl", "net actionCode = " + actionCode);
                    if (actionCode == -1) {
                        handled = false;
                    } else {
                        handled = true;
                    }

                    if (handled) {
                        // This collection runs before the source and state filters below, so
                        // `allNewOrders` can hold orders that `newOrders` leaves out.
                        if (allNewOrders != null && actionCode == 1) {
                            allNewOrders.add(order);
                        }

                        if (actionCode == 1) {
                            String orderSource = order.getOrderSource();
                            int orderState = order.getState();
                            // The source test checks whether one string contains the other; a null
                            // filter or an order without a source passes.
                            if (source != null && orderSource != null && !orderSource.contains(source.getOrderSource())) {
                                Logger.log("chl", orderSource + " != " + source.getOrderSource());
                                continue;
                            }

                            // The log shows only the first allowed state, even when the filter
                            // holds several.
                            if (state != null && !state.getOrderState().contains(orderState)) {
                                Logger.log("chl", orderState + " != " + String.valueOf(state.getOrderState().get(0)));
                                continue;
                            }
                        }

                        if (actionCode == 1) {
                            // Inserting at 0 reverses the input order, so the last order fetched
                            // comes first; changed orders keep their input order.
                            newOrders.add(0, order);
                        } else if (actionCode == 0 && changedOrders != null) {
                            changedOrders.add(order);
                        }
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Applies the same source and state test as `filterNetOrders` to every order, with no action
     * codes, and fills `result` in reverse order after clearing it.
     */
    public static void filterOrders(List<ProductOrderAndItems> orders, List<ProductOrderAndItems> result, OrderSource source, OrderState state) {
        result.clear();
        if (ListUtils.isNotEmpty(orders)) {
            Iterator iterator = orders.iterator();

            while(iterator.hasNext()) {
                Productorder order = (ProductOrderAndItems)iterator.next();
                String orderSource = order.getOrderSource();
                int orderState = order.getState();
                if (source == null || orderSource == null || orderSource.contains(source.getOrderSource())) {
                    if (state == null || state.getOrderState().contains(orderState)) {
                        result.add(0, (ProductOrderAndItems)order);
                    } else {
                        Logger.log("chl", orderState + " != " + String.valueOf(state.getOrderState().get(0)));
                    }
                } else {
                    Logger.log("chl", orderSource + " != " + source.getOrderSource());
                }
            }
        }

    }

    /**
     * Builds a selection string with ? placeholders and a matching `args` array for
     * `OrderCache.query`. For states [1,2,3] with a source, the string is "(state=? OR state=? OR
     * state=?) AND orderSource like ?" and the args are ["1","2","3", the source's like pattern].
     */
    public static synchronized List<ProductOrderAndItems> queryOrders(OrderSource source, OrderState state, long datetime, boolean after, int limit) {
        StringBuilder builder = new StringBuilder();
        String[] args = null;
        if (source != null && state != null) {
            List states = state.getOrderState();
            int size = states.size();
            int argCount = size + 1;
            args = new String[argCount];
            int i;
            if (size == 1) {
                builder.append("state=? AND ");
                builder.append("orderSource like ?");
                args[0] = String.valueOf(states.get(0));
                args[1] = source.getOrderSourceByLikeSql();
            } else {
                // The state slots fill indices 0 to size-1 and the source pattern takes the last
                // index. The test `i == size - 1` must come before `i == argCount - 1` so the last
                // state closes the parenthesis.
                for(i = 0; i < argCount; ++i) {
                    if (i == 0) {
                        builder.append("(state=? OR ");
                    } else if (i == size - 1) {
                        builder.append("state=?) AND ");
                    } else if (i == argCount - 1) {
                        builder.append("orderSource like ?");
                    } else {
                        builder.append("state=? OR ");
                    }

                    if (i == argCount - 1) {
                        args[i] = source.getOrderSourceByLikeSql();
                    } else {
                        args[i] = String.valueOf(states.get(i));
                    }
                }
            }
        } else if (source != null && state == null) {
            args = new String[1];
            builder.append("orderSource like ?");
            args[0] = source.getOrderSourceByLikeSql();
        } else if (source == null && state != null) {
            List states = state.getOrderState();
            int size = states.size();
            args = new String[size];
            int i;
            if (size == 1) {
                builder.append("state=? ");
                args[0] = String.valueOf(states.get(0));
            } else {
                for(i = 0; i < size; ++i) {
                    if (i == 0) {
                        builder.append("(state=? OR ");
                    } else if (i == size - 1) {
                        builder.append("state=?)");
                    } else {
                        builder.append("state=? OR ");
                    }

                    args[i] = String.valueOf(states.get(i));
                }
            }
        }

        // The time bound is appended as a plain number, not a placeholder, so `args` stays the
        // same. A `datetime` of 0 or less adds no time bound; `after` picks > over <.
        if (datetime > 0L) {
            // With no source or state the time bound starts the string; for example, after=true
            // with 1000 gives "datetime > 1000". Otherwise it is joined with " AND ".
            if (TextUtils.isEmpty(builder)) {
                if (after) {
                    builder.append("datetime > ");
                    builder.append(datetime);
                } else {
                    builder.append("datetime < ");
                    builder.append(datetime);
                }
            } else if (after) {
                builder.append(" AND datetime > ");
                builder.append(datetime);
            } else {
                builder.append(" AND datetime < ");
                builder.append(datetime);
            }
        }

        Logger.log("chl", "searchKeywords == " + builder.toString());
        return OrderCache.getInstance().query(builder.toString(), args, limit);
    }

    /**
     * Reads the order's fields and sends them as extras to the checkout screen, opened through
     * `ActivityNavigator`. `sourceRemark` is the source label, two spaces and the comment; for
     * example, a label "X" with a null comment gives "X  ".
     */
    public static void openOrderDetail(BaseActivity activity, ProductOrderAndItems order) {
        String orderNo = order.getOrderNo();
        StringBuilder remarkBuilder = new StringBuilder();
        remarkBuilder.append(WebOrderHelper.getOrderSourceLabel(order.getOrderSource())).append("  ");
        String comment = order.getComment() == null ? "" : order.getComment();
        remarkBuilder.append(comment);
        String sourceRemark = remarkBuilder.toString();
        // The delivery type sent to checkout is resolved from the order source together with the
        // raw delivery type, not copied from the order alone.
        SdkTicketDeliveryType deliveryType = WebOrderHelper.resolveDeliveryType(order.getOrderSource(), order.getDeliveryType());
        String reservationTime = order.getReservationTimeStr();
        int stockFlowType = order.getStockFlowType();
        String warehouseUserName = order.getWarehouseUserName();
        long warehouseUserId = order.getWarehouseUserId();
        String orderSource = order.getOrderSource();
        Intent intent = new Intent();
        intent.putExtra("isFromTakeout", true);
        // A web order keeps its prices: the takeout list turns the recalculation off, so the
        // checkout neither waits for one nor picks a method through one.
        intent.putExtra("isSkipSync", true);
        intent.putExtra("isPriceLocked", true);
        intent.putExtra("webOrderNo", orderNo);
        intent.putExtra("sourceRemark", sourceRemark);
        intent.putExtra("webDeliveryType", deliveryType);
        intent.putExtra("webReservationTime", reservationTime);
        intent.putExtra("webReservationTime", reservationTime);
        intent.putExtra("stockFlowType", stockFlowType);
        intent.putExtra("warehouseUserName", warehouseUserName);
        intent.putExtra("warehouseUserId", warehouseUserId);
        intent.putExtra("orderSource", orderSource);
        intent.putExtra("shippingFee", order.getShippingFee());
        ActivityNavigator.checkoutWithIntent(activity, intent);
    }
}
