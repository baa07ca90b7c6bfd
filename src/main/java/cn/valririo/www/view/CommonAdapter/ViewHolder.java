/*
 * Each row view carries its holder as its tag. get returns that holder for a recycled row, updated
 * with the new position, or else inflates the layout and tags the new row. Setters go through
 * getView, which looks each id up once and then serves it from the cache, and each setter returns
 * the holder so calls can be chained.
 */
package cn.valririo.www.view.CommonAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Row holder of {@link CommonAdapter}: caches the row's views by id and offers the usual setters.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final Context context;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the row back to this holder, so get can reuse it when the list recycles
        // the row.
        this.convertView.setTag(this);
    }

    /** The holder of a recycled row, or a new row of the layout. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A convertView tagged with anything else is not reused; the layout is inflated afresh
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /** visibility: View.VISIBLE / INVISIBLE / GONE. */
    public ViewHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setSelect(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder setActivated(int viewId, boolean activated) {
        getView(viewId).setActivated(activated);
        return this;
    }

    /**
     * A compound drawable of a text view. sides holds four digits for left, top, right, bottom
     * (e.g. 1001: left and bottom); a 1 places the drawable on that side.
     */
    public ViewHolder setTextDrawable(int viewId, int drawableRes, int sides) {
        TextView tv = getView(viewId);
        Drawable d = ContextCompat.getDrawable(context, drawableRes);
        if (d != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        // Digits are read from the thousands place down. For 1001: 1001/1000%10=1 gives left,
        // 1001/100%10=0 no top, 1001/10%10=0 no right, 1001%10=1 gives bottom. Any digit other
        // than 1 leaves that side empty, and any drawable already on an unchosen side is cleared.
        tv.setCompoundDrawables(
            (sides / 1000) % 10 == 1 ? d : null,
            (sides / 100) % 10 == 1 ? d : null,
            (sides / 10) % 10 == 1 ? d : null,
            sides % 10 == 1 ? d : null);
        return this;
    }
}
