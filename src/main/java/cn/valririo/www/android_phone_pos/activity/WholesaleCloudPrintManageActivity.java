/*
 * Shows the cloud printers returned by CloudPrinterDao as a vertical list, and opens the bind
 * screen either for one printer or with none. onCreate loads the list into cloudPrinters, then
 * attaches a CloudPrinterAdapter that reads that same list for every count and every row.
 * onActivityResult reloads the list after the bind screen returns OK and tells the adapter to
 * redraw. A row click and the title's right button both start the bind screen with request code
 * 2022, the only code the reload answers.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.dao.CloudPrinterDao;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.SdkCloudPrinter;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云打印机列表界面.
 */

public final class WholesaleCloudPrintManageActivity extends BaseActivity {
    /**
     * Views cached by id for findCachedViewById; the map is created on the first lookup.
     */
    private HashMap _$_findViewCache;
    private CloudPrinterAdapter cloudPrinterAdapter;
    /**
     * Assigned in onCreate and replaced in onActivityResult; the adapter always reads it through
     * the accessor below, so swapping the reference is enough once the adapter is notified.
     */
    private List<SdkCloudPrinter> cloudPrinters;

    /**
     * Accessor the inner adapter and view holder use to read cloudPrinters; throws
     * UninitializedPropertyAccessException rather than returning null if the list was never
     * assigned.
     */
    public static final List access$getCloudPrinters$p(final WholesaleCloudPrintManageActivity wholesaleCloudPrintManageActivity) {
        final List<SdkCloudPrinter> cloudPrinters = wholesaleCloudPrintManageActivity.cloudPrinters;
        if (cloudPrinters == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cloudPrinters");
            throw null;
        }
        return cloudPrinters;
    }

