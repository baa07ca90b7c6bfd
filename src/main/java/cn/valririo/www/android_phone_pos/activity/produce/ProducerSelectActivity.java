/*
 * Lets the user pick one producer from those enabled in the local database. On first focus the
 * list is loaded and shown. A tap records the uid, returns the chosen SdkProducer in the
 * "producer" extra with RESULT_OK and closes the screen, and ProduceMainActivity reads that extra.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProducerDao;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkProducer;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProducerSelectActivity extends BaseActivity {
    AutofitTextView titleTv;
    ListView producerLv;

    private CommonAdapter adapter;
    List<SdkProducer> producers;

    /**
     * Uid of the tapped producer, starting at 0 in each new instance. It is compared with each
     * row's uid to decide which row gets the check mark.
     */
    private long selectedProducerUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producer_sekect);
        ButterKnife.bind(this);
        titleTv.setText(R.string.select_producer_hint);
    }

    @Override
    protected boolean onFirstFocus() {
        // Only enabled producers are listed, and tap positions index into this same list.
        producers = ProducerDao.getInstance().queryEnabled();
        adapter = new CommonAdapter<SdkProducer>(this.activityRef, producers, R.layout.adapter_producer) {
            @Override
            public void convert(ViewHolder viewHolder, SdkProducer item, int position) {
                bindProducerItem(viewHolder, item, position);
            }

            public void bindProducerItem(ViewHolder viewHolder, SdkProducer item, int position) {
                viewHolder.setText(R.id.producer_tv, item.getName() + " " + item.getNumber());
                // 标记已选中的生产员工
                if (item.getUid().longValue() == selectedProducerUid) {
                    // 1001 is passed through unchanged to setTextDrawable together with the blue
                    // check drawable.
                    viewHolder.setTextDrawable(R.id.producer_tv, R.drawable.cb_checked_blue, 1001);
                }
            }
        };

        producerLv.setAdapter(adapter);
        producerLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedProducerUid = producers.get(position).getUid();
                adapter.notifyDataSetChanged();

                // ProduceMainActivity reads this with getSerializableExtra and casts it back to
                // SdkProducer.
                setResult(RESULT_OK, new Intent().putExtra("producer", producers.get(position)));
                finish();
            }
        });

        return super.onFirstFocus();
    }
}
