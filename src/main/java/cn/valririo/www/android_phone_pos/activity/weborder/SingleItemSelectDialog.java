/*
 * Shows a dialog where the user picks one row from a list of name-and-icon items, then reports the
 * chosen index or a cancel to the listener inherited from the base fragment. `newInstance` packs
 * the title, button text, list and preselected index into the fragment arguments. `onCreateDialog`
 * reads those arguments, builds the view and wires the close and confirm buttons. The field
 * `selectedPosition` is shared by three parts: the adapter reads it to highlight a row, a row tap
 * rewrites it, and confirm reads it to build the result `Intent`.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SingleItemSelectBean;

import java.util.ArrayList;

public class SingleItemSelectDialog extends BaseDialogFragment {
    /**
     * Index into the item list of the highlighted row, or -1 when nothing is picked; confirm
     * refuses to finish while it is -1.
     */
    private int selectedPosition;

    public SingleItemSelectDialog() {
    }

    /**
     * Everything goes into the arguments `Bundle` rather than fields, so the fragment can rebuild
     * itself from them; a `defaultPosition` of -1 starts with no row selected.
     */
    public static SingleItemSelectDialog newInstance(String title, String btnText, ArrayList<SingleItemSelectBean> values, int defaultPosition) {
        SingleItemSelectDialog dialog = new SingleItemSelectDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("btnText", btnText);
        args.putSerializable("values", values);
        args.putInt("defaultPosition", defaultPosition);
        dialog.setArguments(args);
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Clears the window's vertical offset so the dialog sits at the default position its
        // gravity gives it.
        attributes.y = 0;
        window.setAttributes(attributes);
        String title = this.getArguments().getString("title");
        String btnText = this.getArguments().getString("btnText");
        ArrayList values = (ArrayList)this.getArguments().getSerializable("values");
        // A missing key falls back to -1, the same "nothing selected" state the confirm button
        // checks for.
        this.selectedPosition = this.getArguments().getInt("defaultPosition", -1);
        // "layout_inflater" is the string value of `Context.LAYOUT_INFLATER_SERVICE`.
        LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService("layout_inflater");
        // Inflated with no parent, so the layout's root size is not applied; `onResume` sets the
        // window size instead.
        View view = inflater.inflate(R.layout.dialog_single_item_button_select, (ViewGroup)null, false);
        TextView titleTextView = (TextView)view.findViewById(R.id.title_tv);
        Button confirmButton = (Button)view.findViewById(R.id.btn_confirm);
        ImageButton closeButton = (ImageButton)view.findViewById(R.id.close_ib);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        titleTextView.setText(title);
        confirmButton.setText(btnText);
        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        // A divider 1 pixel high with no left or right inset under each row.
        recyclerView.addItemDecoration(new SingleItemSelectDialog.ItemDividerDecoration(1, 0, 0));
        // The adapter holds the same list that came from the arguments and binds it by position.
        recyclerView.setAdapter(new SingleItemSelectDialog.ItemAdapter(values));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing reports a cancel through both listener hooks, in this order, before
                // dismissing; no result `Intent` is built.
                SingleItemSelectDialog.this.listener.onCancel2();
                SingleItemSelectDialog.this.listener.onCancelled();
                SingleItemSelectDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays open and shows a prompt when no row has been picked, whether by default or
                // by tap.
                if (SingleItemSelectDialog.this.selectedPosition == -1) {
                    SingleItemSelectDialog.this.showTextMessage(SingleItemSelectDialog.this.getString(R.string.must_select_one_item));
                } else {
                    Intent intent = new Intent();
                    // The result goes back under the same key name that was used for the
                    // preselected index.
                    intent.putExtra("defaultPosition", SingleItemSelectDialog.this.selectedPosition);
                    // The listener gets the same `Intent` through `onOpenSettings` first and then
                    // `onResult`, and only then is the dialog dismissed.
                    SingleItemSelectDialog.this.listener.onOpenSettings(intent);
                    SingleItemSelectDialog.this.listener.onResult(intent);
                    SingleItemSelectDialog.this.dismiss();
                }

            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    public void onResume() {
        super.onResume();
        // -1 and -2 are `MATCH_PARENT` and `WRAP_CONTENT`, so the dialog fills the screen width
        // and is as tall as its content; this runs in `onResume` so it applies after the dialog's
        // window is shown.
        this.getDialog().getWindow().setLayout(-1, -2);
    }

    /**
     * Binds each bean to a radio-style row and styles it by comparing its position with the
     * dialog's `selectedPosition`.
     */
    class ItemAdapter extends RecyclerView.Adapter<SingleItemSelectDialog.ItemViewHolder> {
        private final ArrayList<SingleItemSelectBean> items;

        ItemAdapter(ArrayList<SingleItemSelectBean> items) {
            this.items = items;
        }

        public void onBindViewHolder(@NonNull SingleItemSelectDialog.ItemViewHolder holder, int position) {
            holder.nameView.setText(((SingleItemSelectBean)this.items.get(position)).getName());
            int resId = ((SingleItemSelectBean)this.items.get(position)).getResId();
            // A resource id of 0 means the item has no icon, so the logo is set to `GONE` (8);
            // otherwise it is made `VISIBLE` (0) and loaded.
            if (resId == 0) {
                holder.logoView.setVisibility(8);
            } else {
                holder.logoView.setVisibility(0);
                holder.logoView.setImageResource(resId);
            }

            // Both branches set the color, boldness, check icon and background, because rows are
            // recycled; if a branch left one out, a reused row could keep the highlight of the row
            // it showed before.
            if (position == SingleItemSelectDialog.this.selectedPosition) {
                holder.nameView.setTextColor(ViewUtil.getColor2(R.color.deliver_type_color));
                holder.nameView.getPaint().setFakeBoldText(true);
                holder.checkView.setImageResource(R.drawable.radio_button_unselected_checked);
                holder.itemView.setBackgroundColor(ViewUtil.getColor2(R.color.single_item_select_color));
            } else {
                holder.nameView.setTextColor(ViewUtil.getColor2(R.color.deliver_order_no_color));
                holder.nameView.getPaint().setFakeBoldText(false);
                holder.itemView.setBackgroundColor(ViewUtil.getColor2(R.color.white));
                holder.checkView.setImageResource(R.drawable.radio_button_unchecked);
            }

        }

        @NonNull
        public SingleItemSelectDialog.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_radio, parent, false);
            return SingleItemSelectDialog.this.new ItemViewHolder(view, this);
        }

        public int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * Reserves a gap under rows and paints a solid bar of `height` pixels into it, narrowed by the
     * left and right insets.
     */
    class ItemDividerDecoration extends RecyclerView.ItemDecoration {
        private int height;
        private int leftInset;
        private int rightInset;
        private Paint paint;

        public ItemDividerDecoration(int height, int leftInset, int rightInset) {
            this.height = height;
            this.leftInset = leftInset;
            this.rightInset = rightInset;
            // Flag 1 is `Paint.ANTI_ALIAS_FLAG`.
            this.paint = new Paint(1);
            this.paint.setColor(ViewUtil.getColor2(R.color.listDivider));
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter positions run from 0 to count-1, so this test passes for every bound row and
            // each row, the last included, gets a bottom gap of `height` pixels.
            if (parent.getChildAdapterPosition(view) != state.getItemCount()) {
                outRect.set(0, 0, 0, this.height);
            }

        }

        /**
         * Paints into the gaps reserved by `getItemOffsets`, one rectangle per child that is
         * currently attached.
         */
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
                int left = child.getPaddingLeft() + this.leftInset;
                int right = child.getWidth() - child.getPaddingRight() - this.rightInset;
                // The bottom margin and `translationY` are added so the bar follows a row while it
                // animates; for example, with a bottom of 120, no margin, no translation and a
                // height of 1, the bar covers y 120 to 121.
                int top = child.getBottom() + layoutParams.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
                int bottom = top + this.height;
                canvas.drawRect((float)left, (float)top, (float)right, (float)bottom, this.paint);
            }

        }
    }

    /**
     * Holds a row's views and moves the selection when the row is tapped.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public ImageView checkView;
        public TextView nameView;

        public ItemViewHolder(View view, final SingleItemSelectDialog.ItemAdapter adapter) {
            super(view);
            this.logoView = (ImageView)view.findViewById(R.id.logo_iv);
            this.checkView = (ImageView)view.findViewById(R.id.check_iv);
            this.nameView = (TextView)view.findViewById(R.id.name_tv);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap on the row that is already selected does nothing. Otherwise the old
                    // row is rebound to clear its highlight and the new one to show it; for
                    // example, with row 2 selected, tapping row 5 refreshes 2, stores 5 and then
                    // refreshes 5.
                    if (SingleItemSelectDialog.this.selectedPosition != ItemViewHolder.this.getAdapterPosition()) {
                        if (SingleItemSelectDialog.this.selectedPosition != -1) {
                            adapter.notifyItemChanged(SingleItemSelectDialog.this.selectedPosition);
                        }

                        ItemViewHolder.this.getOuter().selectedPosition = ItemViewHolder.this.getAdapterPosition();
                        adapter.notifyItemChanged(SingleItemSelectDialog.this.selectedPosition);
                    }

                }
            });
        }

        /**
         * Returns the enclosing dialog, the same instance as `SingleItemSelectDialog.this`.
         */
        final SingleItemSelectDialog getOuter() {
            return SingleItemSelectDialog.this;
        }
    }
}