    /**
     * Returns the base class's activeInstance, which the adapter uses as the Context for inflating
     * rows and building intents.
     */
    public static final BaseActivity access$getActivity$p(final WholesaleCloudPrintManageActivity wholesaleCloudPrintManageActivity) {
        return wholesaleCloudPrintManageActivity.activeInstance;
    }

    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        // Only request 2022 with RESULT_OK (-1) reloads; a cancelled bind screen or any other
        // request leaves the list unchanged.
        if (n != 2022 || n2 != -1) {
            return;
        }
        // Repeats the query(null, null) call from onCreate and replaces the whole list rather than
        // patching it, so whatever the bind screen changed appears after the redraw.
        final ArrayList<SdkCloudPrinter> query = CloudPrinterDao.getInstance().query(null, null);
        Intrinsics.checkExpressionValueIsNotNull((Object) query, "TableCloudPrinter.getIns\u2026).searchDatas(null, null)");
        this.cloudPrinters = (List<SdkCloudPrinter>)query;
        final RecyclerView.Adapter cloudPrinterAdapter = this.cloudPrinterAdapter;
        if (cloudPrinterAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cloudPrinterAdapter");
            throw null;
        }
        // Needed because the adapter keeps no copy of its own; this redraws every row from the new
        // list.
        cloudPrinterAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_wholesale_cloud_print_manage);
        final TextView titleTv = (TextView)this.findCachedViewById(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull((Object)titleTv, "titleTv");
        titleTv.setText((CharSequence)this.getString(R.string.wholeSale_cloud_print_manage));
        // The list is loaded before the adapter is created and attached, so getItemCount never
        // finds cloudPrinters unassigned.
        final ArrayList<SdkCloudPrinter> query = CloudPrinterDao.getInstance().query(null, null);
        Intrinsics.checkExpressionValueIsNotNull((Object)query, "TableCloudPrinter.getIns\u2026).searchDatas(null, null)");
        this.cloudPrinters = (List<SdkCloudPrinter>)query;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        final RecyclerView printerRv = (RecyclerView)this.findCachedViewById(R.id.printerRv);
        Intrinsics.checkExpressionValueIsNotNull((Object)printerRv, "printerRv");
        printerRv.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        this.cloudPrinterAdapter = new CloudPrinterAdapter();
        final RecyclerView printerRv2 = (RecyclerView)this.findCachedViewById(R.id.printerRv);
        Intrinsics.checkExpressionValueIsNotNull((Object)printerRv2, "printerRv");
        final RecyclerView.Adapter cloudPrinterAdapter = this.cloudPrinterAdapter;
        if (cloudPrinterAdapter != null) {
            printerRv2.setAdapter(cloudPrinterAdapter);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("cloudPrinterAdapter");
        throw null;
    }

    @Override
    public void onTitleRightClick(final View view) {
        // Unlike a row click, this passes no printer extra, but it uses the same request code 2022
        // so the list reloads on an OK result.
        this.startActivityForResult(new Intent(this, WholesaleBindCloudPrinterActivity.class), 2022);
    }

    /**
     * Looks a view up once and serves later calls from the map. A null result is stored but reads
     * back as null, so it is looked up again on the next call. Results are only useful after
     * setContentView.
     */
    public View findCachedViewById(final int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View viewById;
        if ((viewById = (View)this._$_findViewCache.get(i)) == null) {
            viewById = this.findViewById(i);
            this._$_findViewCache.put(i, viewById);
        }
        return viewById;
    }

    /**
     * Holds no data itself: the count and every row come from the activity's current cloudPrinters
     * list.
     */
    public final class CloudPrinterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public int getItemCount() {
            return access$getCloudPrinters$p(WholesaleCloudPrintManageActivity.this).size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int n) {
            Intrinsics.checkParameterIsNotNull((Object)holder, "holder");
            // Only this adapter's ViewHolder type is bound; any other holder is left as it is.
            if (holder instanceof ViewHolder) {
                ((ViewHolder)holder).bindPrinter(n);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int n) {
            Intrinsics.checkParameterIsNotNull((Object)parent, "parent");
            final View view = LayoutInflater.from(access$getActivity$p(WholesaleCloudPrintManageActivity.this))
                    .inflate(R.layout.adapter_cloud_printer, parent, false);
            Intrinsics.checkExpressionValueIsNotNull((Object)view, "view");
            return new ViewHolder(view);
        }

        public final class ViewHolder extends RecyclerView.ViewHolder
        {
            public ViewHolder(final View view) {
                super(view);
            }

            public final void bindPrinter(final int n) {
                // Position n indexes the list as it stands at bind time, so it must stay within
                // the size getItemCount last reported.
                final SdkCloudPrinter sdkCloudPrinter = (SdkCloudPrinter)access$getCloudPrinters$p(WholesaleCloudPrintManageActivity.this).get(n);
                final View itemView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull((Object)itemView, "itemView");
                final TextView textView = (TextView)itemView.findViewById(R.id.nameTv);
                Intrinsics.checkExpressionValueIsNotNull((Object)textView, "itemView.nameTv");
                textView.setText((CharSequence)sdkCloudPrinter.getServerName());
                final View itemView2 = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull((Object)itemView2, "itemView");
                final TextView textView2 = (TextView)itemView2.findViewById(R.id.nameTv);
                Intrinsics.checkExpressionValueIsNotNull((Object)textView2, "itemView.nameTv");
                // Activated only when bindStatus is 1; any other value clears the flag, which
                // matters because a recycled holder still carries the state of the row it showed
                // before.
                textView2.setActivated(sdkCloudPrinter.getBindStatus() == 1);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        final Intent intent = new Intent(access$getActivity$p(WholesaleCloudPrintManageActivity.this),
                                WholesaleBindCloudPrinterActivity.class);
                        // The printer captured at bind time is sent as the "printer" extra, so the
                        // bind screen opens on that record.
                        intent.putExtra("printer", sdkCloudPrinter);
                        WholesaleCloudPrintManageActivity.this.startActivityForResult(intent, 2022);
                    }
                });
            }
        }
    }
}
