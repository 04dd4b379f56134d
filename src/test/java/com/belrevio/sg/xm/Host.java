package com.belrevio.sg.xm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dj.tools.utils.DJ_Log;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Plays the host's part for the start and the tests: Android's launch and the game page. */
final class Host {
    /**
     * Counts tasks that were handed to a thread but have not finished. Settle returns only at
     * zero.
     */
    private static final AtomicInteger background = new AtomicInteger();
    /**
     * A cached pool starts a thread when none is idle, so a task never waits in a queue behind
     * another.
     */
    private static final ExecutorService threads = Executors.newCachedThreadPool();
    private int pageSeen;
    private int sdkSeen;
    private int toastsSeen;
    private int dialogsSeen;

    /** Launches the activity that the manifest declares as the launcher. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // Background tasks run on threads of their own, counted so that settle can wait for them.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before the hand-off rather than inside the task, so settle cannot see zero
            // in the gap before the thread starts.
            background.incrementAndGet();
            threads.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still counts down. Otherwise settle would
                    // wait forever.
                    background.decrementAndGet();
                }
            });
        });
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is null when the manifest declares no launcher, and the next line then
        // throws NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start and resume, so the activity's SDK init has run when this
        // returns.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The page calls sendToNative; then the main looper runs until the work it started is done. */
    static void send(String message) throws InterruptedException {
        EgretNativeAndroid.callFromPage("sendToNative", message);
        settle(null);
    }

    /** Runs the main looper, and waits for background tasks, until both are idle; report sees each step. */
    static void settle(Host report) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        if (report != null) {
            report.print();
        }
        // Both must be idle at the same check, because a background task may post new work to the
        // main looper. This never returns while a task is still running.
        while (background.get() > 0 || !main.isIdle()) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                // One task at a time, so report can print after each step.
                main.runOneTask();
                if (report != null) {
                    report.print();
                }
            }
        }
    }

    /** What the page received, in order. */
    static List<String> page() {
        return logs(EgretNativeAndroid.PAGE_TAG);
    }

    /** What the SDK logged, in order. */
    static List<String> sdk() {
        return logs(DJ_Log.TAG);
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Prints what the page received, what the SDK logged, the toast and the dialogs since the last print. */
    void print() {
        List<String> page = page();
        // The counters are indexes into logs that only grow within a run, so each entry is printed
        // once.
        for (; pageSeen < page.size(); pageSeen++) {
            System.out.println("page <- " + page.get(pageSeen));
        }
        List<String> sdk = sdk();
        for (; sdkSeen < sdk.size(); sdkSeen++) {
            System.out.println("sdk: " + sdk.get(sdkSeen));
        }
        // Only the latest toast's text is printed. Earlier toasts shown since the last print are
        // counted but skipped.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            // Any shown dialog that is not an AlertDialog makes this cast throw.
            AlertDialog dialog = (AlertDialog) dialogs.get(dialogsSeen);
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        }
    }
}
