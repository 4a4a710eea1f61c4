/*
 * Runs the app inside Robolectric as an interactive host. run() reads commands from a file,
 * applies each one to the top activity, dialog, service or simulated sensors, then lets time pass
 * and prints what happened. A stack of activity controllers stands in for the task. settle()
 * starts the services and activities the app asked for and tears down finishing ones, and
 * service() builds ServiceMain lazily, on the first bind or start command, giving it a
 * HandlerThread as its main thread. Between runs the data directory and the location permission
 * are kept under target/host-state, and with host.again they are restored before a boot broadcast.
 */
package com.valnovia.netgps.host;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valnovia.netgps.AppTestBase;
import com.valnovia.netgps.service.ServiceMain;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app's start in its host, Robolectric: not a test (surefire's default includes skip the name),
 * start.sh runs it with the commands of the file -Dhost.commands names (README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {
    /**
     * The top activity is peek(); each entry is an already set-up controller, popped once its
     * activity finishes.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private SensorManager sensors;
    /**
     * Both sensors are registered with the shadow SensorManager in run, so the app's listeners
     * find them and the heading and pressure commands can feed them.
     */
    private Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    private Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
    /**
     * The last permission request that grant has answered, compared by identity so that neither
     * grant nor show treats it as pending again.
     */
    private ShadowActivity.PermissionsRequest answered;
    /** What ActivityManager reports of the service: started, and in the foreground while it says so. */
    private final ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
    /** The app's data and permission as the last run left them (README: --again). */
    private static final Path SAVED = Paths.get("target/host-state");

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // frames come as time passes (the banner animates forever)
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sensors).addSensor(rotation);
        Shadows.shadowOf(sensors).addSensor(pressure);
        // Binding ServiceMain yields a Binder that hands out the real service's local interface,
        // so ServiceMain is only built when the app first binds.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceMain.class), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        return service(null).queryLocalInterface(descriptor);
                    }
                });
        if (Boolean.getBoolean("host.again")) { // the phone restarted: the app's files stay, then the boot
            // The saved files are restored before the boot broadcast, so the boot receiver sees
            // the previous run's data.
            copy(SAVED.resolve("data"), app.getDataDir().toPath());
            if (Files.exists(SAVED.resolve("granted"))) Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // settle delivers any service start the boot receiver asked for.
            settle();
        }
        // Opens the launcher activity as tapping the app icon would.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        step();
        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("host.commands")))) {
            // Reading stops at end of file or at a line that is just quit; blank lines and lines
            // starting with # are skipped.
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                System.out.println("> " + line.trim());
                try {
                    command(line.trim().split("\\s+"));
                    // step runs only after a command that did not throw; a failing command is
                    // printed with "! " and the next line still runs.
                    step();
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
        }
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        if (serviceController != null) serviceController.destroy();
        // Cleared so tearDownApp does not destroy the service a second time.
        serviceController = null;
        try (Stream<Path> old = Files.exists(SAVED) ? Files.walk(SAVED) : Stream.empty()) {
            // Reverse order puts each file before its directory, so every directory is already
            // empty when it is deleted.
            old.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        copy(app.getDataDir().toPath(), SAVED.resolve("data"));
        // The permission is remembered only by the presence of an empty granted file.
        if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            Files.createFile(SAVED.resolve("granted"));
    }

    /** Copies the files under from into to, in place (the app's open logs.db keeps its file). */
    private static void copy(Path from, Path to) throws IOException {
        // A missing source copies nothing, which is the case on a first run.
        try (Stream<Path> files = Files.exists(from) ? Files.walk(from) : Stream.empty()) {
            // The cast turns the stream into an Iterable, so the loop body can throw IOException,
            // which a forEach lambda could not.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Resolving the relative path as a string lets the target mirror the source tree
                // even when the two paths belong to different file systems.
                Path t = to.resolve(from.relativize(f).toString());
                Files.createDirectories(t.getParent());
                Files.write(t, Files.readAllBytes(f));
            }
        }
    }

    /**
     * AppTestBase.startService without idling the main looper, whose work (bind) asks for it: the
     * start command with the intent the app started it with (start), or on the first bind.
     */
    private IBinder service(Intent start) {
        Intent intent = start != null ? start : new Intent(app, ServiceMain.class);
        // The first call runs onCreate directly rather than through the controller, and then falls
        // through to a start command even for a bind, using a plain intent.
        if (serviceController == null) {
            serviceController = Robolectric.buildService(ServiceMain.class, intent);
            serviceController.get().onCreate();
            try {
                serviceThread = giveOwnMainThread(serviceController.get());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            running.service = new ComponentName(app, ServiceMain.class);
            running.started = true;
            // From here on, ActivityManager reports ServiceMain as a started service.
            Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        } else if (start == null) return serviceController.get().onBind(null);
        serviceController.get().onStartCommand(intent, 0, 1);
        return serviceController.get().onBind(null);
    }

    private void command(String[] c) throws Exception {
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        double[] n = new double[c.length];
        // Numeric arguments are parsed into n at the same positions; a word becomes 0 and n[0] is
        // always 0. Too few arguments throw an index error, which run prints.
        for (int i = 1; i < c.length; i++) n[i] = c[i].matches("-?[0-9.]+") ? Double.parseDouble(c[i]) : 0;
        switch (c[0]) {
            case "show":
                show(top);
                break;
            case "tap":
            case "type":
                View v = find(top, c[1]);
                // Everything after the second word, rejoined with single spaces: "type cte2/et
                // hello  world" gives "hello world".
                String text = c.length > 2 ? String.join(" ", c).split("\\s+", 3)[2] : "";
                // A disabled view is only reported, never tapped or filled in.
                if (!v.isEnabled()) System.out.println("(" + c[1] + " is disabled)");
                else if (c[0].equals("tap")) v.performClick();
                else if (v instanceof RatingBar) ((RatingBar) v).setRating(Float.parseFloat(text));
                else ((TextView) v).setText(text);
                break;
            case "scroll":
                ((RecyclerView) all(root(top), RecyclerView.class).get(0)).scrollToPosition((int) n[1]);
                break;
            case "page":
                ((ViewPager) all(top.getWindow().getDecorView(), ViewPager.class).get(0)).setCurrentItem((int) n[1], false);
                break;
            case "back":
                // Back goes to the top dialog when one is showing, otherwise to the activity.
                if (dialog() != null) dialog().onBackPressed();
                else top.onBackPressed();
                break;
            case "grant":
                ShadowActivity.PermissionsRequest r = Shadows.shadowOf(top).getLastRequestedPermission();
                // Fine location is always granted at the app level, even when no request is
                // pending.
                Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                if (r == null || r == answered) break;
                answered = r;
                Shadows.shadowOf(app).grantPermissions(r.requestedPermissions);
                // A fresh int array holds only zeros, which is PERMISSION_GRANTED, so every
                // requested permission is reported as granted.
                top.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
                break;
            case "revoke":
                Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case "fix":
                // fix LAT LON ALT SPEED BEARING ACCURACY: all six numbers are needed.
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(n[1]);
                l.setLongitude(n[2]);
                l.setAltitude(n[3]);
                l.setSpeed((float) n[4]);
                l.setBearing((float) n[5]);
                l.setAccuracy((float) n[6]);
                l.setTime(System.currentTimeMillis());
                // The fix carries both the wall clock and elapsed realtime, so it looks fresh to
                // code checking either.
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                // The fix goes to the service's LocationManager; locationManager throws when the
                // service is not running yet.
                Shadows.shadowOf(locationManager()).simulateLocation(l);
                break;
            case "sats":
                GnssStatus.Builder sats = new GnssStatus.Builder();
                for (int i = 1; i < c.length; i++) {
                    // Each argument is PRN,ELEVATION,AZIMUTH,CN0; "5,45,90,30" is PRN 5 at 45
                    // degrees elevation and azimuth 90 with 30 dB-Hz. Every satellite is GPS and
                    // used in the fix.
                    String[] s = c[i].split(",");
                    sats.addSatellite(GnssStatus.CONSTELLATION_GPS, Integer.parseInt(s[0]), Float.parseFloat(s[3]),
                            Float.parseFloat(s[1]), Float.parseFloat(s[2]), true, true, true, false, 0, false, 0);
                }
                Shadows.shadowOf(locationManager()).simulateGnssStatus(sats.build());
                break;
            case "nmea":
                // Only the first word after nmea is sent, since the line was split on whitespace.
                Shadows.shadowOf(locationManager()).simulateNmeaMessage(c[1], System.currentTimeMillis());
                break;
            case "heading": // a phone lying flat, turned DEG clockwise from north; ACC: the accuracy, when it changed
                for (SensorEventListener s : Shadows.shadowOf(sensors).getListeners())
                    if (c.length > 2 && Shadows.shadowOf(sensors).hasListener(s, rotation)) s.onAccuracyChanged(rotation, (int) n[2]);
                // The rotation vector is a quaternion about the vertical axis, where clockwise
                // seen from above is a negative angle: heading 90 gives half = -45 degrees, so z =
                // -0.7071 and w = 0.7071.
                double half = Math.toRadians(-n[1]) / 2;
                sensor(rotation, 0, 0, (float) Math.sin(half), (float) Math.cos(half));
                break;
            case "pressure":
                // One value, the air pressure in hPa, as Android's pressure sensor reports it.
                sensor(pressure, (float) n[1]);
                break;
            case "wait":
                // wait MS: real time in 20 ms sleeps, with the main looper moved on 20 ms at each,
                // so about MS of app time as well.
                pass((long) n[1], 20);
                break;
            case "shot":
                shot(top, c[1]);
                break;
            default:
                System.out.println("! unknown command " + c[0]);
        }
    }

    /** After a command: 0.2 s of real time and 1 s of the main looper's time pass. */
    private void step() throws Exception {
        // Repeats while settle changes the top activity, so each activity of a chain that opens
        // one after another also gets its time.
        do pass(200, 100);
        while (settle());
        ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS); // a frame lays out the last changes
    }

    /** Real time passes for the app's threads (and TCP clients), in ticks of app time for the main looper. */
    private void pass(long realMs, long tickMs) throws Exception {
        // Each round sleeps 20 ms, moves the main looper on by tickMs and settles; step's
        // pass(200, 100) makes about ten rounds, or roughly 1 s of looper time.
        for (long end = System.currentTimeMillis() + realMs; System.currentTimeMillis() < end; settle()) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(tickMs, TimeUnit.MILLISECONDS);
        }
    }

    /** Starts the services and activities the app asked for; true if the top activity changed. */
    private boolean settle() throws Exception {
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        // Runs the main thread's posted work first, since it may start services or activities.
        ShadowLooper.idleMainLooper();
        if (top != null) // ends a pager's scroll, as drawing would
            for (View p : all(top.getWindow().getDecorView(), ViewPager.class)) for (int i = 0; i < 2; i++) p.computeScroll();
        // Each service start the app requested is delivered as a start command.
        for (Intent start; (start = Shadows.shadowOf(app).getNextStartedService()) != null; ) service(start);
        // The foreground flag holds only while a foreground notification was posted and not
        // withdrawn.
        if (serviceController != null) running.foreground = Shadows.shadowOf(serviceController.get()).getLastForegroundNotification() != null
                && !Shadows.shadowOf(serviceController.get()).isForegroundStopped();
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) open(next);
        // Finishing activities are popped, and the one underneath is brought back through restart
        // and resume.
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume();
        }
        Activity now = stack.isEmpty() ? null : stack.peek().get();
        if (now == null && top != null) System.out.println("(the app closed)");
        // Tells step whether to settle again.
        return now != top;
    }

    private void open(Intent intent) throws Exception {
        ComponentName c = intent.getComponent();
        // The permission request activity is not pushed; show lists the request and grant answers
        // it.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // see show
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            // Intents aimed at other apps, or without a component, are printed with their extras
            // instead of being opened.
            System.out.println("(the app asks Android to open " + intent + extras(intent, "\n    ") + ")");
            return;
        }
        ActivityController<? extends Activity> prev = stack.peek();
        // The previous activity pauses before the new one is set up and stops after it, the order
        // Android uses.
        if (prev != null) prev.pause();
        stack.push(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup());
        System.out.println("(" + c.getShortClassName().substring(1) + " opens)");
        if (prev == null) return;
        prev.stop();
        ActivityInfo info = app.getPackageManager().getActivityInfo(prev.get().getComponentName(), 0);
        // The previous activity is dropped when it finished itself or its manifest entry has
        // FLAG_NO_HISTORY.
        if (prev.get().isFinishing() || (info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
            stack.remove(prev);
            prev.destroy();
        }
    }

    /** The extras of an intent, one a line; those of an intent inside it (a chooser's) further in. */
    private static String extras(Intent intent, String indent) {
        StringBuilder out = new StringBuilder();
        Bundle b = intent.getExtras();
        // An intent without extras adds nothing.
        for (String key : b == null ? Collections.<String>emptySet() : b.keySet()) {
            Object v = b.get(key);
            // An intent inside an intent, such as a chooser's target, lists its own extras four
            // spaces further in; arrays are printed element by element.
            out.append(indent).append(key).append(": ").append(v instanceof Intent ? v + extras((Intent) v, indent + "    ")
                    : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return out.toString();
    }

    private LocationManager locationManager() {
        if (serviceController == null) throw new IllegalStateException("the service is not running");
        return (LocationManager) serviceController.get().getSystemService(Context.LOCATION_SERVICE);
    }

    private void sensor(Sensor s, float... values) {
        // The event is stamped with the current elapsed time and high accuracy, and only listeners
        // of that sensor receive it.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos())
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build(), s);
    }

    private Dialog dialog() {
        Dialog top = null;
        // The last showing dialog in the shown list counts as the top one.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) top = d;
        return top;
    }

    private View root(Activity top) {
        return (dialog() != null ? dialog().getWindow() : top.getWindow()).getDecorView();
    }

    /** A view of the top dialog, else of the screen, by id name or path: cte2/et, 0/switch1 (row 0). */
    private View find(Activity top, String path) {
        View root = root(top);
        String[] p = path.split("/");
        // A numeric first segment picks a row by adapter position in each RecyclerView on screen;
        // the rest of the path is searched within that row.
        boolean row = p[0].matches("\\d+");
        List<View> scopes = new ArrayList<>();
        if (!row) scopes.add(root);
        else for (View rv : all(root, RecyclerView.class)) {
            RecyclerView.ViewHolder h = ((RecyclerView) rv).findViewHolderForAdapterPosition(Integer.parseInt(p[0]));
            if (h != null) scopes.add(h.itemView);
        }
        for (View v : scopes) {
            // Each segment is searched under the previous match, depth first; the first scope
            // where the whole path resolves wins.
            for (int i = row ? 1 : 0; i < p.length && v != null; i++) v = byId(v, p[i]);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + path + (dialog() != null ? " in the dialog" : ""));
    }

    private View byId(View scope, String name) {
        // getIdentifier gives 0 for an unknown name, and the id != 0 test keeps views without an
        // id from matching.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View v : all(scope, View.class)) if (v.getId() == id && id != 0) return v;
        return null;
    }

    /** The views of a type that are on screen (not a pager's other pages). */
    private List<View> all(View v, Class<?> type) {
        List<View> out = new ArrayList<>();
        // a window that no frame has sized yet (0x0) clips nothing
        if (!v.isShown() || v.getWidth() > 0 && v.getRootView().getWidth() > 0 && !v.getGlobalVisibleRect(new Rect())) return out;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    private void show(Activity top) {
        // Notifications are printed even when no activity is open.
        for (Notification no : Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            CharSequence text = no.extras.getCharSequence(Notification.EXTRA_TEXT);
            System.out.println("== notification: " + no.extras.getCharSequence(Notification.EXTRA_TITLE) + (text == null ? "" : ": " + text));
        }
        if (top == null) {
            System.out.println("(the app is closed)");
            return;
        }
        View decor = top.getWindow().getDecorView();
        List<View> pagers = all(decor, ViewPager.class);
        ViewPager pager = pagers.isEmpty() ? null : (ViewPager) pagers.get(0);
        System.out.println("== " + top.getClass().getSimpleName() + (pager == null ? ""
                : ", page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount()));
        print(decor, "", decor);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) {
                System.out.println("== dialog");
                print(d.getWindow().getDecorView(), "", d.getWindow().getDecorView());
            }
        ShadowActivity.PermissionsRequest r = Shadows.shadowOf(top).getLastRequestedPermission();
        // A request is still shown as pending until grant has answered it.
        if (r != null && r != answered)
            System.out.println("== permission dialog: allow " + String.join(", ", r.requestedPermissions) + "? (grant)");
    }

    /** One line a text under v: [row/][parent id/]id: text, the parent's id when v's is not unique. */
    private void print(View v, String row, View scope) {
        // Subtrees with nothing on screen print nothing.
        if (all(v, View.class).isEmpty()) return;
        String id = name(v), text = null;
        // When the first view found by this id in the scope is a different one, the id is not
        // unique, so the nearest ancestor with an id is put in front of it.
        if (v.getId() > 0 && byId(scope, id) != v)
            for (View a = (View) v.getParent(); a != scope && a != null; a = (View) a.getParent())
                if (a.getId() > 0) {
                    id = name(a) + "/" + id;
                    break;
                }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            text = t.getText().toString().replace('\n', ' ').trim();
            if (v instanceof CompoundButton) text = (text + (((CompoundButton) v).isChecked() ? " [on]" : " [off]")).trim();
            if (t.getError() != null) text += " (error: " + t.getError() + ")";
            // Empty labels are dropped, but an empty EditText still prints so that empty fields
            // can be seen.
            if (text.isEmpty() && !(v instanceof EditText)) text = null;
        } else if (v instanceof RatingBar) {
            text = "rating " + ((RatingBar) v).getRating();
        } else if (v.isClickable() && v.getId() > 0 && !(v instanceof ViewGroup)) {
            text = "(button)";
        }
        if (text != null) System.out.println(row + id + ": " + text + (v.isEnabled() ? "" : " (disabled)"));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            // Rows of an outer RecyclerView get their adapter position as a prefix and become
            // their own scope for the uniqueness check; lists nested inside a row keep that row's
            // prefix.
            if (v instanceof RecyclerView && row.isEmpty())
                print(child, ((RecyclerView) v).getChildAdapterPosition(child) + "/", child);
            else print(child, row, scope);
        }
    }

    private String name(View v) {
        // Views without an id print as "-".
        return v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : "-";
    }

    /** Draws the screen, and the top dialog over it, as Robolectric's native graphics can. */
    private void shot(Activity top, String file) throws Exception {
        View root = top.getWindow().getDecorView();
        Dialog d = dialog();
        int w = root.getWidth(), h = root.getHeight();
        // Measuring and laying out at the current size first makes the drawing include changes
        // that no frame has laid out yet.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (d != null) {
            // The dialog is drawn centred over the screen.
            canvas.translate((w - d.getWindow().getDecorView().getWidth()) / 2f, (h - d.getWindow().getDecorView().getHeight()) / 2f);
            d.getWindow().getDecorView().draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + w + "x" + h + " picture in " + file + ")");
    }
}
