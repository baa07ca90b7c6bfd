/*
 * Builds a single-choice list from a fixed set of three delivery types and checks the one whose id
 * matches the type passed in. Every exit goes through answer, so taps, close and back all return
 * RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.vo.SdkTicketDeliveryType;

/**
 * 配送方式（结账，request 78）："deliveryType" 当前方式（可无）。The cashier's choices are send,
 * take away and eat in; tapping the checked one again clears it. The answer comes back under
 * "deliveryType" (null for none); close keeps the current one.
 */
public class PopDeliveryChooseActivity extends PopBaseActivity {

    /**
     * The order here is the row order, and row positions map into types by index.
     */
    private static final SdkTicketDeliveryTypeEnum[] CHOICES = {
        SdkTicketDeliveryTypeEnum.SEND, SdkTicketDeliveryTypeEnum.TAKE, SdkTicketDeliveryTypeEnum.CURRENT
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_delivery_choose);

        final SdkTicketDeliveryType current = (SdkTicketDeliveryType) getIntent().getSerializableExtra("deliveryType");
        final List<SdkTicketDeliveryType> types = new ArrayList<>(CHOICES.length);
        List<String> names = new ArrayList<>(CHOICES.length);
        int checked = -1;
        for (SdkTicketDeliveryTypeEnum choice : CHOICES) {
            SdkTicketDeliveryType type = choice.getSdkTicketDeliveryType();
            // Matching is by id. checked is set to types.size() before the add, which is the index
            // the type is about to take; for example, a current take-away type gives checked = 1.
            if (current != null && current.getId() == type.getId()) {
                checked = types.size();
            }
            types.add(type);
            names.add(type.getName());
        }
        // A final copy, so the listener can compare against the row that was checked on open.
        final int checkedPosition = checked;

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(current);
            }
        });
        ListView typeLs = findViewById(R.id.type_ls);
        typeLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        typeLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checkedPosition >= 0) {
            typeLs.setItemChecked(checkedPosition, true);
        }
        typeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The comparison is with the row checked on open, not with the live list state.
                // Example: opened with take away checked (row 1), tapping row 1 returns null and
                // tapping row 0 returns send.
                answer(position == checkedPosition ? null : types.get(position));
            }
        });
    }

    /**
     * The type is put even when it is null, so callers find the key with no value, meaning none.
     */
    private void answer(SdkTicketDeliveryType type) {
        Intent data = new Intent();
        data.putExtra("deliveryType", type);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns the original type, read again from the intent, just as close does.
        answer((SdkTicketDeliveryType) getIntent().getSerializableExtra("deliveryType"));
    }
}
