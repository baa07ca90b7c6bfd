/*
 * Lets a floating action button be dragged around the screen by following raw touch coordinates.
 * Moves under 3 pixels from the last applied position are ignored, so a tap still reaches normal
 * click handling. A real drag moves the button, keeps it within screenWidth and screenHeight, and
 * is consumed so no click fires.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.log.Logger;
import app.util.DeviceUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WholesaleDragFloatActionButton extends FloatingActionButton {
    private int screenWidth;
    private int screenHeight;
    private int mStatusHeight;
    private int mLastX;
    private int mLastY;
    private boolean isDragging = false;

    public WholesaleDragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        screenWidth = DeviceUtil.getScreenWidth(getContext());
        screenHeight = DeviceUtil.getScreenHeight(getContext());
        mStatusHeight = DeviceUtil.getStatusBarHeight(getContext());
    }


    /**
     * Replaces the bottom bound used when clamping y; the constructor sets it to the device screen
     * height.
     */
    public void setScreenHeight(int height) {
        this.screenHeight = height ;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                // Stops the parent from intercepting the moves that follow, for example to scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastX = rawX;
                mLastY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = rawX - mLastX;
                int dy = rawY - mLastY;
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                Logger.debug("xxxx---->distance="+distance);
                // mLastX and mLastY are not updated below the threshold, so small steps add up:
                // moves of 1,1 then 2,2 then 3,3 from the down point give distance 4 on the third
                // and start the drag.
                if (distance < 3) { // 设置拖拽判定阈值
                    break;
                }
                isDragging = true;
                float x = getX() + dx;
                float y = getY() + dy;

                //检测是否到达边缘 左上右下
                x = x < 0 ? 0 : x > screenWidth - getWidth() ? screenWidth - getWidth() : x;

                Logger.debug("xxxx---->x====="+getX()+"   y="+getY()+"  realX===="+x+"  realY==="+y);
                if (y < 0) {
                    y = 0;
                } else if (y > screenHeight - getHeight()) {
                    y = screenHeight - getHeight();
                }


                setX(x);
                setY(y);
                mLastX = rawX;
                mLastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                // 拖拽结束时取消按下状态
                if (isDragging) {
                    // Clears the pressed look the down event set, since super never sees this up.
                    setPressed(false);
                }
                break;
        }
        // While dragging, the event is consumed here and super does not see it. isDragging
        // stays true from the first move past the threshold until the next down.
        return isDragging || super.onTouchEvent(event);
    }

}
