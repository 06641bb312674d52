/*
 * Runs the app under Robolectric from its launcher activity and replays text steps (taps, waits,
 * dialog buttons, clicks, spinner, seek bar and list choices, key names) on whatever activity is
 * in front. The class keeps its own back stack of activity controllers, with a request code for
 * each. step performs one action and then calls settle, which idles the main looper, pushes
 * activities the front one started and pops finished ones, handing their results down. play reads
 * the steps from a system property, prints a line for each and writes a numbered PNG. launch must
 * run first, because front, controller and view all read the top of the stack.
 */
package com.fenvonix.Master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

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

/**
 * The app's host: launches Master as Android does from the manifest's launcher entry, then plays
 * the steps given in -Dsteps on the activity in front, starting and finishing activities as the
 * activity manager would. After each step it prints a line and writes target/play/NN.png.
 * The tests drive the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Controllers in start order, with the front activity last; requestCodes holds, at the same
     * index, the code that activity was started with. push and settle add and remove from both
     * lists together.
     */
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ArrayList<Integer> requestCodes = new ArrayList<>();

    @Test
    public void play() throws Exception {
        launch();
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        // An empty property gives no steps at all, rather than one empty step that would reach the
        // key branch of step.
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            step(step);
            // One frame passes, so that a dialog just shown is laid out for the screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            Dialog dialog = dialog();
            System.out.println(step + "\t" + front().getClass().getSimpleName()
                    + (dialog != null ? "\t" + dialogText(dialog) : ""));
            // The pre-increment numbers files from 01.png; %02d pads to two digits, so the third
            // step writes 03.png.
            screenshot(new File("target/play", String.format("%02d.png", ++n)));
        }
    }

    /** Starts the launcher activity named in the manifest. */
    Play launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenvonix.Master");
        // The request code -1 means no result is passed on when this activity finishes. settle
        // never pops it anyway, since it is the bottom entry.
        push(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent, -1);
        return this;
    }

    /** Plays space-separated steps, as -Dsteps gives them. */
    Play run(String steps) throws Exception {
        // Unlike play, a blank string here still yields one empty step.
        for (String step : steps.trim().split("\\s+")) {
            step(step);
        }
        return this;
    }

    ActivityController<? extends Activity> controller() {
        // Throws before launch has pushed anything.
        return stack.get(stack.size() - 1);
    }

    /** A field of the app's own, private ones included. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass raises NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** How many points of a board grid hold that colour. */
    static int count(int[][] grid, int colour) {
        int count = 0;
        for (int[] row : grid) {
            for (int point : row) {
                count += point == colour ? 1 : 0;
            }
        }
        return count;
    }

    /** The text a game view shows in that field once it has drawn itself. */
    static String drawnText(View view, String name) throws ReflectiveOperationException {
        // Drawing first lets onDraw set the field before it is read. 800x480 pixels matches the
        // configured w800dp-h480dp at mdpi, where one dp is one pixel.
        view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        return (String) field(view, name);
    }

    Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    /** The dialog showing, if any. */
    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed; only one still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogText(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            // Alert dialogs report their message, other dialogs their title; String.valueOf turns
            // a missing one into "null".
            return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
        }
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    void step(String step) throws Exception {
        // Splitting with limit 2 keeps later colons in arg: "item:list=3" gives "item" and
        // "list=3". A step with no colon, such as "DPAD_UP", keeps its whole text in parts[0],
        // reaches default and becomes KEYCODE_DPAD_UP.
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                String[] xy = arg.split(",");
                tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            case "button":
                ((AlertDialog) dialog()).getButton(arg.equals("positive")
                        ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "click":
                view(arg).performClick();
                break;
            case "select":
                ((Spinner) view(arg.split("=")[0])).setSelection(Integer.parseInt(arg.split("=")[1]));
                break;
            case "progress":
                ((SeekBar) view(arg.split("=")[0])).setProgress(Integer.parseInt(arg.split("=")[1]));
                break;
            case "item":
                ListView list = (ListView) view(arg.split("=")[0]);
                shadowOf(list).performItemClick(Integer.parseInt(arg.split("=")[1]));
                break;
            default:
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Settling after every step makes activities started or finished by it take effect before
        // the next step looks at front().
        settle();
    }

    void tap(float x, float y) {
        View decor = front().getWindow().getDecorView();
        // Both events share the same down time; the up event comes 50 ms later at the same point,
        // in decor-view pixels.
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets ms pass on the main looper's clock and in real time, for the worker threads. */
    void waitFor(long ms) throws InterruptedException {
        // Time passes in 50 ms slices, rounded up: waitFor(120) runs three slices, or 150 ms. Zero
        // or a negative value waits not at all. Sleeping in real time gives worker threads time to
        // run while the looper clock advances by the same amount.
        for (long passed = 0; passed < ms; passed += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** The view with that id name, in the dialog showing, else in the front activity. */
    View view(String name) {
        int id = front().getResources().getIdentifier(name, "id", "com.fenvonix.Master");
        Dialog dialog = dialog();
        // The dialog is searched first, so an id present in both the dialog and the activity
        // resolves to the dialog's view.
        View view = dialog != null ? dialog.findViewById(id) : null;
        return view != null ? view : front().findViewById(id);
    }

    /** Does the activity manager's part: started activities come to the front, finished ones go. */
    void settle() {
        // Posted work runs first, since it may start or finish an activity.
        shadowOf(Looper.getMainLooper()).idle();
        while (true) {
            ShadowActivity top = shadowOf(front());
            ShadowActivity.IntentForResult started = top.getNextStartedActivityForResult();
            if (started != null) {
                // Same order as Android: pause the old activity, set up the new one, then stop the
                // old one.
                stack.get(stack.size() - 1).pause();
                push(activityClass(started.intent), started.intent, started.requestCode);
                stack.get(stack.size() - 2).stop();
            } else if (front().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                gone.pause();
                ShadowActivity finished = shadowOf(gone.get());
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                // A negative code, such as the launcher's -1, means the activity below gets no
                // result.
                if (requestCode >= 0) {
                    shadowOf(below.get()).callOnActivityResult(requestCode, finished.getResultCode(),
                            finished.getResultIntent());
                }
                // The result reaches the activity below before it restarts and resumes, and the
                // finished one is stopped and destroyed only after that.
                below.restart().start().resume();
                gone.stop().destroy();
            } else {
                break;
            }
            // The loop repeats until nothing has been started or finished, so a chain of starts
            // and finishes settles in one call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The checked exception is wrapped so that settle need not declare it.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void push(Class<? extends Activity> type, Intent intent, int requestCode) {
        // setup takes the activity through create, start and resume until it is visible.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture of the front activity, with the dialog showing drawn over it. */
    Bitmap screenshot() {
        View decor = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog: a 400x200 dialog on an 800x480 screen is drawn offset by (200,
            // 140).
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                    (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        return bitmap;
    }

    void screenshot(File file) throws IOException {
        // Creates target/play if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
