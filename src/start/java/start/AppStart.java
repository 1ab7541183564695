/*
 * Drives an Android app under Robolectric from a script of user steps, keeping its own stack of
 * activity controllers because a started activity is only recorded, not run. run calls boot, then
 * step for each script line; a step acts on the top activity's views, dialog or permission
 * request, then run(millis) idles the main looper in real time. follow turns recorded activity and
 * service starts into open calls and service commands, closes finishing activities through close,
 * and resumes whatever is left on top. The resumed and stopped sets and the callers, requests and
 * requestCodes maps are shared by open, close and follow, so lifecycle calls happen once and
 * results reach the activity that asked. show compares a text rendering of the screen with the
 * last one and prints it and writes a numbered PNG only when it changed.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The start: the app's host here. It runs the launcher activity under Robolectric with the
 * stand-in servers, keeps the main looper going in real time, follows the activities the app
 * starts and finishes, and takes a user's steps from a script (-Dscript=file, one step a line):
 * start | type ID TEXT | tap ID-or-TEXT | dialog positive|negative|neutral | permissions allow|deny
 * | back | wait SECONDS | car SERIAL (parks the car stand-in by the phone) | browse WEBVIEW-ID (the
 * browser's part: load the web view's page and hand its redirect to the view's client). After each
 * step it prints the screen (activity, with its tab children, and visible texts) when it changed,
 * and saves a PNG of it in target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The running activities, bottom first; top() reads the last element, open pushes and follow
     * or open pops through close.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Activities resumed; open adds the new one after setup, and follow resumes the top only when
     * it is absent here, so resume is not repeated.
     */
    private final Set<Activity> resumed = new HashSet<>();
    /**
     * Activities stopped while covered; follow restarts the top only when removing it from here
     * succeeds, and close skips stop for members.
     */
    private final Set<Activity> stopped = new HashSet<>();
    /**
     * For each activity started for a result, the activity that asked; filled by open only for a
     * request code of 0 or more.
     */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /**
     * The intent each such activity was started with, handed back through receiveResult so the
     * caller's request is matched.
     */
    private final Map<Activity, Intent> requests = new HashMap<>();
    /**
     * The request code of each such activity, read when the result goes through an ActivityGroup
     * host.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Service controllers created in bindServices, keyed by class name, so follow can send start
     * commands to the same instances.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private File out = new File("target/start");
    /**
     * Text of the last printed screen; empty means nothing shown yet or the app has closed.
     */
    private String lastScreen = "";
    /**
     * The last toast printed, so a toast is printed once however many passes still report it.
     */
    private String lastToast = null;
    /**
     * The permission request last answered; getLastRequestedPermission keeps returning it, so this
     * stops it being answered or listed again.
     */
    private PermissionsRequest answered = null;
    /**
     * Counter prefixing PNG names, so files sort in step order: 01, 02, and so on.
     */
    private int shots = 0;
    /**
     * False when boot(false) is used: steps are not echoed, no screen is printed or saved, and
     * each step idles 100 ms instead of 500.
     */
    private boolean shown;
    /** The intents that left the app (browser, dialer...), for the tests. */
    public final List<Intent> left = new ArrayList<>();
    /** The services the app stopped, for the tests. */
    public final List<Intent> stoppedServices = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // The script path comes as a system property; without it the run fails before anything
        // starts.
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("give the step script: -Dscript=FILE");
        }
        boot(true);
        // The launcher is opened before the script lines, so a script need not begin with start.
        step("start");
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            // Lines are trimmed first, so blank lines and lines starting with # after any indent
            // are skipped.
            if (!line.isEmpty() && !line.startsWith("#")) {
                step(line);
            }
        }
    }

    /**
     * Starts the stand-ins and binds the app's services. The screens' tests drive the app so too,
     * with shown false: no printing and no PNGs.
     */
    public void boot(boolean shown) throws Exception {
        this.shown = shown;
        standins.StandIns.start();
        app = RuntimeEnvironment.getApplication();
        if (shown) {
            // A shown run empties target/start, so the numbered PNGs there all come from this run.
            out.mkdirs();
            for (File old : out.listFiles()) {
                old.delete();
            }
        }
        bindServices();
    }

    /** The app's own services run for real: bindService reaches the service's onBind. */
    private void bindServices() throws Exception {
        // The services declared for the app's package; a null array means none and is treated as
        // empty.
        ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos == null ? new ServiceInfo[0] : infos) {
            Intent intent = new Intent().setClassName(app, info.name);
            // Each service is built and created once, and the binder its onBind returns is
            // registered on the shadow application, so a later bindService for this intent
            // connects to that same binder.
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> service = Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(info.name), intent).create();
            // Kept by class name so follow can deliver start commands to this instance.
            services.put(info.name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, info.name), service.get().onBind(intent));
        }
    }

    public void step(String line) throws Exception {
        if (shown) {
            System.out.println("> " + line);
        }
        // Splits at the first run of spaces only: for "type username John Smith" the command is
        // type and arg is "username John Smith".
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
        case "start":
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launcher, null);
            break;
        case "type":
            // The second split gives id "username" and text "John Smith"; with no text the field
            // is cleared.
            String[] idAndText = arg.split("\\s+", 2);
            ((TextView) find(idAndText[0])).setText(idAndText.length > 1 ? idAndText[1] : "");
            break;
        case "tap":
            tap(find(arg));
            break;
        case "dialog":
            // Any word other than positive or negative selects the neutral button.
            int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                    : arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            // dialog() returns null when the latest dialog is not showing, so this check comes
            // before the cast and click.
            if (dialog() == null) {
                throw new IllegalStateException("no dialog on the screen");
            }
            ((AlertDialog) dialog()).getButton(which).performClick();
            break;
        case "date":
            // date WEEKDAY|yyyy-mm-dd sets the date picker shown: the next such weekday (e.g. monday)
            Calendar day = Calendar.getInstance();
            // A numeric date sets year, month and day; the month is lowered by one because
            // Calendar months start at 0, so month 3 becomes 2.
            if (arg.matches("\\d+-\\d+-\\d+")) {
                String[] ymd = arg.split("-");
                day.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            } else {
                // Counting starts from tomorrow, so naming today's weekday gives the one a week
                // later; the argument must be an English weekday name, compared with the US long
                // name ignoring case.
                do {
                    day.add(Calendar.DATE, 1);
                } while (!day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US).equalsIgnoreCase(arg));
            }
            ((DatePickerDialog) dialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            break;
        case "time":
            // time HH:MM sets the time picker shown
            String[] hm = arg.split(":");
            ((TimePickerDialog) dialog()).updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
            break;
        case "permissions":
            // The last request recorded for the top activity; one equal to answered has already
            // been handled and counts as none.
            PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request == null || request == answered) {
                throw new IllegalStateException("no permission request on the screen");
            }
            // The array starts as zeros, which is PERMISSION_GRANTED, so allow only has to grant;
            // any other word fills it with PERMISSION_DENIED.
            int[] results = new int[request.requestedPermissions.length];
            if (arg.equals("allow")) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            answered = request;
            // The result goes straight to onRequestPermissionsResult, as it would after the
            // system's dialog.
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            break;
        case "back":
            // The target is chosen once, so the down and up events both go to the same place: the
            // showing dialog, else the top activity.
            Dialog d = dialog();
            for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (d != null) {
                    d.dispatchKeyEvent(key);
                } else {
                    top().dispatchKeyEvent(key);
                }
            }
            break;
        case "browse":
            WebView web = (WebView) find(arg);
            // The web view's last loaded page is fetched directly with redirects off, so its
            // Location header can be read.
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            page.setInstanceFollowRedirects(false);
            String location = page.getHeaderField("Location");
            // The web view's client may take the redirect by returning true from
            // shouldOverrideUrlLoading; otherwise the web view loads it itself.
            if (location != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location)) {
                web.loadUrl(location);
            }
            break;
        case "wait":
            // Seconds may be fractional: wait 1.5 idles the looper for 1500 ms of real time.
            run((long) (Double.parseDouble(arg) * 1000));
            break;
        case "car":
            standins.Car.park(arg);
            break;
        default:
            throw new IllegalArgumentException("unknown step: " + line);
        }
        // Each step then idles 500 ms, or 100 when not shown, so posted work and started
        // activities settle before the screen is shown.
        run(shown ? 500 : 100);
        show();
    }

    /** Runs the main looper for the given real time, following started and finished activities. */
    private void run(long millis) throws InterruptedException {
        // Each pass advances the looper's clock by the real time passed since the previous pass,
        // so the app's delayed messages run at about their real moment.
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            follow();
            // Checked after the pass, so even run(0) idles and follows once.
            if (now >= end) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private void follow() {
        Intent intent;
        // Activities started since the last pass are opened over the current top, which is passed
        // as their caller.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent, top());
        }
        // A started service's intent goes to the controller made at boot, with flags 0 and start
        // id 1; intents for classes not found there are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
            if (service != null) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // Stopped services are kept in stoppedServices for tests and printed when shown.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stoppedServices.add(intent);
            if (shown) {
                System.out.println("  service stopped: " + intent.getComponent().getShortClassName());
            }
        }
        // Walks from the top down so a removal does not shift the indexes still to check; close
        // also hands the finishing activity's result back.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(stack.remove(i));
            }
        }
        // When the activity above it has finished, the new top is restarted if it had been stopped
        // and then resumed, once.
        Activity top = top();
        if (top != null && !resumed.contains(top)) {
            if (stopped.remove(top)) {
                controllerOf(top).restart();
            }
            controllerOf(top).resume();
            resumed.add(top);
        }
        // The latest toast is printed only when its text differs from the one printed last.
        String toast = ShadowToast.getTextOfLatestToast();
        if (shown && toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
    }

    public void open(Intent intent, Activity caller) {
        ComponentName component = intent.getComponent();
        // An intent with no component or for another package leaves the app and is recorded in
        // left, except a permission request, which the permissions step answers.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                left.add(intent);
                if (shown) {
                    System.out.println("  leaves the app: " + intent);
                }
            }
            return;
        }
        // Each start is also kept with its request code (-1 when no result is asked for).
        ShadowActivity.IntentForResult forResult = caller == null ? null
                : shadowOf(caller).getNextStartedActivityForResult();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // With FLAG_ACTIVITY_CLEAR_TOP the topmost instance of the class and everything above
            // it are closed and a new one is built: stack A B C, opening B with the flag, closes C
            // and B and leaves A then a new B.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() == type) {
                        while (stack.size() > i) {
                            close(stack.remove(stack.size() - 1));
                        }
                        break;
                    }
                }
            }
            // A singleTask activity already running comes back to the top and gets the intent.
            for (int i = 0; i < stack.size(); i++) {
                // Launch mode is read from the manifest entry of this component.
                if (stack.get(i).get().getClass() == type
                        && app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    // Everything above it is closed first: with A singleTask, stack A B C becomes
                    // A, which then gets the intent through onNewIntent.
                    while (stack.size() > i + 1) {
                        close(stack.remove(stack.size() - 1));
                    }
                    stack.get(i).newIntent(intent);
                    return;
                }
            }
            // The covered activity is paused if resumed and stopped unless finishing; the set
            // operations make each call happen once.
            Activity below = top();
            if (below != null && resumed.remove(below)) {
                controllerOf(below).pause();
            }
            if (below != null && !below.isFinishing() && stopped.add(below)) {
                controllerOf(below).stop();
            }
            // setup creates, starts, resumes and shows the activity, so it goes into resumed
            // directly.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            resumed.add(controller.get());
            // A plain startActivity records request code -1, so only a start for a result keeps
            // caller, intent and code until close.
            if (forResult != null && forResult.requestCode >= 0) {
                callers.put(controller.get(), caller);
                requests.put(controller.get(), intent);
                requestCodes.put(controller.get(), forResult.requestCode);
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        // Pause only if resumed and stop only if not already stopped, then destroy; removing from
        // the sets keeps them in step with the stack.
        if (resumed.remove(activity)) {
            controller.pause();
        }
        if (!stopped.remove(activity)) {
            controller.stop();
        }
        controller.destroy();
        Activity caller = callers.remove(activity);
        if (caller instanceof ActivityGroup && ((ActivityGroup) caller).getCurrentActivity() != null) {
            // A tab activity asked, through its host (which Robolectric does not record): as on a
            // phone, the host gets the result addressed to that tab.
            requests.remove(activity);
            // Reached by reflection, with the host's current tab id, the kept request code, and
            // the finishing activity's result code and data.
            ReflectionHelpers.callInstanceMethod(ActivityGroup.class, caller, "dispatchActivityResult",
                    ClassParameter.from(String.class, ((ActivityGroup) caller).getLocalActivityManager().getCurrentId()),
                    ClassParameter.from(int.class, requestCodes.remove(activity)),
                    ClassParameter.from(int.class, shadowOf(activity).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(activity).getResultIntent()),
                    ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        } else if (caller != null && !caller.isDestroyed()) {
            // Any other caller still alive gets the result through receiveResult, matched to its
            // request by the original intent.
            shadowOf(caller).receiveResult(requests.remove(activity), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        // Searches by identity; an activity not on the stack is an error.
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not running: " + activity);
    }

    public Activity top() {
        // Null when no activity runs; the steps that use it (type, tap, permissions, back, browse)
        // expect an activity on screen.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Dialog dialog() {
        // Only the most recent dialog counts, and only while showing; an older dialog still open
        // behind it is not found.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A view of the dialog, else of the screen, by id name or by its text. */
    private View find(String name) {
        // Roots are searched in order: the dialog, the top activity's window, then each nested tab
        // activity's window.
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        // a tab activity's views are in their own id space: look them up in the tab activity
        for (Activity a = top(); a instanceof ActivityGroup
                && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null;) {
            a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
            roots.add(a.getWindow().getDecorView());
        }
        // getIdentifier gives 0 for an unknown name, which skips findViewById and goes to text
        // search, so "tap OK" matches a visible view whose whole text is OK.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v == null) {
                v = findText(root, name);
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on the screen");
    }

    private View findText(View view, String text) {
        // Depth-first; a view that is not shown is skipped with all its children, and the text
        // must match exactly, case included.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view holding it, or its list item. */
    private void tap(View view) {
        // Walks up the parents; at each level a view whose parent is an AdapterView is clicked as
        // that list's item at its position, else a clickable view gets performClick.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("nothing to tap at " + view);
    }

    /** Prints the screen and saves its PNG when it changed since last shown. */
    private void show() throws Exception {
        Activity top = top();
        // Nothing when not shown; when no activity is left, the closing is printed once and
        // lastScreen cleared.
        if (!shown) {
            return;
        }
        if (top == null) {
            if (!lastScreen.isEmpty()) {
                System.out.println("  (no screen: the app has closed)");
                lastScreen = "";
            }
            return;
        }
        // The name lists the host and each current tab child, as Host > Child, and the PNG name
        // uses Host-Child.
        StringBuilder name = new StringBuilder(top.getClass().getSimpleName());
        for (Activity a = top; a instanceof ActivityGroup
                && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null;) {
            a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
            name.append(" > ").append(a.getClass().getSimpleName());
        }
        StringBuilder texts = new StringBuilder();
        View screen = top.getWindow().getDecorView();
        texts(screen, texts);
        Dialog d = dialog();
        if (d != null) {
            texts.append("\n  dialog:");
            texts(d.getWindow().getDecorView(), texts);
        }
        // An unanswered permission request is part of the screen, listed by the last part of each
        // name, so android.permission.CAMERA shows as CAMERA.
        PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answered) {
            texts.append("\n  permission request:");
            for (String permission : request.requestedPermissions) {
                texts.append(" ").append(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        String now = name + texts.toString();
        // The compared text includes dialog and permission lines, so a change in either prints a
        // new screen and writes a PNG.
        if (now.equals(lastScreen)) {
            return;
        }
        lastScreen = now;
        System.out.println("  screen: " + name + texts);
        // At least 1 by 1 pixel, since createBitmap rejects a zero width or height, as before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (d != null) {
            View dialogView = d.getWindow().getDecorView();
            // The dialog is drawn centred over the screen: a 1080-wide screen and 900-wide dialog
            // shift it 90 pixels right.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The third screen of Host > Child is saved as 03-Host-Child.png.
        File png = new File(out, String.format("%02d-%s.png", ++shots, name.toString().replace(" > ", "-")));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private void texts(View view, StringBuilder texts) {
        // Visible TextViews in depth-first order, one per indented line; an empty one shows its
        // hint in brackets, and a view that is not shown is skipped with its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                // As shown: a password field shows dots.
                CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                        : text.getTransformationMethod().getTransformation(text.getText(), text);
                texts.append("\n    ").append(shown);
            } else if (text.getHint() != null) {
                texts.append("\n    [").append(text.getHint()).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
    }
}
