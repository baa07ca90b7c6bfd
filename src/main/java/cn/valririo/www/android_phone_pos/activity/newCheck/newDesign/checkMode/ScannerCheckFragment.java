/*
 * Shows the checked products of the current stock-taking plan and participant as a list backed by
 * a database cursor, and sends a tapped row's product to the host activity. The host must be a
 * CheckingModeActivity: its checkMode picks the query and the adapter mode. reloadList builds a
 * new cursor and adapter on every call. It runs on view creation and again each time the fragment
 * becomes visible. The fragment owns the current cursor, closing it when it is replaced and when
 * the view is destroyed.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckSimpleProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.mo.SdkProductCK;
import app.util.ListUtils;

import java.util.List;

public class ScannerCheckFragment extends BaseFragment {
    @Bind(R.id.checked_ls)
    ListView checkedLs;

    /**
     * Owned here. Replaced by reloadList, and closed in onDestroyView or when a newer cursor
     * replaces it.
     */
    private Cursor mCursor;
    private CheckSimpleProductCursorAdapter cursorAdapter;
    private ProductCheckDao checkProductDb = ProductCheckDao.getInstance();

    public static ScannerCheckFragment newInstance() {
        return new ScannerCheckFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_summary, container, false);
        ButterKnife.bind(this, rootView);

        checkedLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row id the adapter reports is used as the DAO's id column. Only the first
                // match is used, and no match means nothing happens.
                List<SdkProductCK> sdkProductCKs = checkProductDb.query("id=?", new String[]{id + ""});
                if (ListUtils.isNotEmpty(sdkProductCKs)) {
                    ((CheckingModeActivity) getActivity()).onProductSelected(sdkProductCKs.get(0).getSdkProduct(), true);
                }
            }
        });
        reloadList();
        return rootView;
    }

    public void reloadList() {
        // checkedLs is null before binding and after ButterKnife.unbind, so a visibility change
        // outside the view's lifetime does nothing.
        if (checkedLs != null) {
            Cursor oldCursor = mCursor;
            // Mode 1 uses queryModeCursor, and any other mode uses queryCursor. Both filter on the
            // static plan and participant uids, which must be set before this runs.
            if (((CheckingModeActivity) getActivity()).checkMode == 1) {
                mCursor = checkProductDb.queryModeCursor("planUid=? AND participantUid=?", new String[]{StockTakingPlanState.plan.getUid() + "", StockTakingPlanState.participant.getUid() + ""});
            } else {
                mCursor = checkProductDb.queryCursor("planUid=? AND participantUid=?", new String[]{StockTakingPlanState.plan.getUid() + "", StockTakingPlanState.participant.getUid() + ""});
            }

            cursorAdapter = new CheckSimpleProductCursorAdapter(getActivity(), mCursor, false);
            cursorAdapter.setCheckMode(((CheckingModeActivity) getActivity()).checkMode);
            cursorAdapter.setLayoutRes(R.layout.adapter_check_simple_product);
            checkedLs.setAdapter(cursorAdapter);
            // The old cursor is closed only after the list holds the new adapter, so the list
            // never reads a closed cursor.
            if (oldCursor != null && oldCursor != mCursor) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing mCursor stops a later reloadList from closing this cursor a second time.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads when the fragment becomes visible, for example when paged into view, and only if
        // its view exists.
        if (checkedLs != null && isVisibleToUser) {
            reloadList();
        }
    }
}
