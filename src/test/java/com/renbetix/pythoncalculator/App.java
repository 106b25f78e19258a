package com.renbetix.pythoncalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as its user does: launched from the launcher, driven through its layouts. */
class App {

    /**
     * The launcher intent picks the activity, as a tap on the icon would; the cast throws unless
     * that activity is a MainActivity.
     */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs whatever setup posted to the UI thread, so the caller sees the activity settled.
        idle();
        return (MainActivity) activity;
    }

    static InitializeActivity install(InitializeActivity initialize) throws Exception {
        initialize.findViewById(R.id.function_button).performClick();
        return installed(initialize);
    }

    /**
     * Waits until the install that InitializeActivity's button began has ended, well or not, and
     * after a good one until the interpreter is executable.
     */
    static InitializeActivity installed(InitializeActivity initialize) throws Exception {
        // A failed install finishes the activity, while a good one shows update_hint3, so either
        // ends the wait.
        waitFor(() -> initialize.isFinishing()
                || text(initialize, R.id.hint).equals(initialize.getString(R.string.update_hint3)));
        if (!initialize.isFinishing()) {
            // The hint can be shown before the interpreter file may run, so a good install also
            // waits for that.
            waitFor(new File(initialize.getFilesDir(), "libpython/python")::canExecute);
        }
        return initialize;
    }

    static InitializeActivity installRuntime() throws Exception {
        return install(Robolectric.buildActivity(InitializeActivity.class).setup().get());
    }

    /** Taps the button with that label; after Enter, waits until the answer is shown. */
    static void press(Activity activity, String label) throws InterruptedException {
        // find gives null for a label that no button shows exactly, and the click then throws
        // NullPointerException.
        find(activity.getWindow().getDecorView(), label).performClick();
        if (label.equals("Enter")) {
            // Only Enter sends a line to Python, so no other key has an answer to wait for.
            answered(activity);
        }
    }

    /** Waits until the calculator has shown the answer and cleared its input. */
    static void answered(Activity main) throws InterruptedException {
        waitFor(() -> text(main, R.id.textEdit).isEmpty());
    }

    /**
     * Depth-first in child order, so the first button with that exact text wins.
     */
    private static View find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The class name of the activity that activity started last, or null when it started none. */
    static String nextStarted(Activity activity) {
        // Robolectric takes the intent out of its record here, so a later call gives another
        // intent or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs every task queued on the main looper, which Robolectric holds back until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round idles so work posted to the
        // UI thread can run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checks once more so a condition met in the last round still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
