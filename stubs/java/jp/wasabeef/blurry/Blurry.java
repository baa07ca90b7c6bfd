package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for jp.wasabeef.blurry.Blurry (blurs with RenderScript, which Robolectric does not run).
 * onto(parent) lays a blurred snapshot of the parent over it (a box blur of a down-sampled copy,
 * computed in Java); delete(parent) removes it again. animate/async are accepted; the overlay is
 * added at once.
 */
public final class Blurry {

    private static final String TAG = "blurry";

    private Blurry() {
    }

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static void delete(ViewGroup target) {
        View view = target.findViewWithTag(TAG);
        if (view != null) {
            target.removeView(view);
        }
    }

    public static class Composer {
        private final Context context;
        private int radius = 25;
        private int sampling = 1;

        Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            this.sampling = Math.max(1, sampling);
            return this;
        }

        /**
         * The duration is ignored here; the library fades the blurred overlay in over that many
         * milliseconds.
         */
        public Composer animate(int duration) {
            return this;
        }

        /**
         * The library blurs on a background thread after async(); this stub always blurs in onto()
         * on the calling thread.
         */
        public Composer async() {
            return this;
        }

        public void onto(ViewGroup target) {
            if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
                return;
            }
            delete(target);
            int w = Math.max(1, target.getWidth() / sampling);
            int h = Math.max(1, target.getHeight() / sampling);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(1f / sampling, 1f / sampling);
            target.draw(canvas);
            blur(bitmap, Math.max(1, radius / sampling));
            ImageView overlay = new ImageView(context);
            overlay.setTag(TAG);
            overlay.setScaleType(ImageView.ScaleType.FIT_XY);
            overlay.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            target.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private static void blur(Bitmap bitmap, int r) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            int[] out = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    long a = 0, rr = 0, g = 0, b = 0, n = 0;
                    for (int dy = -r; dy <= r; dy += Math.max(1, r / 2)) {
                        for (int dx = -r; dx <= r; dx += Math.max(1, r / 2)) {
                            int xx = Math.min(w - 1, Math.max(0, x + dx));
                            int yy = Math.min(h - 1, Math.max(0, y + dy));
                            int c = px[yy * w + xx];
                            a += (c >>> 24) & 0xff;
                            rr += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                    out[y * w + x] = (int) ((a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n));
                }
            }
            bitmap.setPixels(out, 0, w, 0, 0, w, h);
        }
    }
}
