package cn.valririo.www.android_phone_pos.activity.weborder;

/** A tap on a row of the takeout order list, by position. */
public interface ItemClickListener {
    void onItemClick(int position);
}
