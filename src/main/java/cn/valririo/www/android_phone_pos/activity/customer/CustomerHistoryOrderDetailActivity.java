package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.common.util.ActivityNavigator;
import app.data.dao.TicketRepository;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCustomer;

/**
 * 会员消费记录的单据详情："customer"，"sn" 单号，"ticketUserId" 开单门店。
 * A ticket kept on this device (same sn) opens in the history order detail; a ticket of another
 * store or one no longer kept shows its number and customer with a notice.
 */
public class CustomerHistoryOrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_history_order_detail);

        SdkCustomer customer = (SdkCustomer) getIntent().getSerializableExtra("customer");
        String sn = getIntent().getStringExtra("sn");

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.sn_tv)).setText(sn);
        if (customer != null) {
            ((TextView) findViewById(R.id.customer_tv)).setText(customer.getName());
        }

        if (sn != null) {
            List<Ticket> tickets = TicketRepository.getInstance().queryTickets("sn=?", new String[]{sn});
            if (!tickets.isEmpty()) {
                ActivityNavigator.openHistoryOrderDetail(this, tickets.get(0).getSdkTicket().getUid());
                finish();
                return;
            }
        }
        ((TextView) findViewById(R.id.notice_tv)).setText(R.string.ticket_not_on_device);
    }
}
