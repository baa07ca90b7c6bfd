package cn.valririo.www.android_phone_pos;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric creates the Application named by the manifest, then this
 * launches the launcher activity (or -Dactivity=<class>) as Android would, runs the main looper,
 * follows the activities each screen starts, prints the visible texts of the screen in front and
 * writes a PNG of it under target/. Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                cls = Class.forName("cn.valririo.www.android_phone_pos." + name);
            }
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        Activity front = follow(launch(intent), 5);
        System.out.println("== " + front.getClass().getName());
        for (String text : texts(front)) {
            System.out.println(text);
        }
        Dialog dialog = dialogInFront(front);
        if (dialog != null) {
            System.out.println("== dialog in front");
            collectAll(dialog.getWindow().getDecorView());
        }
        System.out.println("== PNG " + png(front));
    }

    /** Screens and services started here, and the Application (the test) they belong to. */
    private static final List<ComponentController<?, ?>> started = new ArrayList<>();
    private static Object startedIn;

    /** Starts the activity that the intent names, gives its window the focus and runs the main looper a while. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        closeEarlierTests();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle(1);
        if (!controller.get().isFinishing()) {
            controller.windowFocusChanged(true); // once drawn, the window in front gets the focus, as on a device
        }
        idle(2);
        return controller.get();
    }

    /**
     * Destroys the screens and services that earlier tests in this JVM left running: the app's
     * event bus and SystemService.getInstance() outlive a test, and they would still answer there.
     * A data sync they left waiting is interrupted.
     */
    private static void closeEarlierTests() {
        if (startedIn != RuntimeEnvironment.getApplication()) {
            started.forEach(Launch::destroy);
            started.clear();
            startedIn = RuntimeEnvironment.getApplication();
            // a data sync that an earlier test's push started waits for an answer that test's looper
            // no longer delivers, and holds the sync's lock that this test's sign-in needs
            syncThreads().forEach(Thread::interrupt);
        }
    }

    /** The threads at work in the app's data sync (FirstApiSync). */
    public static List<Thread> syncThreads() {
        List<Thread> threads = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (java.util.Arrays.stream(stack).anyMatch(e -> e.getClassName().equals("cn.valririo.www.http.FirstApiSync"))) {
                threads.add(thread);
            }
        });
        return threads;
    }

    private static void destroy(ComponentController<?, ?> c) {
        try {
            if (c instanceof ActivityController) {
                ((ActivityController<?>) c).pause().stop();
            }
            c.destroy();
        } catch (RuntimeException e) {
            // already gone
        }
    }

    /** Follows the activities that each screen starts, at most hops times, and returns the one in front. */
    public static Activity follow(Activity activity, int hops) throws ClassNotFoundException {
        for (int i = 0; i < hops; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = launch(next);
        }
        return activity;
    }

    /**
     * Creates the services the app asked to start (Robolectric only records the request); a service
     * already running gets the new start command, as on Android.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            closeEarlierTests();
            ComponentController<?, ?> running = started.stream().filter(c -> c.get().getClass() == cls).findFirst().orElse(null);
            if (running != null) {
                ((ServiceController<?>) running).withIntent(intent).startCommand(0, 1);
            } else {
                started.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            }
        }
    }

    /** Runs the main looper for the given seconds, and what background threads post to it. */
    public static void idle(int seconds) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < seconds * 10; i++) {
            looper.idleFor(Duration.ofMillis(100));
            for (int j = 0; j < 10; j++) { // what worker threads post meanwhile (HTTP answers) runs at once
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                looper.idle();
            }
            destroyFinished(false); // a stopped service goes at once: a sign-in asks whether one runs
        }
        destroyFinished(true);
    }

    /**
     * Destroys the services started here that stopped and, with screensToo, the screens that have
     * finished, as Android does: they leave the app's event bus (and SystemService.getInstance()).
     */
    private static void destroyFinished(boolean screensToo) {
        started.removeIf(c -> {
            boolean done = c instanceof ActivityController ? screensToo && ((Activity) c.get()).isFinishing()
                    : shadowOf((Service) c.get()).isStoppedBySelf();
            if (done) {
                destroy(c);
            }
            return done;
        });
    }

    /** The texts of the visible TextViews (buttons and fields too) of the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The dialog showing over the activity (a Dialog or a DialogFragment's), or null. */
    public static Dialog dialogInFront(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == activity ? dialog : null;
    }

    private static void collectAll(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        for (String text : out) {
            System.out.println(text);
        }
    }

    /**
     * Draws the activity's window at a phone's size into target/screen-<activity>.png, with the
     * dialog in front (dimmed behind it) when there is one. Drawing needs the calling test class
     * to run with @GraphicsMode(NATIVE) (as Launch does); in the legacy mode the PNG stays blank.
     */
    public static File png(Activity activity) throws Exception {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("== PNG left blank: the test class needs @GraphicsMode(GraphicsMode.Mode.NATIVE)");
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialogInFront(activity);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(660, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
            int w = top.getMeasuredWidth();
            int h = top.getMeasuredHeight();
            top.layout(0, 0, w, h);
            canvas.drawColor(0x99000000);
            canvas.translate((720 - w) / 2f, (1280 - h) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /** The first view under view (itself included) whose text is text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Closes the new checkout's pay guide, which it shows until the guide has been closed once. */
    public static void closePayGuide(Activity checkout) {
        Intent guide = shadowOf(checkout).peekNextStartedActivity();
        if (guide != null && guide.getComponent().getClassName().endsWith(".CheckoutGuideActivity")) {
            shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}
