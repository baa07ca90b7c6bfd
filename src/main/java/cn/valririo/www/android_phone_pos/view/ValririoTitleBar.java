/*
 * Builds a title bar from an inflated layout holding a title text, an optional right-hand text and
 * an optional right-hand icon. The constructor reads three attributes into fields, then initViews
 * applies them. The right text is shown only when it is non-empty and the icon only when its
 * resource id is non-zero, so both can appear together. On save the fields are copied into
 * SavedState; on restore they are copied back and initViews runs again to reapply them to the
 * children already inflated.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * description 标题栏
 */
public class ValririoTitleBar extends RelativeLayout {
    /**
     * Set in initViews during construction; the setters below rely on titleTv being non-null.
     */
    private AppCompatTextView titleTv;
    private AppCompatTextView rightTv;
    private ImageView rightIv;

    /**
     * These mirror what the views show so onSaveInstanceState can write them; any setter that
     * changes a view must also change its field.
     */
    private String titleName;
    private String actionName;
    private int actionIcon;

    public ValririoTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.readAttributes(context, attrs);
        this.initViews();
    }

    /**
     * Reads from the ValririoTitleBar styleable. A missing text attribute gives null and a missing
     * icon gives 0.
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ValririoTitleBar);
        titleName = typedArray.getString(R.styleable.ValririoTitleBar_titleName);
        actionName = typedArray.getString(R.styleable.ValririoTitleBar_actionName);
        actionIcon = typedArray.getResourceId(R.styleable.ValririoTitleBar_actionIcon, 0);
        // Recycle only after all three values have been read.
        typedArray.recycle();
    }

    private void initViews() {
        // Inflating with this bar as root attaches the layout's children to the bar, so the
        // lookups below search the bar's own children. The layout is inflated once; a restore
        // finds the children already there.
        View mainView = titleTv == null ? LayoutInflater.from(getContext()).inflate(R.layout.valririo_title_bar, this) : this;

        titleTv = mainView.findViewById(R.id.title_tv);
        rightTv = mainView.findViewById(R.id.right_tv);
        rightIv = mainView.findViewById(R.id.right_iv);

        // A null titleName shows an empty title.
        titleTv.setText(titleName);

        // show action name or action icon
        if (!TextUtils.isEmpty(actionName)) {
            rightTv.setText(actionName);
            rightTv.setVisibility(VISIBLE);
        } else {
            rightTv.setVisibility(GONE);
        }
        // 0 is the default from readAttributes and means no icon.
        if (actionIcon != 0) {
            rightIv.setImageResource(actionIcon);
            rightIv.setVisibility(VISIBLE);
        } else {
            rightIv.setVisibility(GONE);
        }
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
        titleTv.setText(titleName);
    }

    /**
     * Resolves the string through the context and stores the text, so a restore shows the resolved
     * text rather than the id.
     */
    public void setTitleName(int resId) {
        this.titleName = this.getContext().getString(resId);
        titleTv.setText(titleName);
    }

    //save view state
    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        // The framework saves view state only for views with an id, so a bar without one keeps
        // neither these fields nor the parent's state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.titleName = this.titleName;
        savedState.actionName = this.actionName;
        savedState.actionIcon = this.actionIcon;
        return savedState;
    }

    //restore view state
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state not produced by this class goes to the parent whole.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        // The parent receives only the state it produced itself.
        super.onRestoreInstanceState(savedState.getSuperState());

        this.titleName = savedState.titleName;
        this.actionName = savedState.actionName;
        this.actionIcon = savedState.actionIcon;
        // Applies the restored field values to the views through initViews.
        this.initViews();
    }

    /**
     * writeToParcel and the Parcel constructor must use the same order, two strings then an int,
     * or the restored fields shift.
     */
    public static class SavedState extends BaseSavedState {
        String titleName;
        String actionName;
        int actionIcon;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(titleName);
            dest.writeString(actionName);
            dest.writeInt(actionIcon);
        }

        @Override
        public String toString() {
            // The hex identity hash tells instances apart in logs.
            String str = "ValririoTitleBar.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this));
            str += " title_name=" + titleName
                    + " action_name=" + actionName
                    + " action_icon=" + actionIcon;
            return str + "}";
        }

        /**
         * Parcelable requires this static CREATOR; createFromParcel feeds the private Parcel
         * constructor, which reads the fields back.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);

            titleName = in.readString();
            actionName = in.readString();
            actionIcon = in.readInt();
        }
    }
}
