package com.welsatro.ccbike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.welsatro.ccbike.model.bean.Bike;

import host.Accelerometer;
import host.BleLock;
import host.CameraApp;
import host.ScanCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app as Android would under Robolectric: activities and services are created from the
 * intents the app sends (through the manifest), results go back to the activity that asked, and
 * the main looper runs while the app's background work finishes. A user's actions are its methods.
 */
public class Driver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final PrintStream out;
    private int shots;
    private Location lastFix;

    public Driver(PrintStream out) {
        this.out = out;
        // a new app process: FileProvider reads its roots (kept in a static) again, for this run's folders
        try {
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // and AppModel's download folder (a static), under this run's storage
            ReflectionHelpers.setStaticField(com.welsatro.ccbike.model.AppModel.class, "filePath",
                    com.welsatro.ccbike.utils.FileUtil.getSDCardPath() + "/ccbike");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // frames (layout, animations) run one a step of settle(), not all at once, so an animation
        // takes its time as on a phone (the unlock's 30 s progress bar does not end before the lock answers)
        ShadowChoreographer.setPaused(true);
        try {
            BleLock.install();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Opens the launcher activity, as a tap on the app's icon does. */
    public void start() {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
    }

    /** Opens a screen by explicit intent; extras as KEY=VALUE (numbers of up to 9 digits become ints). */
    public void open(String className, String... extras) {
        Intent intent = new Intent().setClassName(app, className.contains(".") ? className
                : "com.welsatro.ccbike.view.activity." + className);
        for (String extra : extras) {
            String[] kv = extra.split("=", 2);
            if (kv[1].matches("-?\\d{1,9}")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        launch(intent, -1);
        settle();
    }

    public void tap(String id) {
        View view = find(id);
        if (!view.performClick() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.indexOfChild(view), view.getId());
        }
        settle();
    }

    public void type(String id, String text) {
        EditText field = (EditText) find(id);
        field.requestFocus();
        shadowOf(current()).setCurrentFocus(field);
        field.setText(text);
        settle();
    }

    public void check(String id) {
        View view = find(id);
        if (view instanceof CompoundButton && view.getParent() instanceof RadioGroup) {
            ((RadioGroup) view.getParent()).check(view.getId());
        } else {
            ((CompoundButton) view).toggle();
        }
        settle();
    }

    /** Selects item n of a spinner or list. */
    public void select(String id, int n) {
        ((AdapterView<?>) find(id)).setSelection(n);
        settle();
    }

    /** Scrolls a list (EasyRecyclerView) to row n, which binds it, and taps the middle of that row. */
    public void row(String listId, int n) {
        RecyclerView list = ((EasyRecyclerView) find(listId)).getRecyclerView();
        list.scrollToPosition(n);
        settle();
        View row = list.getLayoutManager().findViewByPosition(n);
        if (row == null) {
            throw new IllegalArgumentException("no row " + n + " in " + listId);
        }
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The back key: closes the screen's top dialog if one shows, else the screen's own back handling. */
    public void back() {
        View top = topWindow();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView() == top) {
                dialog.onBackPressed();
                settle();
                return;
            }
        }
        current().onBackPressed();
        settle();
    }

    /** A drawer item, or an item of the screen's options menu. */
    public void menu(String id) {
        int resId = id(id);
        View nav = current().findViewById(id("nav_view"));
        if (nav instanceof NavigationView && ((NavigationView) nav).getMenu().findItem(resId) != null) {
            ((NavigationView) nav).getMenu().performIdentifierAction(resId, 0);
        } else {
            shadowOf(current()).clickMenuItem(resId);
        }
        settle();
    }

    /** Taps marker n of the screen's map. */
    public void marker(int n) {
        MapView map = (MapView) find("bmapView");
        map.getMap().performMarkerClick(map.getMap().getMarkers().get(n));
        settle();
    }

    /** A GPS fix, as the location device reports it: a second at least after the last one, with the speed since then. */
    public void location(double latitude, double longitude) {
        if (lastFix != null) {
            long wait = lastFix.getElapsedRealtimeMillis() + 1000 - SystemClock.elapsedRealtime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, wait)));
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (lastFix != null) {
            fix.setSpeed(lastFix.distanceTo(fix) * 1e9f / (fix.getElapsedRealtimeNanos() - lastFix.getElapsedRealtimeNanos()));
        }
        lastFix = fix;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        settle();
    }

    /** The phone's holder walks n steps (the accelerometer device). */
    public void steps(int n) {
        Accelerometer.walk(app, n);
        settle();
    }

    /**
     * The rider at a bike's lock (default: the one the app connected to last): "close" locks it;
     * "open", "fail" or "silent" sets how it answers the app's next open command.
     */
    public void lock(String action, String lockId) {
        BleLock lock = BleLock.get(lockId);
        if ("close".equals(action)) {
            lock.close();
        } else if ("open".equals(action)) {
            lock.answerOpen();
        } else if ("fail".equals(action)) {
            lock.failNextOpen();
        } else if ("silent".equals(action)) {
            lock.setSilent(true);
        } else {
            throw new IllegalArgumentException("lock open|close|fail|silent");
        }
        settle();
    }

    /** Holds a QR code of text in front of the scan screen's camera. */
    public void camera(String text) throws Exception {
        ScanCamera.show(current(), text);
        settle();
    }

    /** Lets ms pass, on the looper's clock (handler delays) and the real one (java.util.Timer). */
    public void waitFor(long ms) {
        for (long passed = 0; passed < ms; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - passed)));
            pause(Math.min(100, ms - passed));
            changes();
        }
        settle();
    }

    /** Prints the foreground screen, its visible texts, the last toast and any dialog; saves a PNG. */
    public String show() {
        StringBuilder text = new StringBuilder();
        Activity activity = current();
        text.append("screen: ").append(activity == null ? "(none)" : activity.getClass().getSimpleName()).append('\n');
        if (activity != null) {
            text.append("texts:").append(texts(activity.getWindow().getDecorView())).append('\n');
            View map = activity.findViewById(id("bmapView"));
            if (map instanceof MapView && map.isShown()) {
                BaiduMap baiduMap = ((MapView) map).getMap();
                text.append("map: centre ").append(baiduMap.getMapStatus().target.latitude).append(',')
                        .append(baiduMap.getMapStatus().target.longitude).append(" markers");
                for (Marker marker : baiduMap.getMarkers()) {
                    Bike bike = (Bike) marker.getExtraInfo().getSerializable("data");
                    text.append(' ').append(bike.getId()).append(bike.isPacket() ? "(packet)" : "");
                }
                text.append('\n');
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            text.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        View top = topWindow();
        if (top != null && (activity == null || top != activity.getWindow().getDecorView())) {
            text.append("dialog:").append(texts(top)).append('\n');
        }
        out.print(text);
        if (activity != null) {
            save(top != null ? top : activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        }
        return text.toString();
    }

    /** The text a view shows. */
    public String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Logs in from the launcher with the SMS code the server sent to phone. */
    public void logIn(String phone) throws Exception {
        start();
        type("et_phone", phone);
        tap("btn_send_code");
        type("et_code", ServerTest.lastCode(phone));
        tap("btn_login");
    }

    /** The resource id of an id name of the app or its libraries. */
    public int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** The view with that id, looked for in the top window first (dialog, popup), then the screen. */
    public View find(String name) {
        int id = id(name);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        View view = current().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + current().getClass().getSimpleName());
        }
        return view;
    }

    /** Runs the app until it is quiet: activities and services it started are created, finished ones closed. */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            if (changes() || busy()) {
                quiet = 0;
                pause(5);
            } else {
                quiet++;
                pause(20);
            }
        }
    }

    /** True while the app's background work (Rx, OkHttp, the stand-ins' and the server's threads) runs. */
    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (thread != Thread.currentThread() && thread.getState() == Thread.State.RUNNABLE
                    && name.matches("(Rx|OkHttp|Thread-|pool-|stub-server).*")) {
                return true;
            }
        }
        return false;
    }

    private boolean changes() {
        boolean changed = BleLock.discover(app);
        shadowOf(Looper.getMainLooper()).idle();
        if (ReflectionHelpers.<Boolean>getField(Choreographer.getInstance(), "mFrameScheduled")) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            changed = true;
        }
        Intent plain;
        while (current() == null && (plain = shadowOf(app).getNextStartedActivity()) != null) {
            launch(plain, -1);
            changed = true;
        }
        changed |= launchStarted();
        for (int i = stack.size() - 1; i >= 0; i = Math.min(i, stack.size()) - 1) {
            if (stack.get(i).get().isFinishing()) {
                close(stack.get(i));
                changed = true;
            }
        }
        return changed;
    }

    /** Opens the screens that the foreground one started. */
    private boolean launchStarted() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while (current() != null && (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            launch(started.intent, started.requestCode);
            changed = true;
        }
        return changed;
    }

    private void launch(Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            allow(intent, requestCode);
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null && device(intent, requestCode)) {
                return;
            }
            if (info == null) {
                out.println("(nothing here handles " + intent + ")");
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            if (app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> existing : stack) {
                    if (existing.get().getClass() == type) {
                        toFront(existing, intent);
                        return;
                    }
                }
            }
            Activity previous = current();
            if (previous != null) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            requestCodes.put(controller.get(), requestCode);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** singleTask: the screens above the one instance finish, and it comes to the front with the intent. */
    private void toFront(ActivityController<? extends Activity> existing, Intent intent) {
        while (current() != existing.get()) {
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            top.pause().stop().destroy();
            Integer requestCode = requestCodes.remove(top.get());
            if (current() == existing.get() && requestCode != null && requestCode >= 0) {
                shadowOf(existing.get()).callOnActivityResult(requestCode, shadowOf(top.get()).getResultCode(),
                        shadowOf(top.get()).getResultIntent());
            }
        }
        existing.newIntent(intent).restart().resume();
    }

    /** Intents that the phone's own apps answer: the camera and the gallery. */
    private boolean device(Intent intent, int requestCode) {
        try {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                shadowOf(current()).callOnActivityResult(requestCode, CameraApp.capture(app, intent), null);
                return true;
            }
            if (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                shadowOf(current()).callOnActivityResult(requestCode, Activity.RESULT_OK, CameraApp.pick(app));
                return true;
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** The system's permission dialog, where the user allows what the app asks for. */
    private void allow(Intent intent, int requestCode) {
        String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        int[] results = new int[names.length];
        current().onRequestPermissionsResult(requestCode, names, results);
    }

    private void close(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        boolean wasTop = activity == current();
        controller.pause().stop().destroy();
        stack.remove(controller);
        Integer requestCode = requestCodes.remove(activity);
        Activity top = current();
        if (wasTop && top != null) {
            if (requestCode != null && requestCode >= 0) {
                shadowOf(top).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                // what it started on the result opens first, as on Android
                launchStarted();
            }
            if (current() == top && !top.isFinishing()) {
                // as Android: a screen that finished itself or started another on the result is not resumed
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The current screen's window, then its dialogs and popups (and those of no screen), newest last. */
    private List<View> windows() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> screens = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            screens.add(controller.get().getWindow().getDecorView());
        }
        List<View> windows = new ArrayList<>();
        if (current() != null) {
            windows.add(current().getWindow().getDecorView());
        }
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            Activity owner = owner(window.getContext());
            if (!screens.contains(window) && window.isShown() && (owner == null || owner == current())) {
                windows.add(window);
            }
        }
        return windows;
    }

    /** The screen a window's context belongs to. */
    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private View topWindow() {
        List<View> windows = windows();
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    private void save(View view, String name) {
        if (view.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            out.println("saved " + file);
        } catch (java.io.IOException e) {
            out.println("could not save " + file + ": " + e);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
