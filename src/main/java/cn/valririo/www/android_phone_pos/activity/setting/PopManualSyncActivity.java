/*
 * Shows a dialog where the user picks which data groups to sync by hand: products, promotions and
 * users, plus an "all" box. The "all" box and the three group boxes are kept in step inside the
 * checked-change callback. On OK, the static list DatabaseHelper.registeredEntities is rebuilt
 * from the FirstApiSync class lists of each checked group, and the activity then closes with
 * RESULT_OK. Close and cancel finish without touching that list, and every view is fetched through
 * a lazy id-to-view cache.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.data.dao.DatabaseHelper;
import cn.valririo.www.http.FirstApiSync;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.refactor.library.SmoothCheckBox;

import java.util.HashMap;
import java.util.List;

/**
 * 手动同步资料
 */
public final class PopManualSyncActivity extends PopBaseActivity implements View.OnClickListener, SmoothCheckBox.OnCheckedChangeListener {
    /**
     * Maps a view id to the View found for it; it is created on the first lookup, not at
     * construction.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view for id i, or looks it up once with findViewById and stores it. A
     * lookup that finds nothing stores null, so that id is searched again on the next call. This
     * only works after setContentView in onCreate.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Sets the same listener on all four check boxes. Passing null detaches them, and passing this
     * reattaches them.
     */
    private final void setCheckedListeners(SmoothCheckBox.OnCheckedChangeListener listener) {
        ((SmoothCheckBox) findCachedViewById(R.id.all_select_cb)).setOnCheckedChangeListener(listener);
        ((SmoothCheckBox) findCachedViewById(R.id.product_cb)).setOnCheckedChangeListener(listener);
        ((SmoothCheckBox) findCachedViewById(R.id.promotion_cb)).setOnCheckedChangeListener(listener);
        ((SmoothCheckBox) findCachedViewById(R.id.user_cb)).setOnCheckedChangeListener(listener);
    }

