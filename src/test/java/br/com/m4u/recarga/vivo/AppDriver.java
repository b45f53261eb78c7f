/*
 * Drives the app's activities under Robolectric with its own stack of activity controllers in
 * place of the system task. start and launch build an activity and push it onto the stack. settle
 * then repeats a cycle until the app has been quiet for a while: it idles the main looper, starts
 * the in-app activities the app asked for, and pops finished ones while handing their results to
 * the activity below. view, click, type and clickText act on a showing dialog first and otherwise
 * on the top activity. Each of them returns through settle, so the next call sees a rested app.
 * The constructor has to run before app code that reads the device id or loads Retrofit.
 */
package br.com.m4u.recarga.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app as Android would under Robolectric: starts the activities it asks for, returns
 * their results, and reads and works the screen on top.
 */
public class AppDriver {

    /**
     * How long settle must see no progress and no background work before it treats the app as at
     * rest.
     */
    private static final long QUIET_MS = 400;

    /**
     * One activity on the stack: its lifecycle controller, the intent that built it, and the
     * request code its result goes back under, which is -1 when no result is wanted.
     */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The head of the deque is the activity on screen; push, pop and peek all work there.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();

    public AppDriver() {
        // A device has an ANDROID_ID (read by the Hashify SDK and DeviceInfo); Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1e7b5d4086");
        // Retrofit picks its platform by the VM name once: as on a device, so callbacks reach the main thread.
        String vm = System.getProperty("java.vm.name");
        // Set only around the class load below and restored in finally, so the rest of the run
        // sees the real VM name.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName with initialize true runs Retrofit's static setup now, while the
            // property still reads Dalvik.
            Class.forName("retrofit2.Platform", true, AppDriver.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the manifest's launcher activity and lets the splash run. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // -1 marks a start that expects no result.
        start(intent, -1);
        // A fixed real-time wait before settling. Without it, settle could stop after its 400 ms
        // quiet window while time-driven work in the launched activity is still pending.
        sleep(2300);
        return settle();
    }

    public Activity start(Intent intent) {
        start(intent, -1);
        return settle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            // CLEAR_TASK destroys every activity on the stack before the new one is built.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().controller.pause().stop().destroy();
                }
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // CLEAR_TOP pops down to an activity of the same component. If one is found, it is
                // brought back to the front instead of a new one being built.
                while (!stack.isEmpty() && !stack.peek().intent.getComponent().equals(intent.getComponent())) {
                    stack.pop().controller.pause().stop().destroy();
                }
                if (!stack.isEmpty()) {
                    stack.peek().controller.restart().start().resume();
                    return;
                }
            }
            // The covered activity is paused and stopped unless it is already finishing.
            if (!stack.isEmpty() && !stack.peek().controller.get().isFinishing()) {
                stack.peek().controller.pause().stop();
            }
            // Only classes on the test classpath can be built; an unknown class ends in
            // IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Entry entry = new Entry();
            entry.intent = intent;
            entry.requestCode = requestCode;
            entry.controller = Robolectric.buildActivity(type, intent);
            stack.push(entry);
            // setup takes the activity through create, start, post-create, resume and visible, so
            // it is on screen when start returns.
            entry.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the background work until the app rests. */
    public Activity settle() {
        // A hard limit of 60 s: past it, settle returns whatever is on top even if the app never
        // rested.
        long deadline = System.currentTimeMillis() + 60000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean progressed = false;
            // Drains every start request made since the last pass. Each one is inserted at index
            // 0, so the list ends in the reverse of the order in which they were handed out.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult s : started) {
                // Only intents aimed at a component in this app's package are started. Others,
                // including implicit intents with no component, are taken off the queue and
                // dropped.
                if (s.intent.getComponent() != null && s.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(s.intent, s.requestCode);
                    progressed = true;
                }
            }
            // Only the top activity is checked per pass; the next pass checks whatever top is
            // left.
            if (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
                finishTop();
                progressed = true;
            }
            // Any step taken, or any work still pending, restarts the quiet clock. settle ends
            // only after QUIET_MS of nothing, i.e. about twenty idle passes of 20 ms each.
            if (progressed || busy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                break;
            }
            sleep(20);
        }
        return current();
    }

    private boolean busy() {
        // AsyncTask's shared pool counts as busy while a task runs or waits in its queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // OkHttp (Retrofit) names its thread after the URL while a call runs.
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            if (threads[i].getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    private void finishTop() {
        Entry done = stack.pop();
        Activity activity = done.controller.get();
        // The result code and data are read before destroy, as the activity set them through
        // setResult.
        int resultCode = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        done.controller.pause().stop().destroy();
        if (!stack.isEmpty()) {
            Entry top = stack.peek();
            // Only starts with a request code of 0 or more get onActivityResult; -1 means a plain
            // start.
            if (done.requestCode >= 0) {
                shadowOf(top.controller.get()).callOnActivityResult(done.requestCode, resultCode, data);
            }
            // The revealed activity gets its result first and is then restarted, started and
            // resumed.
            top.controller.restart().start().resume();
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    public Activity back() {
        // Needs a non-empty stack. If the back press finishes the activity, settle pops it and
        // resumes the one below.
        current().onBackPressed();
        return settle();
    }

    public View view(String idName) {
        // The id is looked up by name in the app's own resources; an unknown name gives 0.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so an id present in both places resolves to the
        // dialog's view.
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return found != null ? found : current().findViewById(id);
    }

    public Activity click(String idName) {
        view(idName).performClick();
        return settle();
    }

    public Activity type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return settle();
    }

    /** Clicks the view that shows this text, in the dialog on top or else on the screen. */
    public Activity clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = null;
        if (dialog != null && dialog.isShowing()) {
            found = find(dialog.getWindow().getDecorView(), text);
        }
        if (found == null) {
            found = find(current().getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new IllegalStateException("No view shows \"" + text + "\"\n" + screen());
        }
        // Text inside a list row is clicked through its AdapterView, so the list's item listener
        // receives the row's position and id.
        if (found.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) found.getParent();
            int position = list.getPositionForView(found);
            list.performItemClick(found, position, list.getItemIdAtPosition(position));
        } else {
            View clickable = found;
            // Other texts climb to the nearest clickable ancestor, e.g. a label inside a clickable
            // card. If none is clickable, the topmost view reached is clicked.
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            clickable.performClick();
        }
        return settle();
    }

    private View find(View view, String text) {
        // Invisible or gone subtrees are skipped, so a match must be visible at every level.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match needs the whole trimmed text, ignoring case. The first match in depth-first
        // order wins.
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen on top: its activity, the texts it shows, and any dialog or toast over it. */
    public String screen() {
        // Used as the failure message in assertions: one indented line per shown text, with hints
        // in brackets for empty fields.
        StringBuilder out = new StringBuilder("Screen: ").append(current().getClass().getSimpleName()).append('\n');
        texts(current().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty field with a hint shows the hint in brackets instead of its text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            out.append("  [").append(((TextView) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption is not lost; the wait is simply cut
            // short.
            Thread.currentThread().interrupt();
        }
    }
}
