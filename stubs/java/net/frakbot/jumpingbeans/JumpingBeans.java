package net.frakbot.jumpingbeans;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for net.frakbot.jumpingbeans.JumpingBeans (JCenter only): "loading..." dots after a
 * TextView's text. This one cycles the dots ("", ".", "..", "...") every 300 ms until
 * stopJumping() puts the original text back.
 */
public final class JumpingBeans {

    private final TextView textView;

    private final CharSequence originalText;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int step;

    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < step; i++) {
                dots.append('.');
            }
            // The library appends three dots once and animates them with spans. This stub replaces
            // the whole text on every tick with the captured text plus 0 to 3 dots.
            textView.setText(originalText + dots.toString());
            step = (step + 1) % 4;
            handler.postDelayed(this, 300);
        }
    };

    private JumpingBeans(TextView textView) {
        this.textView = textView;
        this.originalText = textView.getText();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public void stopJumping() {
        running = false;
        handler.removeCallbacks(tick);
        textView.setText(originalText);
    }

    public static final class Builder {
        private final TextView textView;

        private boolean dots;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            dots = true;
            return this;
        }

        public JumpingBeans build() {
            JumpingBeans beans = new JumpingBeans(textView);
            if (dots) {
                beans.running = true;
                beans.handler.post(beans.tick);
            }
            return beans;
        }
    }
}
