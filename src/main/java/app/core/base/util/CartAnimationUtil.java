package app.core.base.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The add-to-cart animation of the product lists: a copy of the end image flies along a quadratic
 * curve from the start image to the cart icon while shrinking to zero over 600 ms, then is removed
 * (the same animation as the self-service main screen's).
 */
public final class CartAnimationUtil {

    private CartAnimationUtil() {
    }

    /**
     * Nothing happens when either image, the end image's drawable or a layout view is null.
     *
     * @param startIv the image the copy starts from
     * @param endIv   the image whose drawable and size the copy takes
     * @param rlMain  the screen's root layout the copy is added to
     * @param cartIv  the cart icon the copy flies to
     */
    public static void startAddToCartAnimation(ImageView startIv, ImageView endIv, Activity activity,
                                               final RelativeLayout rlMain, ImageView cartIv) {
        if (startIv == null || endIv == null || rlMain == null || cartIv == null) {
            return;
        }
        Drawable drawable = endIv.getDrawable();
        if (drawable == null) {
            return;
        }

        final ImageView copyIv = new ImageView(activity);
        Drawable.ConstantState constantState = drawable.getConstantState();
        copyIv.setImageDrawable(constantState != null ? constantState.newDrawable().mutate() : drawable);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(endIv.getWidth(), endIv.getHeight());
        rlMain.addView(copyIv, lp);

        int[] rlMainLoc = new int[2];
        rlMain.getLocationInWindow(rlMainLoc);

        int[] startLoc = new int[2];
        startIv.getLocationInWindow(startLoc);
        // The start is offset left and up by the start view's full size.
        float startX = startLoc[0] - rlMainLoc[0] - startIv.getWidth();
        float startY = startLoc[1] - rlMainLoc[1] - startIv.getHeight();

        int[] endLoc = new int[2];
        cartIv.getLocationInWindow(endLoc);
        // The end is offset by half the width and a third of the height of the end image.
        float toX = endLoc[0] - rlMainLoc[0] - endIv.getWidth() / 2;
        float toY = endLoc[1] - rlMainLoc[1] - endIv.getHeight() / 3;

        // The control point sits at the horizontal midpoint at start height, so the path leaves
        // flat and bends toward the cart.
        Path path = new Path();
        path.moveTo(startX, startY);
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        final float[] position = new float[2];

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(copyIv, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(copyIv, "scaleY", 1f, 0f);
        // The animated value is a distance along the path, from 0 to its length.
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, position, null);
                copyIv.setTranslationX(position[0]);
                copyIv.setTranslationY(position[1]);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(pathAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rlMain.removeView(copyIv);
            }
        });
        animatorSet.start();
    }
}