    @Override
    public void onCheckedChanged(SmoothCheckBox smoothCheckBox, boolean checked) {
        // detach listeners so the programmatic changes below do not call back in here
        setCheckedListeners(null);
        // A null box yields a null id, which matches no branch, so the listeners are simply
        // reattached.
        Integer viewId = smoothCheckBox != null ? Integer.valueOf(smoothCheckBox.getId()) : null;
        // The "all" box pushes its new state onto the three group boxes. For example, checking it
        // sets product, promotion and user to checked, and unchecking it clears all three.
        if (viewId != null && viewId.intValue() == R.id.all_select_cb) {
            if (checked) {
                SmoothCheckBox box = (SmoothCheckBox) findCachedViewById(R.id.product_cb);
                box.setChecked(true);
                box = (SmoothCheckBox) findCachedViewById(R.id.promotion_cb);
                box.setChecked(true);
                box = (SmoothCheckBox) findCachedViewById(R.id.user_cb);
                box.setChecked(true);
            } else {
                SmoothCheckBox box = (SmoothCheckBox) findCachedViewById(R.id.product_cb);
                box.setChecked(false);
                box = (SmoothCheckBox) findCachedViewById(R.id.promotion_cb);
                box.setChecked(false);
                box = (SmoothCheckBox) findCachedViewById(R.id.user_cb);
                box.setChecked(false);
            }
        } else if (viewId != null && viewId.intValue() == R.id.product_cb) {
            // A group box can only turn "all" on when it is itself checked and the other two are
            // already checked.
            SmoothCheckBox allSelectCb = (SmoothCheckBox) findCachedViewById(R.id.all_select_cb);
            // For example, product checked with promotion checked but user unchecked leaves
            // allChecked false, so "all" is cleared.
            boolean allChecked = false;
            if (checked) {
                SmoothCheckBox otherCb = (SmoothCheckBox) findCachedViewById(R.id.promotion_cb);
                if (otherCb.isChecked()) {
                    otherCb = (SmoothCheckBox) findCachedViewById(R.id.user_cb);
                    allChecked = otherCb.isChecked();
                }
            }
            allSelectCb.setChecked(allChecked);
        } else if (viewId != null && viewId.intValue() == R.id.promotion_cb) {
            // Same rule as the product branch, with product and user as the other two boxes.
            SmoothCheckBox allSelectCb = (SmoothCheckBox) findCachedViewById(R.id.all_select_cb);
            boolean allChecked = false;
            if (checked) {
                SmoothCheckBox otherCb = (SmoothCheckBox) findCachedViewById(R.id.product_cb);
                if (otherCb.isChecked()) {
                    otherCb = (SmoothCheckBox) findCachedViewById(R.id.user_cb);
                    allChecked = otherCb.isChecked();
                }
            }
            allSelectCb.setChecked(allChecked);
        } else if (viewId != null && viewId.intValue() == R.id.user_cb) {
            // Same rule, with product and promotion as the other two boxes.
            SmoothCheckBox allSelectCb = (SmoothCheckBox) findCachedViewById(R.id.all_select_cb);
            boolean allChecked = false;
            if (checked) {
                SmoothCheckBox otherCb = (SmoothCheckBox) findCachedViewById(R.id.product_cb);
                if (otherCb.isChecked()) {
                    otherCb = (SmoothCheckBox) findCachedViewById(R.id.promotion_cb);
                    allChecked = otherCb.isChecked();
                }
            }
            allSelectCb.setChecked(allChecked);
        }
        // Reattachment must come last, after every programmatic setChecked. If it were skipped,
        // later user taps would no longer keep the boxes in step.
        setCheckedListeners(this);
    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id and falls through every branch. Row taps are forwarded to
        // the row's check box through performClick.
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        // Both the close icon and the cancel button leave without changing the entity list.
        if ((viewId != null && viewId.intValue() == R.id.close_ib) || (viewId != null && viewId.intValue() == R.id.cancel_btn)) {
            finishWithCancel();
        } else if (viewId != null && viewId.intValue() == R.id.ok_btn) {
            // The list is cleared before validation, so it only ever holds this dialog's choice.
            // It is also left empty when no box is checked and the toast is shown.
            DatabaseHelper.registeredEntities.clear();
            // The nested checks reach the warning only when product, promotion and user are all
            // unchecked. In that case the method returns and the dialog stays open.
            SmoothCheckBox smoothCheckBox = (SmoothCheckBox) findCachedViewById(R.id.product_cb);
            if (!smoothCheckBox.isChecked()) {
                smoothCheckBox = (SmoothCheckBox) findCachedViewById(R.id.promotion_cb);
                if (!smoothCheckBox.isChecked()) {
                    smoothCheckBox = (SmoothCheckBox) findCachedViewById(R.id.user_cb);
                    if (!smoothCheckBox.isChecked()) {
                        showToastText(getString(R.string.select_sync_data_warning));
                        return;
                    }
                }
            }
            // Each checked group appends its classes in a fixed order: product, then promotion,
            // then user.
            smoothCheckBox = (SmoothCheckBox) findCachedViewById(R.id.product_cb);
            if (smoothCheckBox.isChecked()) {
                List list = DatabaseHelper.registeredEntities;
                List classes = FirstApiSync.getProductClasses();
                list.addAll(classes);
            }
            smoothCheckBox = (SmoothCheckBox) findCachedViewById(R.id.promotion_cb);
            if (smoothCheckBox.isChecked()) {
                List list = DatabaseHelper.registeredEntities;
                List classes = FirstApiSync.getPromotionClasses();
                list.addAll(classes);
            }
            smoothCheckBox = (SmoothCheckBox) findCachedViewById(R.id.user_cb);
            if (smoothCheckBox.isChecked()) {
                List list = DatabaseHelper.registeredEntities;
                List classes = FirstApiSync.getUserClasses();
                list.addAll(classes);
            }
            // It is sent only after the list has been filled.
            setResult(RESULT_OK);
            // The dialog closes only after the list has been filled and the result set.
            finish();
        } else if (viewId != null && viewId.intValue() == R.id.all_select_ll) {
            ((SmoothCheckBox) findCachedViewById(R.id.all_select_cb)).performClick();
        } else if (viewId != null && viewId.intValue() == R.id.product_ll) {
            ((SmoothCheckBox) findCachedViewById(R.id.product_cb)).performClick();
        } else if (viewId != null && viewId.intValue() == R.id.promotion_ll) {
            ((SmoothCheckBox) findCachedViewById(R.id.promotion_cb)).performClick();
        } else if (viewId != null && viewId.intValue() == R.id.user_ll) {
            ((SmoothCheckBox) findCachedViewById(R.id.user_cb)).performClick();
        }
    }

    /**
     * Sets the layout, then registers click handling for the buttons and the rows. The checked
     * listeners come last.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findCachedViewById call, or the cache would return
        // null views.
        setContentView(R.layout.pop_manual_sync);
        ((ImageButton) findCachedViewById(R.id.close_ib)).setOnClickListener(this);
        ((Button) findCachedViewById(R.id.cancel_btn)).setOnClickListener(this);
        ((Button) findCachedViewById(R.id.ok_btn)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.all_select_ll)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.product_ll)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.promotion_ll)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.user_ll)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.content_ll)).setOnClickListener(this);
        // The content area also gets the click listener, but no branch in onClick matches it, so
        // taps there do nothing.
        setCheckedListeners(this);
    }
}
