/*
 * Lets a cashier choose quantities to return from a past sale and records the return. onCreate
 * loads the sale's item rows and keeps two parallel lists of per-row refund quantities and
 * amounts. The ProductAdapter's minus, plus and quantity controls edit these lists, and
 * updateAmountAndQty redisplays the totals. Checkout validates the choice, and
 * showRefundConfirmDialog picks a route from the first payment's method code: online reversal,
 * open-payment reversal, payment terminal, cash, or direct recording. On success each route
 * reaches finishRefund, which may refresh the customer, then calls voidTwInvoice and finally
 * calcRefundAmount(false) to build and save the return ticket. Outside results come back through
 * bus subscribers and onActivityResult.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.android_phone_pos.AppBuildConfig;
import cn.valririo.www.android_phone_pos.activity.checkout.PayStarter;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import app.data.dao.CustomerPassProductDao;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.HttpExecutor;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.hardware.payment_equipment.PayResult;
import cn.valririo.www.hardware.payment_equipment.PaymentHandler;
import cn.valririo.www.hardware.payment_equipment.PaymentRefundRequest;
import app.einvoice.InvoiceHttpClient;
import app.einvoice.InvoiceUploader;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import app.customer.CustomerHelper;
import app.customer.RefundApi;
import cn.valririo.www.order.OnlinePayRequests;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.selling.SaleResultCallback;
import app.checkout.sale.SellingManager;
import cn.valririo.www.selling.TicketUtil;
import cn.valririo.www.service.log.LogService;
import app.util.DeviceUtil;
import app.util.ImageUrlUtils;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.PaymentNames;
import app.util.StringUtil;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TaiwanReplyResult;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class RefundProductActivity extends BaseActivity {
    /**
     * The view fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    TextView qtyTv;
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;
    ListView productLs;
    TextView amountTv;
    TextView checkoutBtn;
    LinearLayout carInfoLl;

    /**
     * ticketItems, refundQtys and refundAmounts are parallel by index: position i in each list
     * describes the same sale row.
     */
    private List<SdkTicketItem> ticketItems;
    private List<BigDecimal> refundQtys;
    private List<BigDecimal> refundAmounts;
    private TicketUtil ticketUtil;
    private SdkCustomer sdkCustomer;
    private Ticket ticket;
    /**
     * Set by finishRefund. When true, calcRefundAmount records the return against a new cash
     * payment with method code 1 instead of the sale's first payment.
     */
    private boolean cashRefund = false;
    private ProductAdapter productAdapter;
    /**
     * Row whose quantity picker is open. onActivityResult writes the picked quantity at this index
     * for request code 22. -1 means no row is selected.
     */
    public int selectedPosition = -1;
    private SdkTicket sdkTicket;
    /**
     * The sale's first payment decides the refund route in showRefundConfirmDialog and whether
     * calcRefundAmount scales the amount by ratio.
     */
    private SdkTicketPayment firstPayment;
    /**
     * Set only when the stored order's pay type is 2, and passed to the online refund calls;
     * otherwise it stays null.
     */
    private String webOrderNo = null;
    /**
     * Amount already refunded from this sale, read from the launching intent. It may be null; for
     * ratio refunds it is subtracted from the sale total.
     */
    private BigDecimal allRefundedAmount;
    /**
     * Filled from the terminal's PayResult in onActivityResult and attached to the return ticket
     * in calcRefundAmount.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayResults;

    /**
     * Shown while a pending return is committed. Its tag, tag + "waitPay", matches the
     * LoadingEvent posted by the commit callback.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_product);
        ButterKnife.bind(this);
        registerBus();

        // The intent must carry a Ticket under "ticket"; the following lines dereference it
        // directly.
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");
        allRefundedAmount = (BigDecimal) getIntent().getSerializableExtra("allRefundedAmount");
        ticketItems = TicketItemDao.getInstance().queryLastItemsByTicket(ticket.getSdkTicket().getUid());
        sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // The sale must have at least one payment, because get(0) throws on an empty list.
        firstPayment = ticket.getSdkTicketpayments().get(0);
        sdkTicket = ticket.getSdkTicket();

        titleTv.setText(R.string.return_goods);

        // Every row starts with a refund quantity and amount of zero, so nothing is returned until
        // the cashier raises a quantity.
        refundQtys = new ArrayList<>(ticketItems.size());
        refundAmounts = new ArrayList<>(ticketItems.size());
        for (int i = 0; i < ticketItems.size(); i++) {
            refundQtys.add(BigDecimal.ZERO);
            refundAmounts.add(BigDecimal.ZERO);
        }

        // finish() only schedules closing, so the remaining steps of onCreate still run for an
        // empty sale.
        if (ListUtils.isEmpty(ticketItems)) {
            showShortMessage(R.string.no_refund_products);
            finish();
        }

        // 2. 重置uid
        RamState.sessionData.externalOrderId = NumberUtils.generateUid();

        // 3. 重置order source
        ProductOrderAndItems orderAndItems = OrderDao.getInstance().queryByWebOrderNo(sdkTicket.getWebOrderNo());
        // When the sale is linked to a stored web order, the return ticket takes that order's
        // source.
        if (orderAndItems != null) {
            ticket.setOrderSource(orderAndItems.getOrderSource());
        }

        // 4. 取出订单号
        if (orderAndItems != null && orderAndItems.getPayType() == 2) {
            // Falls back to the order number when the web order number is missing.
            webOrderNo = orderAndItems.getWebOrderNo();
            if (webOrderNo == null) {
                webOrderNo = orderAndItems.getOrderNo();
            }
        }
    }

    /**
     * Sums refundQtys for the quantity label and takes the amount from calcRefundAmount(true). The
     * displayed amount therefore already includes proportional tax, service fee, rounding and any
     * ratio scaling. For example, refund quantities 1 and 2 on two rows show a quantity of 3.
     */
    private void updateAmountAndQty() {
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal qty;

        for (int i = 0; i < ticketItems.size(); i++) {
            qty = refundQtys.get(i);
            totalQty = totalQty.add(qty);
            // calcRefundAmount(true) computes the total over all rows. With no rows the loop never
            // runs and the amount shown is zero.
            totalAmount = calcRefundAmount(true);
        }

        amountTv.setText(getString(R.string.shopping_car_amount, AppConstants.currencySymbol + NumberUtils.format(totalAmount)));
        qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.format(totalQty)));
    }

    @Override
    protected boolean onFirstFocus() {
        // The adapter is attached only when the window first gains focus, after onCreate has
        // filled the lists it reads.
        productAdapter = new ProductAdapter();
        productLs.setAdapter(productAdapter);
        updateAmountAndQty();

        return super.onFirstFocus();
    }

    /**
     * If the sale's invoice was uploaded (flag 1), asks the invoice service to void it on a
     * background executor. It then shows the reply or the error on the UI thread and goes on to
     * calcRefundAmount(false). The return is recorded whether voiding succeeds or fails. With no
     * ticket extension, or no successful upload, the return is recorded at once.
     */
    private void voidTwInvoice() {
        TicketExt ticketExt = ticket.getTicketExt();
        if (ticketExt == null || ticketExt.getIsTwInvoiceUploadSuccess() != 1) {
            calcRefundAmount(false);
            return;
        }

        showLoadingWithLog("上傳作廢發票...");
        HttpExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InvoiceUploader.cancelInvoice(ticket, new InvoiceHttpClient.Callback() {
                    @Override
                    public void onSuccess(final Object result) {
                        // The callback may come off the UI thread, so dismissing the dialog and
                        // recording the return are posted back with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();

                                // The success result is cast to TaiwanReplyResult.Reply, and its
                                // message is shown to the cashier.
                                TaiwanReplyResult.Reply reply = (TaiwanReplyResult.Reply) result;
                                showMessage(reply.message);
                                calcRefundAmount(false);
                            }
                        });
                    }


                    @Override
                    public void onError(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // An exception without a message falls back to a fixed failure
                                // text.
                                if (TextUtils.isEmpty(e.getMessage())) {
                                    showMessage("作廢失敗");
                                } else {
                                    showMessage(e.getMessage());
                                }

                                calcRefundAmount(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Computes the refund amount from refundQtys. With amountOnly true it returns right after the
     * amount step. With false it also updates item refund status, builds the return ticket, saves
     * it, notifies the payment device and closes or waits for sync. The method is synchronized, so
     * a display call and a recording call cannot interleave.
     */
    private synchronized BigDecimal calcRefundAmount(boolean amountOnly) {
        // Holds clones of the chosen rows, scaled to the refund quantity. The source rows keep
        // their sale values apart from the hasRefund flag.
        List<SdkTicketItem> refundSdkTicketItemList = new ArrayList<>();
        SdkTicketItem item;
        BigDecimal qty;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        BigDecimal passProductAmount = BigDecimal.ZERO;
        SdkProduct sdkProduct;
        BigDecimal currentTotalAmount = BigDecimal.ZERO;
        for (int i = 0, ticketItemsSize = ticketItems.size(); i < ticketItemsSize; i++) {
            item = ticketItems.get(i);
            // currentTotalAmount sums the old total of every row, chosen or not. It is the
            // denominator for ratio refunds below.
            currentTotalAmount = currentTotalAmount.add(item.getOldTotalAmount());

            qty = refundQtys.get(i);

            // Rows with a null, zero or negative refund quantity are skipped.
            if (qty == null || qty.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            // This flag is set on the source item in both modes, because it runs before the
            // amountOnly return.
            item.setHasRefund(true);

            try {
                // The clone becomes the return line. If cloning fails, the row is logged and left
                // out of the amount.
                SdkTicketItem refundSdkTicketItem = (SdkTicketItem) item.clone();
                BigDecimal oldQty = item.getQuantity();
                BigDecimal oldAmount = item.getTotalAmount();
                BigDecimal oldProfit = item.getTotalProfit();
                BigDecimal taxFee = item.getTaxFee();
                BigDecimal serviceFee = item.getServiceFee();

                refundSdkTicketItem.setOldQty(oldQty);

                // A partial return scales amount, profit, tax and service fee by qty / oldQty, at
                // nine decimals with half-up rounding. Example: a row of 3 units for 30.00 with 2
                // returned gives 30.00 × 2 / 3 = 20.000000000. A full return keeps the row's
                // values unchanged.
                if (oldQty.compareTo(qty) != 0) {
                    refundSdkTicketItem.setQuantity(qty);
                    // 按比例退款
                    oldAmount = oldAmount.multiply(qty).divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                    oldProfit = oldProfit.multiply(qty).divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);

                    // Null or zero fees are kept as they are instead of being scaled.
                    if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                        taxFee = taxFee.multiply(qty).divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                    }
                    if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                        serviceFee = serviceFee.multiply(qty).divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                    }
                }

                refundSdkTicketItem.setTotalAmount(oldAmount);
                refundSdkTicketItem.setTotalProfit(oldProfit);
                refundSdkTicketItem.setTaxFee(taxFee);
                refundSdkTicketItem.setServiceFee(serviceFee);
                amount = amount.add(refundSdkTicketItem.getTotalAmount());
                profit = profit.add(refundSdkTicketItem.getTotalProfit());
                refundSdkTicketItemList.add(refundSdkTicketItem);

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

        }

        // This local sdkTicket hides the field of the same name; both are read from
        // ticket.getSdkTicket().
        SdkTicket sdkTicket = ticket.getSdkTicket();
        BigDecimal ticketAmount = sdkTicket.getTotalAmount();
        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        // The ticket's rounding is negated here. The refunded share is negated again when it is
        // set on ticketUtil.
        BigDecimal rounding = sdkTicket.getRounding().negate();
        BigDecimal refundTaxFee = BigDecimal.ZERO;
        BigDecimal refundServiceFee = BigDecimal.ZERO;
        BigDecimal refundRounding = BigDecimal.ZERO;
        BigDecimal customerRewardPoint = ticket.getCustomerRewardPoint();
        BigDecimal pointAmount = BigDecimal.ZERO;
        // ticketAmount becomes the goods-only total. Tax is removed only when prices exclude tax;
        // service fee and the negated rounding are removed whenever they are nonzero. Example:
        // total 110 with 10 excluded tax and no fee or rounding gives 100.
        if (!AppSettings.taxIncluded) {
            if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                ticketAmount = ticketAmount.subtract(taxFee);
            }
        }

        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
            ticketAmount = ticketAmount.subtract(serviceFee);
        }

        if (rounding != null && rounding.compareTo(BigDecimal.ZERO) != 0) {
            ticketAmount = ticketAmount.subtract(rounding);
        }

        // 抹零逻辑
        if (ticketAmount.compareTo(BigDecimal.ZERO) > 0) {

            // Tax and service fee are refunded as the sum of the scaled per-row values. Each is
            // summed only when the sale itself had a nonzero amount of that kind.
            if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                for (SdkTicketItem ti : refundSdkTicketItemList) {
                    refundTaxFee = refundTaxFee.add(ti.getTaxFee());
                }
            }

            if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                for (SdkTicketItem ti : refundSdkTicketItemList) {
                    refundServiceFee = refundServiceFee.add(ti.getServiceFee());
                }
            }

            BigDecimal serviceTax = RamState.userOption.getTaxFeeRate();
            BigDecimal serviceFeeTax = BigDecimal.ZERO;
            // Tax charged on the refunded service fee, at the store tax rate over
            // NumberUtils.rateBase. It is counted into the refunded tax.
            if (AppSettings.serviceFeeTaxable && refundServiceFee != null && refundServiceFee.compareTo(BigDecimal.ZERO) != 0 && serviceTax != null && serviceTax.compareTo(BigDecimal.ZERO) != 0) {
                serviceFeeTax = refundServiceFee.multiply(serviceTax).divide(NumberUtils.rateBase, 5, BigDecimal.ROUND_HALF_EVEN);
            }

            refundTaxFee = refundTaxFee.add(serviceFeeTax);

            // Rounding is refunded in proportion to the goods returned: rounding × amount /
            // ticketAmount, at five decimals. Example: rounding 0.30, amount 50 and ticketAmount
            // 100 give 0.15000. This branch runs only when ticketAmount is positive, which keeps
            // the divisor above zero.
            if (rounding != null && rounding.compareTo(BigDecimal.ZERO) != 0) {
                refundRounding = rounding.multiply(amount).divide(ticketAmount, 5, BigDecimal.ROUND_HALF_UP);
            }
        }

        Logger.debug("rounding = " + rounding + ",backRounding = " + refundRounding);

        // The refund total then adds back the refunded tax (only when prices exclude tax), the
        // refunded service fee and the rounding share.
        if (!AppSettings.taxIncluded) {
            if (refundTaxFee != null && refundTaxFee.compareTo(BigDecimal.ZERO) != 0) {
                amount = amount.add(refundTaxFee);
            }
        }

        if (refundServiceFee != null && refundServiceFee.compareTo(BigDecimal.ZERO) != 0) {
            amount = amount.add(refundServiceFee);
        }

        if (refundRounding != null && refundRounding.compareTo(BigDecimal.ZERO) != 0) {
            amount = amount.add(refundRounding);
        }

        // 部分支付方式按未退金额的比例计算退款金额
        if (OnlinePayRequests.isRatioRefundPay(firstPayment.getPayMethodCode()) || OnlinePayRequests.isMinAmountRefundPay(firstPayment.getPayMethodCode())) {
            // For ratio or minimum-amount pay methods, the amount is scaled by the unrefunded part
            // of the sale over the rows' original total, to two decimals. Example: amount 40, sale
            // total 100, 20 already refunded and currentTotalAmount 100 give 40 × 80 / 100 =
            // 32.00. A currentTotalAmount of zero makes the divide throw ArithmeticException.
            BigDecimal currentAmount = sdkTicket.getTotalAmount();
            if (allRefundedAmount != null) {
                currentAmount = currentAmount.subtract(allRefundedAmount);
            }

            amount = amount.multiply(currentAmount).divide(currentTotalAmount, 2, BigDecimal.ROUND_HALF_UP);

            // 单笔退款不能小于1分钱
            if (OnlinePayRequests.isMinAmountRefundPay(firstPayment.getPayMethodCode())) {
                // Minimum-amount methods never refund less than 0.01.
                if (amount.compareTo(new BigDecimal("0.01")) < 0) {
                    amount = new BigDecimal("0.01");
                }
            }
        }

        if (amountOnly) {
            return amount;
        }

        SdkTicketPayment payment;
        // A cash refund gets a new payment with method code 1 and the cash label. Otherwise the
        // payment at index 0 of the sale's payments is used, and it receives the refund amount.
        if (cashRefund) {
            payment = new SdkTicketPayment();
            payment.setPayMethod(getString(R.string.refund_product_cash));
            payment.setName(getString(R.string.refund_product_cash));
            payment.setPayMethodCode(1);
        } else {
            payment = ticket.getSdkTicketpayments().get(0);
        }

        payment.setAmount(amount);

        List<SdkTicketPayment> payments = new ArrayList<>();
        payments.add(payment);

        // limitTotal stays zero for the two pay method names checked here and equals the refund
        // amount for any other method. It is passed to TicketUtil.
        BigDecimal limitTotal = BigDecimal.ZERO;
        String payMethod = payment.getPayMethod();
        if (!payMethod.equals("次卡")
                && !payMethod.equals("赊账")
                ) {
            limitTotal = payment.getAmount();
        }

        // 处理产品数量等问题
        BigDecimal pointTotal = BigDecimal.ZERO;
        BigDecimal ctgAmount;
        HashMap<Long, BigDecimal> orderCtgAmount = new HashMap<>(10);
        // Each return line is marked as refunded and its status is written to the item table. For
        // a member sale, pass-product lines add to passProductAmount and get a cost record whose
        // use count is the returned quantity. Each line's amount is also totalled per category in
        // orderCtgAmount.
        for (SdkTicketItem ti : refundSdkTicketItemList) {
            ti.setHasRefund(true);

            TicketItemDao.getInstance().updateRefundStatus(ti);
            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
                List<String> discountTypes = ti.getDiscountTypes();
                if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                    passProductAmount = passProductAmount.add(ti.getTotalAmount());

                    String[] whereArgs = {ti.getSdkCustomerPassProductCost().getUid() + ""};
                    List<SyncCustomerPassProduct> customerPassProducts = customerPassProductDao.query("uid=?", whereArgs);
                    if (ListUtils.isNotEmpty(customerPassProducts)) {
                        SyncCustomerPassProduct customerPassProduct = customerPassProducts.get(0);
                        SdkCustomerPassProductCost sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
                        sdkCustomerPassProductCost.setUid(customerPassProduct.getUid());
                        // intValue drops any fraction, so a returned quantity of 1.5 counts as 1
                        // use.
                        sdkCustomerPassProductCost.setUseTime(ti.getQuantity().intValue());
                        Logger.debug("SdkCustomerPassProductCost = " + sdkCustomerPassProductCost.getUseTime());
                        ti.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                    }
                }

                sdkProduct = ti.getSdkProduct();

                // When the product's own categoryUid is null or 0, the category falls back to the
                // attached category's uid. A result of 0 means no category, and the line is left
                // out of orderCtgAmount.
                Long categoryUid = sdkProduct.getCategoryUid();
                if (categoryUid == null || categoryUid == 0) {
                    if (sdkProduct.getSdkCategory() == null) {
                        categoryUid = 0L;
                    } else {
                        categoryUid = sdkProduct.getSdkCategory().getUid();
                    }
                }

                if (categoryUid != null && categoryUid != 0) {
                    BigDecimal curCtgAmount = orderCtgAmount.get(categoryUid);
                    if (curCtgAmount == null) {
                        ctgAmount = ti.getTotalAmount();
                    } else {
                        ctgAmount = curCtgAmount.add(ti.getTotalAmount());
                    }

                    Logger.debug("XXXXXX categoryUid = " + categoryUid + ", ctgAmount = " + ctgAmount);
                    orderCtgAmount.put(categoryUid, ctgAmount);
                }
            }

            // When the sale earned reward points, only lines whose product isPoint is null or 1
            // count towards pointAmount.
            if (customerRewardPoint != null && customerRewardPoint.compareTo(BigDecimal.ZERO) > 0) {
                Integer isPoint = ti.getSdkProduct().getIsPoint();
                if (isPoint == null || isPoint == 1) {
                    pointAmount = pointAmount.add(ti.getTotalAmount());
                }
            }
        }

        // Points to take back = pointAmount × customerRewardPoint / pointTotal, where pointTotal
        // sums the point-earning rows of the whole sale at their sale values. Example: returning
        // 30 of 100 point-earning value on a sale that earned 50 points gives 15.
        if (pointAmount.compareTo(BigDecimal.ZERO) > 0) {
            for (SdkTicketItem ti : ticketItems) {
                Integer isPoint = ti.getSdkProduct().getIsPoint();
                if (isPoint == null || isPoint == 1) {
                    pointTotal = pointTotal.add(ti.getTotalAmount());
                }
            }

            customerRewardPoint = pointAmount.multiply(customerRewardPoint).divide(pointTotal, 9, BigDecimal.ROUND_HALF_UP);
        }

        // The pass-product value goes into shared sale state, not into TicketUtil.
        RamState.sessionData.saleData.additionalAmount = passProductAmount;
        // The return ticket is keyed by the externalOrderId reset in onCreate. It carries the
        // original sale's uid, tables, delivery type, mark number, guiders and remark.
        ticketUtil = new TicketUtil(RamState.sessionData.externalOrderId, limitTotal, payments);
        Logger.log("dev", "refundProductActivity ticketUtil === " + ticketUtil);
        ticketUtil.setRefund(true);
        ticketUtil.setMarkNO(ticket.getMarkNO());
        ticketUtil.setSaveTables(ticket.getSdkRestaurantTables());
        ticketUtil.setSdkTicketDeliveryType(ticket.getSdkTicket().getSdkTicketDeliveryType());
        ticketUtil.setSellTicketUid(ticket.getSdkTicket().getUid());
        ticketUtil.setTaxFee(refundTaxFee);
        ticketUtil.setServiceFee(refundServiceFee);
        ticketUtil.setCustomerRewardPoint(customerRewardPoint);
        // The refunded rounding is negated again, undoing the negation applied when the ticket's
        // rounding was read.
        if (refundRounding != null) {
            ticketUtil.setRounding(refundRounding.negate());
        }

        // For a member sale, customer info is attached with four zero amounts.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            ticketUtil.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        List<Product> saveProducts = new ArrayList<>();
        Product refundProduct;
        // Each return line becomes a Product with a fresh uid, so it does not reuse the sale
        // line's id.
        for (SdkTicketItem refundItem : refundSdkTicketItemList) {
            refundProduct = SellingManager.toProduct(refundItem);
            refundProduct.setUid(NumberUtils.generateUid());

            saveProducts.add(refundProduct);
        }

        ticketUtil.setProducts(saveProducts);
        LogService.getInstance().writeLog("RefundProductActivity saveProducts size =" + saveProducts.size());
        ticketUtil.setRefund(true);
        ticketUtil.setForceCreate(true);
        ticketUtil.setRemark(ticket.getRemark());
        ticketUtil.setSdkGuider(ticket.getSdkGuider());
        ticketUtil.setSaleGuiderList(ticket.getSaleGuiderList());
        ticketUtil.setStockFlowType(ticket.getStockFlowType());
        ticketUtil.setWarehouseUserId(ticket.getWarehouseUserId());
        ticketUtil.setThirdPartyPayments(thirdPartyPayResults);

        ticket.setCustomerPoint(null);

        ticketUtil.setOrderSource(ticket.getOrderSource());

        ticketUtil.setWebOrderNo(sdkTicket.getWebOrderNo());

        // The order is saved locally and sent to any payment device before the sync check. If the
        // order still needs syncing, a loading dialog waits and the commit callback posts a
        // LoadingEvent that onLoadingEvent acts on. Otherwise the screen closes at once with
        // RESULT_OK.
        ticketUtil.saveLocalOrder();
        sendToPaymentDevice(cashRefund, payments, ticket.getSdkTicket().getSn());
        if (ticketUtil.isPendingSync()) {
            loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.refunding));
            loadingDialog.show(this);
            ticketUtil.commitCustomerTickets(new SaleResultCallback() {
                @Override
                public void success() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadingDialog) {
                                // Posted on the bus with this screen's waitPay tag and status 1;
                                // the error callback posts status 2. Nothing is posted while
                                // loadingDialog is null.
                                LoadingEvent event = new LoadingEvent();
                                event.setTag(tag + "waitPay");
                                event.setStatus(1);
                                event.setMsg(getString(R.string.pay_success));

                                BusProvider.getInstance().post(event);
                            }
                        }
                    });
                }

                @Override
                public void error() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadingDialog) {
                                LoadingEvent event = new LoadingEvent();
                                event.setTag(tag + "waitPay");
                                event.setStatus(2);
                                event.setMsg(getString(R.string.pay_fail));

                                BusProvider.getInstance().post(event);
                            }
                        }
                    });
                }
            });
        } else {
            // With no pending sync, the shared sale customer is cleared and the screen closes
            // right after saving.
            RamState.sessionData.saleData.customer = null;
            setResult(RESULT_OK);
            finish();
        }

        return amount;
    }

    /**
     * Requests the member's full record under a per-screen tag. The answer arrives in
     * onHttpResponse, which replaces sdkCustomer and continues to voidTwInvoice.
     */
    private void queryCustomer(SdkCustomer customer) {
        showLoadingDefault();
        String searchTag = tag + "searchCustomers";
        //调用查询会员接口方法
        CustomerHelper.requestCustomerFullInfo(customer.getUid() + "", searchTag);
        // Registering the tag lets onHttpResponse accept the matching response.
        addTag(searchTag);
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        // Every ApiRespondData on the bus reaches this method, so responses whose tag this screen
        // did not register are ignored.
        if (!tags.contains(apiRespondData.getTag())) {
            return;
        }

        dismissLoading();

        if (apiRespondData.isSuccess()) {
            if (apiRespondData.getTag().equals(tag + "searchCustomers")) {
                // A null result clears the customer, and the return is then recorded without
                // member info.
                sdkCustomer = null;
                SdkCustomer fetchedCustomer = (SdkCustomer) apiRespondData.getResult();
                if (fetchedCustomer != null) {
                    sdkCustomer = fetchedCustomer;
                }

                voidTwInvoice();
            } else if (apiRespondData.getTag().contains("orderReverse") || apiRespondData.getTag().contains("generalPayReverse")) {
                // A successful online or open-payment reversal shows success and records the
                // return as a non-cash refund.
                showShortMessage(R.string.refund_success);
                finishRefund(false);
            }
        } else {
            // Failures without a network error show the server's message. Network errors show a
            // dialog while the screen is active, otherwise a short warning.
            if (apiRespondData.getVolleyError() == null) {
                showMessage(apiRespondData.getAllErrorMessage());
            } else {
                if (isActive) {
                    DialogHelper.newInstance().show(this);
                } else {
                    showShortMessage(R.string.net_error_warning);
                }
            }
        }
    }

    /**
     * Checkout handler. It requires at least one positive refund quantity and rejects sales paid
     * with a shopping card or with more than one prepaid card cost. It then resets cashRefund and
     * opens the confirmation.
     */
    public void onClick() {
        boolean allZeroRefundQty = true;
        for (BigDecimal qty : refundQtys) {
            if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                allZeroRefundQty = false;
                break;
            }
        }

        if (allZeroRefundQty) {
            showShortMessage(R.string.return_null_error);
            return;
        }

        if (ListUtils.isNotEmpty(ticket.getShoppingCardCostList())) {
            showShortMessage(R.string.can_no_support_shopping_card_refund);
            return;
        }

        List<PrepaidCardCost> prepaidCardCostList = ticket.getPrepaidCardCostList();
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 1) {
            showShortMessage(R.string.prepaidcard_refund_error);
            return;
        }

        cashRefund = false;
        showRefundConfirmDialog();
    }

    /**
     * Stores the chosen refund kind. Member sales first refresh the customer through
     * queryCustomer, whose successful response leads to voidTwInvoice; other sales go to
     * voidTwInvoice directly.
     */
    private void finishRefund(boolean cashRefund) {
        this.cashRefund = cashRefund;
        if (sdkCustomer == null || sdkCustomer.getUid() == 0) {
            voidTwInvoice();
        } else {
            queryCustomer(sdkCustomer);
        }
    }

    private void showRefundConfirmDialog() {
        // thisAmount is computed once and sent to the online or terminal refund. The amount
        // recorded later is recalculated from the same quantities.
        BigDecimal thisAmount = calcRefundAmount(true);

        Logger.log("dev", "====退货金额===" + NumberUtils.format(thisAmount));

        // payCode picks the route. The listed codes use RefundApi.refundByPayment. Open-payment
        // methods use refundByOrderSource. Code 3 (subject to the appName check) or a terminal
        // code uses the payment device when it is enabled. Every other code records the return
        // straight away as non-cash.
        final int payCode = firstPayment.getPayMethodCode();
        String payName = PaymentNames.describePayment(firstPayment);

        if (payCode == 11 || payCode == 13 || payCode == 15
                || payCode == -1100 || payCode == 14 || payCode == 17
                || payCode == 8) {
            // In each dialog, cancel means refunding in cash through finishRefund(true), and
            // confirm reverses the payment through the original method.
            ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(getString(R.string.refund_product_back_paymeth, payName));
            confirmDialog.setCancelText(getString(R.string.refund_product_by_cash));
            confirmDialog.setConfirmText(getString(R.string.refund_product_ok));

            confirmDialog.setActionListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onCancel2() {
                    finishRefund(true);
                }

                @Override
                public void onOpenSettings(Intent settingIntent) {
                    // 点击了「OK」按钮
                    String tagOnlinePayReverse = tag + "orderReverse";
                    // The reversal result arrives in onHttpResponse under the orderReverse tag,
                    // which then records the return.
                    RefundApi.refundByPayment(null, webOrderNo, sdkTicket.getUid(), firstPayment, thisAmount, tagOnlinePayReverse);
                    addTag(tagOnlinePayReverse);
                    showLoadingDefault();
                }

                @Override
                public void onQuit() {
                    // 按下back按钮
                }
            });

            confirmDialog.show(this);
        } else if (firstPayment.isGeneralOpenPay()) {
            // 开放支付类型退款
            ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(getString(R.string.refund_product_back_paymeth, payName));
            confirmDialog.setCancelText(getString(R.string.refund_product_by_cash));
            confirmDialog.setConfirmText(getString(R.string.refund_product_ok));

            confirmDialog.setActionListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onCancel2() {
                    finishRefund(true);
                }

                @Override
                public void onOpenSettings(Intent settingIntent) {
                    // 点击了「OK」按钮
                    String tagOnlinePayReverse = tag + "generalPayReverse";
                    // Open-payment reversals go by the order source number and pay code. Their
                    // result arrives in onHttpResponse under the generalPayReverse tag.
                    RefundApi.refundByOrderSource(sdkTicket.getLakalaOrderNo(), webOrderNo, sdkTicket.getUid(), payCode, thisAmount, tagOnlinePayReverse);
                    addTag(tagOnlinePayReverse);
                    showLoadingDefault();
                }

                @Override
                public void onQuit() {
                    // 按下back按钮
                }
            });

            confirmDialog.show(this);
        } else if ((payCode == 3 && !AppSettings.appName.equals("sunmi")) || RamState.terminalPayCodes.contains(payCode)) {
            if (AppBuildConfig.paymentDeviceEnabled) {
                ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(getString(R.string.refund_product_back_paymeth, payName));
                confirmDialog.setCancelText(getString(R.string.refund_product_cash));
                confirmDialog.setConfirmText(getString(R.string.refund_product_ok));

                confirmDialog.setActionListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onCancel2() {
                        finishRefund(true);
                    }

                    // Confirm starts the terminal refund for the sale's serial number.
                    // onActivityResult handles a PayResult under request code 16841.
                    @Override
                    public void onOpenSettings(Intent settingIntent) {
                        // 点击了「OK」按钮
                        PayStarter.startRefund(RefundProductActivity.this, ticket.getSdkTicket().getSn(), RamState.sessionData.externalOrderId, thisAmount, payCode);
                    }

                    @Override
                    public void onQuit() {
                        // 按下back按钮
                    }
                });

                confirmDialog.show(this);
            } else {
                // With payment devices disabled, the return is recorded without reversing the
                // payment.
                finishRefund(false);
            }
        } else {
            finishRefund(false);
        }
    }

    /**
     * Clears the shared sale customer and closes with RESULT_OK. The work is posted to the UI
     * thread, so the method can be called from any thread.
     */
    private void finishWithSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RamState.sessionData.saleData.customer = null;
                setResult(RESULT_OK);
                finish();

            }
        });
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Reacts only while the screen is active and only to its own waitPay tag. Callback code 1
        // saves and prints the return ticket, then closes with success; code 2 closes as
        // cancelled; other codes are ignored.
        if (!isActive) {
            return;
        }

        if (event.getTag().equals(tag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                ticketUtil.saveAndPrint();
                finishWithSuccess();
            } else if (event.getCallBackCode() == 2) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 22 is the quantity picker. The picked quantity is capped at the row's sold
        // quantity, and its amount is scaled as in updateRefundQty. Example: a row of 4 for 40.00
        // with 1 picked gives 10.000000000; picking 5 stores 4 and 40.00.
        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                // The range check ignores an unset (-1) or out-of-range selectedPosition.
                if (0 <= selectedPosition && selectedPosition < ticketItems.size()) {
                    SdkTicketItem sdkTicketItem = ticketItems.get(selectedPosition);
                    BigDecimal oldAmount = sdkTicketItem.getTotalAmount();
                    if (qty.compareTo(sdkTicketItem.getQuantity()) < 0) {
                        refundQtys.set(selectedPosition, qty);
                        BigDecimal refundAmount = oldAmount.multiply(qty).divide(sdkTicketItem.getQuantity(), 9, BigDecimal.ROUND_HALF_UP);
                        refundAmounts.set(selectedPosition, refundAmount);
                    } else {
                        refundQtys.set(selectedPosition, sdkTicketItem.getQuantity());
                        refundAmounts.set(selectedPosition, oldAmount);
                    }
                    productAdapter.notifyDataSetChanged();
                    updateAmountAndQty();
                }
            }
        } else if (requestCode == 16841) {
            // Request 16841 carries a PayResult. On success its third-party payment records are
            // kept for the return ticket and the return is recorded as non-cash. Otherwise the
            // result's error message is shown.
            PayResult payResult = (PayResult) data.getSerializableExtra("payResultData");
            if (resultCode == RESULT_OK) {
                thirdPartyPayResults = payResult.getThirdPartyPayments();
                showShortMessage(R.string.refund_success);
                finishRefund(false);
            } else {
                showMessage(payResult.getErrorMsg());
            }
        }
    }

    /**
     * 将退款数据发送给支付设备
     */
    private void sendToPaymentDevice(final boolean cashRefund, final List<SdkTicketPayment> payments, String sn) {
        // Does nothing when there are no payments.
        if (ListUtils.isEmpty(payments)) {
            return;
        }

        PaymentHandler paymentHandler = ManagerApp.paymentEquipmentManager.getPaymentHandler(ManagerApp.getInstance());
        // Only a single payment with method code 1 or 2 is forwarded, and only when third-party
        // payment records exist for the sale's serial number. The first record supplies payUid and
        // reserve1, and reserve2 carries the original sale's uid.
        if (paymentHandler != null && payments.size() == 1) {
            SdkTicketPayment ticketPayment = payments.get(0);
            int payCode = ticketPayment.getPayMethodCode();
            if (payCode == 1 || payCode == 2) {
                List<SdkThirdPartyPayment> sdkThirdPartyPayments = ThirdPartyPaymentDao.getInstance().query("sn=?", new String[]{sn});
                if (sdkThirdPartyPayments.size() > 0) {
                    PaymentRefundRequest req = new PaymentRefundRequest();
                    req.setPayType(payCode);
                    req.setAmount(ticketPayment.getAmount());
                    req.setPayUid(sdkThirdPartyPayments.get(0).getPayUid());
                    req.setPackageName(DeviceUtil.getPackageName());
                    req.setThirdPartyPayments(sdkThirdPartyPayments);
                    req.setReserve1(sdkThirdPartyPayments.get(0).getReserve1());
                    req.setReserve2(sdkTicket.getUid() + "");
                    req.setCashRefund(cashRefund);
                    paymentHandler.process(req, null);
                }
            }
        }
    }

    /**
     * Shows one row per sale item with minus, quantity and plus controls. All controls share one
     * listener, which reads the row and the action from view tags, edits refundQtys and
     * refundAmounts, and refreshes the totals.
     */
    class ProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Action codes stored under R.id.tag_type on each row's controls.
         */
        final int TYPE_SUBTRACT = -1;
        final int TYPE_QTY = 0;
        final int TYPE_ADD = 1;

        public ProductAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return ticketItems.size();
        }

        @Override
        public Object getItem(int position) {
            return ticketItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductAdapter.ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is passed in, and its holder is
            // kept in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_refund_product, parent, false);
            }

            holder = (ProductAdapter.ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ProductAdapter.ViewHolder(convertView);
            }

            // A holder is rebound only when it shows a different position, which skips image and
            // attribute work on plain refreshes. The refund quantity is set every time because it
            // changes without a rebind.
            if (holder.position != position) {
                holder.bindItem(position);
            }

            BigDecimal qty = refundQtys.get(position);
            holder.qtyEt.setText(NumberUtils.format(qty));

            convertView.setTag(holder);
            return convertView;
        }

        /**
         * 更新退货数量或退货金额
         *
         * @param item     退货商品数据
         * @param position 修改的商品位置
         * @param qty      退货数量
         */
        private void updateRefundQty(SdkTicketItem item, int position, BigDecimal qty) {
            BigDecimal oldAmount = item.getTotalAmount();
            // Quantities below the sold quantity get a proportional amount at nine decimals;
            // anything at or above it is capped to the full row. Example: sold 3 for 30.00 with
            // qty 1 gives 10.000000000; qty 3 stores 3 and 30.00.
            if (qty.compareTo(item.getQuantity()) < 0) {
                refundQtys.set(position, qty);
                BigDecimal refundAmount = oldAmount.multiply(qty).divide(item.getQuantity(), 9, BigDecimal.ROUND_HALF_UP);
                refundAmounts.set(position, refundAmount);
            } else {
                refundQtys.set(position, item.getQuantity());
                refundAmounts.set(position, oldAmount);
            }
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on views missing either tag are ignored.
                Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }
                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                SdkTicketItem ti = ticketItems.get(position);
                BigDecimal qty;

                // Tapping the quantity opens the picker for this row. onActivityResult handles
                // request code 22 and uses selectedPosition to find the row.
                if (type == TYPE_QTY) {
                    selectedPosition = position;

                    Intent popProductCheckIntent = new Intent(RefundProductActivity.this, PopProductCheckActivity.class);
                    popProductCheckIntent.putExtra("product", SellingManager.toProduct(ti));
                    popProductCheckIntent.putExtra("tag_from", "RefundProduct");
                    ActivityNavigator.startPopProductCheck(RefundProductActivity.this, popProductCheckIntent);
                    return;
                } else {
                    qty = refundQtys.get(position);
                    if (type == TYPE_SUBTRACT) {
                        // Minus acts only when at least 1 is selected, so the quantity never goes
                        // below zero; a value between 0 and 1 stays as it is.
                        if (qty.compareTo(BigDecimal.ONE) >= 0) {
                            qty = qty.subtract(BigDecimal.ONE);
                            updateRefundQty(ti, position, qty);
                        }
                    } else if (type == TYPE_ADD) {
                        // Plus acts only while qty is at most the sold quantity minus 1, so the
                        // result never exceeds the sold quantity. Example: with 3 sold, 2 becomes
                        // 3, and at 3 nothing happens.
                        if (qty.compareTo(ti.getQuantity().subtract(BigDecimal.ONE)) <= 0) {
                            qty = qty.add(BigDecimal.ONE);
                            updateRefundQty(ti, position, qty);
                        }
                    }
                }

                Logger.debug("ProduceAdapter position = " + position + ", qty = " + qty);

                // Redraws the rows and the totals after a change.
                notifyDataSetChanged();

                updateAmountAndQty();
            }
        };

        /**
         * Holds one row's views, bound from the row view. position is the row last bound and stays
         * -1 until bindItem runs.
         */
        class ViewHolder {
            NetworkImageView img;
            TextView nameTv;
            TextView priceTv;
            ImageView subtractIv;
            EditText qtyEt;
            ImageView addIv;
            LinearLayout qtyLl;
            TextView discountTv;
            TextView attrsTv;
            NonScrollListView groupProductLs;
            LinearLayout extLl;
            TextView qtyTv;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Finds cover images for the product's barcode. The last one with a non-empty path is
             * used, and its path is turned into a full path. The image view's tag remembers the
             * loaded path so the same URL is not reloaded. With no image, the view is cleared to
             * the default picture.
             */
            private void loadProductImage(SdkProduct sdkProduct) {
                String sql = "barcode=? AND isCover=?";
                String[] args = {sdkProduct.getBarcode(), "1"};
                List<SdkProductImage> productImages = ProductImageDao.getInstance().query(sql, args);
                SdkProductImage productImage = null;
                if (productImages.size() > 0) {
                    for (SdkProductImage image : productImages) {
                        if (image.getPath() != null && !image.getPath().equals("")) {
                            image.setPath(ImageUrlUtils.toFullPath(image.getPath()));
                            productImage = image;
                        }
                    }
                }

                // 图片地址未变时不重新加载
                String mImageUrl = (String) img.getTag();
                img.setDefaultImageResId(AndroidUtil.getDefaultImageRes());
                img.setErrorImageResId(AndroidUtil.getDefaultImageRes());
                if (StringUtil.isNullOrEmpty(productImage != null ? productImage.getPath() : null)) {
                    img.setImageUrl(null, ManagerApp.getImageLoader());
                    img.setTag(null);
                } else if (StringUtil.isNullOrEmpty(mImageUrl) || !mImageUrl.equals(productImage.getPath())) {
                    String url = ApiUrls.getStoreImageUrl() + productImage.getPath();
                    img.setImageUrl(url, ManagerApp.getImageLoader());
                    img.setTag(productImage.getPath());
                }
            }

            void bindItem(int position) {
                SdkTicketItem item = ticketItems.get(position);

                loadProductImage(item.getSdkProduct());

                nameTv.setText(item.getName());

                BigDecimal oldAmount = item.getTotalAmount();
                BigDecimal qty = item.getQuantity();

                BigDecimal price = null;
                if (qty.compareTo(BigDecimal.ZERO) != 0) {
                    // Unit price = total / quantity at nine decimals with rounding mode 4
                    // (ROUND_HALF_UP); for example, 30.00 / 3 gives 10. A zero quantity leaves
                    // price null.
                    price = oldAmount.divide(qty, 9, 4);
                }

                priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(price));

                // This label shows the sold quantity, while qtyEt shows the refund quantity set in
                // getView.
                qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.format(qty)));

                // Each control is tagged with its position and action so the shared listener can
                // tell them apart.
                subtractIv.setTag(R.id.tag_position, position);
                subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractIv.setOnClickListener(onClickListener);

                addIv.setTag(R.id.tag_position, position);
                addIv.setTag(R.id.tag_type, TYPE_ADD);
                addIv.setOnClickListener(onClickListener);

                qtyEt.setTag(R.id.tag_position, position);
                qtyEt.setTag(R.id.tag_type, TYPE_QTY);
                qtyEt.setOnClickListener(onClickListener);

                BigDecimal extra = BigDecimal.ZERO;
                String remarks = item.getRemarks();
                List<SdkProductAttribute> prodAttrs = item.getSdkProductAttributes();
                List<String> sns = item.getProductSns();

                // The attribute line is hidden when there are no remarks, no attributes and no
                // serial numbers.
                if (StringUtil.isNullOrEmpty(remarks) && !ListUtils.isNotEmpty(prodAttrs) && !ListUtils.isNotEmpty(sns)) {
                    attrsTv.setText("");
                    attrsTv.setVisibility(View.GONE);
                } else {
                    StringBuffer sb = new StringBuffer(20);
                    if (ListUtils.isNotEmpty(prodAttrs)) {
                        int prodAttrSize = prodAttrs.size();
                        for (int i = 0; i < prodAttrSize; i++) {
                            SdkProductAttribute attribute = prodAttrs.get(i);

                            // Each attribute value is parsed as a number and shown with its sign:
                            // positive as (+x), negative as (x), zero with no suffix. For example,
                            // an attribute with value 2 is shown as its name followed by (+2). A
                            // value that is not a number throws NumberFormatException.
                            BigDecimal attributeValue = new BigDecimal(attribute.getAttributeValue());
                            extra = extra.add(attributeValue);
                            String extraStr = "";
                            if (attributeValue.signum() == 1) {
                                extraStr = "(+" + NumberUtils.format(attributeValue) + ")";
                            } else if (attributeValue.signum() == -1) {
                                extraStr = "(" + NumberUtils.format(attributeValue) + ")";
                            }
                            sb.append(attribute.getAttributeName() + extraStr);
                            if (i != prodAttrSize - 1) {
                                sb.append(",");
                            }

                        }
                    }

                    // Remarks come before the attribute text. When serial numbers exist, the text
                    // becomes the remarks plus the first serial number, and the attributes are not
                    // shown.
                    String displayNameStr = StringUtil.isNullOrEmpty(remarks) ? "" : remarks + ", ";
                    displayNameStr += sb;

                    if (ListUtils.isNotEmpty(sns)) {
                        String snDisplayStr = "SN: " + sns.get(0);
                        snDisplayStr = StringUtil.isNullOrEmpty(remarks) ? snDisplayStr : remarks + ", " + snDisplayStr;
                        displayNameStr = snDisplayStr;
                    }

                    attrsTv.setText(displayNameStr);
                    attrsTv.setVisibility(View.VISIBLE);
                }

                // Recorded last so getView can skip rebinding this position.
                this.position = position;
            }
        }
    }
}
