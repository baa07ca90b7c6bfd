/*
 * Keeps one cursor and a validity flag, and row counts, ids and binding read the cursor only while
 * it is valid. An observer registered on the current cursor flips the flag and refreshes the list
 * when the cursor reports a change or invalidation. swapCursor moves that observer from the old
 * cursor to the new one, and changeCursor also closes the old cursor.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler adapter over a database cursor: row i is the cursor moved to i; subclasses bind a row
 * from the cursor. Item ids come from the "_id" column when there is one.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    private Cursor mCursor;
    private boolean mDataValid;
    private int mRowIdColumn;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetChanged();
        }
    };

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        mDataValid = cursor != null;
        // -1 when the cursor has no _id column; getItemId then reports NO_ID for every row.
        mRowIdColumn = mDataValid ? cursor.getColumnIndex("_id") : -1;
        if (cursor != null) {
            cursor.registerDataSetObserver(mObserver);
        }
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (mDataValid && mCursor != null && mRowIdColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public void onBindViewHolder(@NonNull VH viewHolder, int position) {
        // If the cursor is invalid or cannot move to the position, the holder is left untouched
        // and keeps showing whatever it was last bound to.
        if (!mDataValid || mCursor == null || !mCursor.moveToPosition(position)) {
            return;
        }
        onBindViewHolder(viewHolder, mCursor);
    }

    /** Replaces the cursor and closes the old one. */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /** Replaces the cursor and returns the old one, not closed. */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps changeCursor from closing the cursor still in
        // use.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor old = mCursor;
        if (old != null) {
            // Unregisters first, so later changes to the old cursor no longer refresh this
            // adapter.
            old.unregisterDataSetObserver(mObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            newCursor.registerDataSetObserver(mObserver);
            mRowIdColumn = newCursor.getColumnIndex("_id");
            mDataValid = true;
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
        }
        notifyDataSetChanged();
        return old;
    }
}
