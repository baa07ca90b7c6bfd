/*
 * Popup that lists label sizes or label templates as strings and returns the position the user
 * picks. onCreate reads three extras: target (1 for size, 2 for template, default 1),
 * templateList, and positionSelected (default 0). The ListView adapter reads templates and
 * selectedPosition directly from the activity and checks the row at selectedPosition. A tap
 * returns target and the tapped position with RESULT_OK; the close button returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.List;

/**
 * 弹窗，选择标签打印模板
 */
public class PopupLabelTemplateSelectActivity extends PopBaseActivity {

    @Bind(R.id.title_tv)
    TextView titleTv;

    @Bind(R.id.item_ls)
    ListView itemLs;

    private TemplateAdapter templateAdapter;

    private List<String> templates;

    /**
     * 目标：
     * 1：标签尺寸；
     * 2：标签模板
     */
    private int target;

    /**
     * Index into templates of the checked row. A starting value outside the list leaves no row
     * checked, because getView never sees a matching position.
     */
    private int selectedPosition;

    @OnClick({R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_label_print_template);
        ButterKnife.bind(this);

        // target is echoed back unchanged in the result and also picks the title. A value other
        // than 1 or 2 keeps the layout's own title.
        target = getIntent().getIntExtra("target", 1);
        templates = getIntent().getStringArrayListExtra("templateList");
        selectedPosition = getIntent().getIntExtra("positionSelected", 0);

        // 根据目标设置标题
        if (target == 1) {
            titleTv.setText(R.string.label_size);
        } else if (target == 2) {
            titleTv.setText(R.string.label_template);
        }


        templateAdapter = new TemplateAdapter();
        itemLs.setAdapter(templateAdapter);
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                templateAdapter.notifyDataSetChanged();

                Intent data = new Intent();
                data.putExtra("target", target);
                data.putExtra("positionSelected", selectedPosition);
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }

    class TemplateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public Object getItem(int position) {
            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A new row is inflated only when the ListView offers no recycled view.
                view = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            // The holder travels with the row as its tag. A freshly inflated row has no tag yet,
            // so a holder is created for it.
            TemplateViewHolder templateViewHolder = (TemplateViewHolder) view.getTag();
            if (templateViewHolder == null) {
                templateViewHolder = new TemplateViewHolder(view);
            }
            // The text is rebound only when the row last showed a different position. A new holder
            // starts at -1, which never equals a real position, so its first use always binds the
            // text and stores the holder as the tag.
            if (templateViewHolder.position != position) {
                templateViewHolder.bindPosition(position);
                view.setTag(templateViewHolder);
            }

            // The check state is set on every call, because selectedPosition can change while a
            // row's position stays the same.
            if (position == selectedPosition) {
                templateViewHolder.checkIv.setActivated(true);
            } else {
                templateViewHolder.checkIv.setActivated(false);
            }

            return view;
        }

        class TemplateViewHolder {
            int position = -1;

            TextView nameTv;

            ImageView checkIv;


            TemplateViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                checkIv = (ImageView) view.findViewById(R.id.check_iv);
            }

            /**
             * 显示指定位置的模板名称
             */
            void bindPosition(int pos) {
                String template = templates.get(pos);
                nameTv.setText(template);
                position = pos;
            }
        }
    }
}
