/*
 * Lets the user pick one of three paper styles, held as the strings "1", "2" or "3", and returns
 * the choice to the caller. The starting style comes from the paperStyleSetting extra. Tapping a
 * row sets paperStyle, and updateCheckBoxes then checks only the matching box. Both the left icon
 * and the back key return the current style with RESULT_OK, so there is no cancel path.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

public final class WholesalePaperTypeSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must be set before initViews runs, as onCreate does. A switch on a null string throws
     * NullPointerException, so the extra is required.
     */
    private String paperStyle;

    /**
     * Returns the style under the same key it was read from.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("paperStyleSetting", paperStyle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        TextView titleTv = (TextView) findCachedView(R.id.titleTv);
        titleTv.setText(R.string.wholeSale_paper_pattern_select);

        ImageView rightIv = (ImageView)findCachedView(R.id.rightIv);
        rightIv.setVisibility(View.GONE);

        ImageView leftIv = (ImageView) findCachedView(R.id.leftIv);
        leftIv.setOnClickListener(this);

        LinearLayout uniformLl = (LinearLayout) findCachedView(R.id.uniform_ll);
        uniformLl.setOnClickListener(this);
        LinearLayout halveLl = (LinearLayout) findCachedView(R.id.halve_ll);
        halveLl.setOnClickListener(this);
        LinearLayout trisectionLl = (LinearLayout) findCachedView(R.id.trisection_ll);
        trisectionLl.setOnClickListener(this);

        updateCheckBoxes();
    }

    /**
     * Sets all three boxes on each call, so exactly one is checked. A value other than "1", "2" or
     * "3" matches no case and leaves the boxes as they are.
     */
    private void updateCheckBoxes() {
        String acuPaperStyle = this.paperStyle;
        switch (acuPaperStyle) {
            case "1":
                CheckBox uniformCb = (CheckBox)findCachedView(R.id.uniform_cb);
                uniformCb.setChecked(true);
                CheckBox halveCb = (CheckBox)findCachedView(R.id.halve_cb);
                halveCb.setChecked(false);
                CheckBox trisectionCb = (CheckBox)findCachedView(R.id.trisection_cb);
                trisectionCb.setChecked(false);
                break;
            case "2":
                uniformCb = (CheckBox)findCachedView(R.id.uniform_cb);
                uniformCb.setChecked(false);
                halveCb = (CheckBox)findCachedView(R.id.halve_cb);
                halveCb.setChecked(true);
                trisectionCb = (CheckBox)findCachedView(R.id.trisection_cb);
                trisectionCb.setChecked(false);
                break;
            case "3":
                uniformCb = (CheckBox)findCachedView(R.id.uniform_cb);
                uniformCb.setChecked(false);
                halveCb = (CheckBox)findCachedView(R.id.halve_cb);
                halveCb.setChecked(false);
                trisectionCb = (CheckBox)findCachedView(R.id.trisection_cb);
                trisectionCb.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Integer i = null;
        if (v != null) { i = v.getId(); }
        // For example, tapping the halve row sets "2" and checks only the halve box; leaving then
        // returns "2".
        if (i != null && i == R.id.leftIv) {
            finishWithResult();
        } else if (i != null && i == R.id.uniform_ll) {
            paperStyle = "1";
            updateCheckBoxes();
        } else if (i != null && i == R.id.halve_ll) {
            paperStyle = "2";
            updateCheckBoxes();
        } else if (i != null && i == R.id.trisection_ll) {
            paperStyle = "3";
            updateCheckBoxes();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wholesale_activity_paper_type_select);

        paperStyle = getIntent().getStringExtra("paperStyleSetting");

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key: it finishes with the current style and returns true instead of
        // passing the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Map from view id to view, created lazily by findCachedView.
     */
    private HashMap _$_findViewCache;

    // Looks up a view by id once and keeps it for later calls
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        // A null lookup is cached as null, so it is retried on the next call.
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
