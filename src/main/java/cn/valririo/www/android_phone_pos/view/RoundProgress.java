/*
 * Draws a ring or filled disc, a centred white progress label and a coloured arc whose sweep is
 * progress's share of max. Colours, widths, max, style and start angle are read from XML
 * attributes once in the constructor. setProgress clamps the value and schedules a redraw with
 * postInvalidate. onDraw reuses one Paint and resets width and colour before each of its three
 * drawing steps. Style values other than 0 and 1 leave the Paint style unchanged and draw no arc.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import app.log.Logger;

/**
 * 圆环带进度条
 */

public class RoundProgress extends View {

    private int color;              //外圆环的画笔颜色
    private float strokeWidth;       //画笔宽度
    private int progressColor;      //进度画笔颜色
    private float progressStrokeWidth;// 进度画笔的宽度
    private int max;                // 最大进度
    private int progress;           // 进度
    private int style;              //闭合样式   style = 0 空心圆环（STROKE）；style = 1 实心（FILL_AND_STROKE）
    private int startAngle;         //起始点
    private Paint paint = new Paint();

    public RoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 获取自定义属性和默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgress);
        color = typedArray.getColor(R.styleable.RoundProgress_roundColor, Color.RED);
        // The default of 5 is used as pixels, and the progress stroke falls back to this width
        // when its own attribute is absent.
        strokeWidth = typedArray.getDimension(R.styleable.RoundProgress_roundWidth, 5);
        progressColor = typedArray.getColor(R.styleable.RoundProgress_progressColor, Color.GREEN);
        progressStrokeWidth = typedArray.getDimension(R.styleable.RoundProgress_progressStrokeWidth, strokeWidth);
        max = typedArray.getInteger(R.styleable.RoundProgress_max, 100);
        style = typedArray.getInt(R.styleable.RoundProgress_strokeStyle, 0);// 默认用空心圆环
        startAngle = typedArray.getInt(R.styleable.RoundProgress_startAngle, 90);// 默认起点在下
        // Recycle only after every attribute has been read.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre_x = getWidth() / 2; //获取圆心x坐标
        int centre_y = getHeight() / 2; //获取圆心y坐标
        // Radius uses only the width: for width 200 and stroke 10 it is 100 - 5 = 95, which puts
        // the stroke's outer edge on the view's left and right edges; height is not considered.
        int radius = (int) (centre_x - strokeWidth / 2); //圆环的半径
        paint.setStrokeWidth(strokeWidth); //画圆圈宽度
        paint.setColor(color); //画笔颜色
        paint.setAntiAlias(true); //画笔抗锯齿
        switch (style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                break;
            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        canvas.drawCircle(centre_x, centre_y, radius, paint); // 画出圆环

        // 文字设置
        paint.setStrokeWidth(0); // 设置font 不粗
        paint.setColor(getResources().getColor(R.color.white));
        int textSize = AndroidUtil.toPx(14);
        paint.setTextSize(textSize); // 字号
        String progressStr = "已下载" + progress + "%";
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits half a text size below the centre, which brings the label's middle
        // close to the circle's centre.
        canvas.drawText(progressStr, centre_x, centre_y + textSize / 2, paint);     // 绘制进度文字

        // 绘制进度
        paint.setStrokeWidth(progressStrokeWidth); // 设置进度画笔宽度
        paint.setColor(progressColor); // 设置画笔颜色
        // Same bounds as the ring, so the arc is drawn on top of it.
        RectF oval = new RectF(centre_x - radius, centre_y - radius, centre_x + radius, centre_y + radius);  // 用于定义的圆弧的形状和大小的界限
        // Integer arithmetic: progress 25 of 100 gives 90 degrees, and 1 of 400 gives 0. A max of
        // 0 gives a sweep of 0.
        int sweepAngle = max == 0 ? 0 : 360 * progress / max;  // 当前角度
        // Style 1 passes useCenter, which draws a pie wedge joined to the centre; style 0 draws
        // only the curved stroke.
        switch (style) {    // 根据进度画圆弧
            case 0:
                canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
                break;
            case 1:
                canvas.drawArc(oval, startAngle, sweepAngle, true, paint);
                break;
        }
    }

    /**
     * Negative values are rejected. The stored progress is neither re-clamped nor redrawn, so it
     * can exceed a lowered max until the next setProgress.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative input is logged and ignored, and input above max is clamped, so with max 100 a call
     * with 150 stores 100 and draws a full circle.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            Logger.debug("xxxx----->progress======");
            return;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

}
