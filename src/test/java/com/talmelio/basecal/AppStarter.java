/*
 * Robolectric harness that launches the app's first activity against local stub servers, replays
 * clicks given as system properties, then reports the final screen. Controllers for the activities
 * it starts are kept on a stack that imitates the task's back stack. follow runs the main looper
 * and real time, then starts any activity the top one started, or pops a finished one and hands
 * its result to the one below. launch and follow call each other until the app goes quiet.
 */
package com.talmelio.basecal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talmelio.stubs.PurchaseVerifierServer;
import com.talmelio.stubs.WeatherServer;
import com.talmelio.stubs.WikiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command (README "Start"): starts the app in Robolectric as Android would, from the
 * manifest's MAIN/LAUNCHER activity (or -Dactivity=ClassName), follows the activities it starts,
 * clicks the views (or menu items) named by -Dclick=id,id,... in turn, then prints the text on screen and saves a
 * PNG of the window under target/. Not a test: named so the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStarter {
    /**
     * Top of the stack is the head; intents is kept in step with it, holding the intent that
     * started each activity.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();

    /**
     * Only servers started here are stopped at the end; a port already in use is left to whatever
     * holds it.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Each stub listens on the port found in the app's own URL string, so the app's requests
        // reach it unchanged.
        for (int url : new int[] {R.string.weather_api, R.string.wiki_api, R.string.purchase_verifier}) {
            int port = Uri.parse(app.getString(url)).getPort();
            try {
                servers.add(url == R.string.weather_api ? WeatherServer.start(port)
                        : url == R.string.wiki_api ? WikiServer.start(port) : PurchaseVerifierServer.start(port));
            } catch (BindException e) {
                System.out.println("port " + port + " is in use: its server is left as it is");
            }
        }
        try {
            run(app);
        } finally {
            // Runs even when run throws, so the ports are released for the next start.
            for (HttpServer server : servers) server.stop(0);
        }
    }

    private void run(android.app.Application app) throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        if (name.isEmpty()) {
            // Finds the launcher activity the manifest declares for this package.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, launcher.activityInfo.name);
        } else {
            // A name without a dot is treated as a class in the app's activity package.
            intent = new Intent().setClassName(app, name.contains(".") ? name : "com.talmelio.v2.basecal.activity." + name);
        }
        String[] date = System.getProperty("date", "").split("-");
        if (date.length == 3) { // the day a tapped calendar day hands on
            intent.putExtra("EXTRA_ENG_YEAR", Integer.parseInt(date[0])).putExtra("EXTRA_ENG_MONTH", Integer.parseInt(date[1]) - 1)
                    .putExtra("EXTRA_ENG_DATE", Integer.parseInt(date[2]));
        }
        launch(intent);
        // An empty property splits into one empty name, which is skipped; clicks after the app has
        // closed are skipped too.
        for (String click : System.getProperty("click", "").split(",")) {
            if (click.isEmpty() || stack.isEmpty()) continue;
            int id = app.getResources().getIdentifier(click, "id", app.getPackageName());
            View view = window().findViewById(id);
            Menu menu = shadowOf(top()).getOptionsMenu();
            // A menu item is used only when no view has that id.
            if (view == null && menu != null && menu.findItem(id) != null) {
                System.out.println("menu " + menu.findItem(id).getTitle());
                shadowOf(top()).clickMenuItem(id);
            } else {
                System.out.println("click " + click + (view == null || !view.isShown() ? ": not on screen" : view.isEnabled() ? "" : ": disabled"));
                // Only views a user could tap are clicked; others are just reported.
                if (view != null && view.isShown() && view.isEnabled()) view.performClick();
            }
            // Lets the click's effects play out, including any activities it starts or finishes,
            // before the next click.
            follow();
        }
        if (stack.isEmpty()) {
            System.out.println("The app has closed.");
            return;
        }
        Activity top = top();
        View window = window();
        System.out.println("Screen: " + top.getClass().getName() + (window == top.getWindow().getDecorView() ? "" : " (dialog)"));
        printText(window);
        Bitmap bitmap = draw(top.getWindow().getDecorView());
        if (window != top.getWindow().getDecorView()) { // a dialog: dimmed screen, the dialog centred over it
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The target directory must already exist, or opening the stream throws; a later run for
        // the same activity overwrites the image.
        File png = new File("target", top.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** The top window: a dialog showing over the top activity, or the activity's own. */
    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed no longer counts, and the activity's own window is
        // used.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Starts an activity as Android would, honouring CLEAR_TASK and CLEAR_TOP, then follows it. */
    private void launch(Intent intent) throws InterruptedException {
        // Intents for other apps are reported but not started.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("start outside the app: " + intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) pop();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // Stops at the newest matching activity and pops it and everything above; a new
            // instance is started below. The loop breaks right away, because its iterator must not
            // be used after the stack changes.
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getComponentName().equals(intent.getComponent())) {
                    while (stack.peek() != c) pop();
                    pop();
                    break;
                }
            }
        }
        // A caller that has finished is destroyed rather than kept below the new activity.
        if (!stack.isEmpty() && top().isFinishing()) {
            pop();
        } else if (!stack.isEmpty()) {
            stack.peek().pause().stop(); // the caller stays below
        }
        System.out.println("start " + intent.getComponent().getClassName());
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new activity through create, start and resume.
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            intents.push(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No activity " + intent.getComponent().getClassName(), e);
        }
        follow();
    }

    private void pop() {
        ActivityController<? extends Activity> c = stack.pop();
        intents.pop();
        // An activity already destroyed, for example by its own code, is not driven through its
        // lifecycle again.
        if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /** Lets time pass, then starts what the top activity started and closes what it finished. */
    private void follow() throws InterruptedException {
        // Runs everything posted up to ten seconds ahead on the simulated clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int i = 0; i < 20; i++) { // background work (AsyncTasks, Volley's requests) takes real time
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (stack.isEmpty()) return;
        // Some work waits for a first draw, which does not happen by itself here.
        draw(top().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ShadowActivity shadow = shadowOf(top());
        // Consumes the started intent, so it is not launched a second time.
        Intent next = shadow.getNextStartedActivity();
        if (next != null) {
            launch(next);
        } else if (top().isFinishing()) {
            // The result and the starting intent must be read before pop discards them.
            Intent started = intents.peek();
            int resultCode = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            System.out.println("finish " + top().getClass().getName() + " (result " + resultCode + ")");
            pop();
            if (stack.isEmpty()) return;
            // The activity below receives the result with the intent that started the finished
            // one, then comes back to the foreground.
            shadowOf(top()).receiveResult(started, resultCode, data);
            stack.peek().restart().resume();
            // Recursion follows chains such as one activity finishing straight into another.
            follow();
        }
    }

    /** Draws a window as the display would, which also runs what waits for the first draw. */
    private static Bitmap draw(View window) {
        // createBitmap rejects a zero width or height, which a window not yet laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void printText(View view) {
        // A hidden or gone view hides its whole subtree, so its descendants are not visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
