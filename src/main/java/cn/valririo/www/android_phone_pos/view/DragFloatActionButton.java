/*
 * Floating action button that the user can drag around the screen and that still acts as a normal
 * button on a tap. Screen size and status bar height are read once at construction. onTouchEvent
 * tracks the last raw touch point, switches into dragging once movement passes the touch slop, and
 * moves the view by each delta clamped to the screen. While dragging, it consumes events instead
 * of passing them to the button's own handling.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.util.DeviceUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DragFloatActionButton extends FloatingActionButton {
    private boolean isDragging = false;
    private int lastTouchX;
    private int lastTouchY;
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize();
    }

    private void initScreenSize() {
        screenWidth = DeviceUtil.getScreenWidth(getContext());
        screenHeight = DeviceUtil.getScreenHeight(getContext());
        statusBarHeight = DeviceUtil.getStatusBarHeight(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                // Stops the parent, such as a scrolling container, from intercepting the move
                // events that follow.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = currentX;
                lastTouchY = currentY;
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop is not a drag; beyond it the click is suppressed.
                if (!isDragging) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(currentX - lastTouchX) < slop && Math.abs(currentY - lastTouchY) < slop) {
                        break;
                    }
                }
                isDragging = true;

                int dx = currentX - lastTouchX;
                int dy = currentY - lastTouchY;
                // Raw coordinates give deltas that do not shift as the view itself moves; the new
                // position is then clamped so the button stays fully on screen. Example: with
                // screenWidth 1080 and width 168, a newX of 950 becomes 912.
                float newX = getX() + dx;
                float newY = getY() + dy;

                // 边界检测
                if (newX < 0) {
                    newX = 0;
                } else if (newX > screenWidth - getWidth()) {
                    newX = screenWidth - getWidth();
                }

                if (newY < statusBarHeight) { // 留出状态栏空间
                    newY = statusBarHeight;
                } else if (newY > screenHeight - getHeight()) {
                    newY = screenHeight - getHeight();
                }

                setX(newX);
                setY(newY);

                lastTouchX = currentX;
                lastTouchY = currentY;
                break;

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // The button's own handling set the pressed state on ACTION_DOWN; because the
                    // up event is consumed here, the state is cleared by hand and no click fires.
                    setPressed(false); // 清除按下状态
                }
                break;
        }

        // 拖动时消费事件
        return isDragging || super.onTouchEvent(event);
    }
}
