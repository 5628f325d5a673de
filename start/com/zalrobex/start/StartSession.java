/*
 * The start: the app as a person uses it here. It starts the stand-in server and the manifest's
 * launcher activity under Robolectric (the app's host here), then reads commands, one a line, and
 * after each prints the screen. Run it with `bash start/run [commands-file]`; see the README.
 */
package com.zalrobex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.camera.CameraManager;
import com.zalrobex.common.wheel.widget.WheelView;
import com.zalrobex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs the whole app as one Robolectric test. session starts StandInServer and the launcher
 * activity, then for each command line calls run on the top screen, settle, then print. mStack
 * plays the system's back stack: push stops the caller and builds the new screen, and
 * settleBriefly turns started intents into pushes, creates started services once, pops finished
 * screens and hands results to callers that asked with a request code. GraphicsMode NATIVE makes
 * draw and shot render real pixels, and PlaceGeocoder replaces Geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = StartSession.PlaceGeocoder.class)
public class StartSession {

    /** The phone's geocoder: it answers the place that the last `location` command gave. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Each location command replaces this list whole. Until then it is empty, so the geocoder
         * answers no address.
         */
        static List<android.location.Address> place = new ArrayList<android.location.Address>();

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so app code that checks for one goes on to query it.
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and max, and returns the same list for any query.
            return place;
        }
    }

    /** A started activity, who started it and with which request code. */
    private static class Screen {
        Activity activity;
        org.robolectric.android.controller.ActivityController<? extends Activity> controller;
        /**
         * The screen that was on top when this one was pushed. It receives this screen's result on
         * finish if requestCode is 0 or more.
         */
        Screen caller;
        /**
         * -1 for the open command and for plain startActivity calls, which expect no result.
         */
        int requestCode;
        /**
         * Kept so it can be handed back as the original request when the result is delivered.
         */
        Intent intent;
        /** A request to something outside the app (the gallery) that waits for its result. */
        Intent pendingExternal;
    }

    /**
     * Index 0 is the launcher screen and the last entry is the top, which top() and every command
     * act on.
     */
    private final List<Screen> mStack = new ArrayList<Screen>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private StandInServer mServer;
    /**
     * The toast count at the last print, so each toast is printed only once.
     */
    private int mToastsSeen;

    public static void main(String[] args) {
        // the session runs in Robolectric's class loader: the file name goes by a property
        if (args.length > 0) {
            System.setProperty("start.commands", args[0]);
        }
        // Runs the single session test and prints any failure's trace as a crash. The exit code is
        // 0 only if the test passed.
        org.junit.runner.Result result = JUnitCore.runClasses(StartSession.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println("! the app crashed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        // The server answers the app's requests. settle watches its inFlight and lastAnswered to
        // judge when the app is quiet.
        mServer = StandInServer.start();
        if (System.getenv("KANKANBA_LATEST_VERSION") != null) {
            // parseInt throws on a non-numeric value, which ends the session as a failure.
            mServer.backend.latestVersion = Integer.parseInt(System.getenv("KANKANBA_LATEST_VERSION"));
        }
        // a phone's storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The session starts on Wi-Fi, with mobile data also connected.
        wifi(true);
        // Registers the media provider up front, so a later pick command resolves its content URI.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new PickedImages());
        Screen first = new Screen();
        // The manifest's launcher activity is found through the package manager and built like any
        // other screen.
        first.intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        first.controller = Robolectric.buildActivity(
                Class.forName(first.intent.getComponent().getClassName()).asSubclass(Activity.class),
                first.intent).setup();
        first.activity = first.controller.get();
        mStack.add(first);
        // Lets the launcher finish its start-up work, including server calls and screens it opens,
        // before the first screen is printed.
        settle();
        print();
        // Commands come from the file named by the start.commands property, or from standard
        // input. Both are read as UTF-8.
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.getProperty("start.commands") == null ? System.in
                        : new FileInputStream(System.getProperty("start.commands")), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without echo.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // Splitting with a limit of 3 keeps everything after the second word whole. For
                // example, "type handwttxt a b" gives c[2] = "a b". A false return from quit ends
                // the loop.
                if (!run(line.split("\\s+", 3))) {
                    break;
                }
            } catch (Exception e) {
                // A failing command is printed and the session goes on. The screen is still
                // settled and printed afterwards.
                System.out.println("! " + e);
            }
            settle();
            print();
        }
    }

    private boolean run(String[] c) throws Exception {
        Activity top = top();
        switch (c[0]) {
            case "show":
                break;
            case "quit":
                return false;
            case "click":
                // "click <id> <row>": in a list's row; "click <id> left|right": a tap on that side
                boolean side = c.length > 2 && c[2].matches("left|right");
                View v = c.length > 2 && c[2].matches("\\d+") && id(c[1]) != 0 ? inRow(c[1], Integer.parseInt(c[2]))
                        : find(c.length > 2 && !side ? c[1] + " " + c[2] : c[1]);
                if (v == null) {
                    throw new IllegalArgumentException("no view " + c[1]);
                }
                View over = newestWindow();
                // A view outside the newest dialog or popup is not reached. The tap lands outside
                // that window at (-100, -100) instead, as a finger on the covered screen would.
                if (v.getRootView() != over) {
                    // the finger lands outside the newest window (a popup or dialog), which takes the touch
                    tap(over, -100, -100);
                    System.out.println("(a tap outside the open window)");
                } else if (!side && (v.hasOnClickListeners() || v instanceof CompoundButton)) {
                    v.performClick();
                } else {
                    // a view that reacts to touch only: a finger's tap at its centre or on one side
                    tap(v, v.getWidth() * (!side ? 2 : "left".equals(c[2]) ? 1 : 3) / 4f, v.getHeight() / 2f);
                }
                break;
            case "type":
                ((EditText) find(c[1])).setText(c.length > 2 ? c[2] : "");
                break;
            case "item":
                View list = find(c[1]);
                int row = Integer.parseInt(c[2]);
                if (list instanceof WheelView) {
                    // a finger drags the wheel by that many rows
                    WheelView wheel = (WheelView) list;
                    // dy = (current - row) * height / childCount. From row 5 to row 2, with a
                    // height of 300 and 5 children, that is 3*300/5 = 180 px downward. Math.max
                    // keeps the divisor at 1 or more when the wheel has no children.
                    drag(wheel, (wheel.getCurrentItem() - row) * wheel.getHeight() / Math.max(1, wheel.getChildCount()));
                    break;
                }
                AdapterView<?> av = list instanceof AdapterView ? (AdapterView<?>) list
                        : (AdapterView<?>) list.getClass().getMethod("getRefreshableView").invoke(list);
                if (av instanceof android.widget.Spinner) {
                    // A Spinner only changes its selection, and no item click is performed.
                    av.setSelection(row);
                    break;
                }
                // Passes the row's view, its position and the adapter's id, as a real tap on the
                // row would.
                av.performItemClick(rowView(av, row), row, av.getAdapter().getItemId(row));
                break;
            case "pull":
                // a finger drags the list down (from its top) or up (at its end) and lets go
                View pulled = find(c[2]);
                // Drags by the full height of the window, downward for "down" and upward
                // otherwise.
                drag(pulled, ("down".equals(c[1]) ? 1 : -1) * pulled.getRootView().getHeight());
                break;
            case "open":
                // as the system starts a declared activity by name, with string extras ("key[]=a,b": an array)
                Intent open = new Intent().setClassName(mApp, c[1]);
                for (String extra : c.length > 2 ? c[2].split("\\s+") : new String[0]) {
                    String key = extra.substring(0, extra.indexOf('='));
                    String value = extra.substring(extra.indexOf('=') + 1);
                    if (key.endsWith("[]")) {
                        open.putExtra(key.substring(0, key.length() - 2), value.split(","));
                    } else {
                        open.putExtra(key, value);
                    }
                }
                // Pushed with request code -1, so the screen below gets no result when this one
                // finishes.
                push(mStack.get(mStack.size() - 1), open, -1);
                break;
            case "back":
                // A down and an up event are sent, so handlers for either key phase see the back
                // press.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "menu":
                // The menu item is named by its resource id name and converted through id().
                shadowOf(top).clickMenuItem(id(c[1]));
                break;
            case "shot":
                // Saves only the newest window, such as an open dialog, not the screens below it.
                Bitmap bitmap = draw(newestWindow());
                FileOutputStream out = new FileOutputStream(c[1]);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                System.out.println("saved " + c[1]);
                break;
            case "camera":
                camera(c[1]);
                break;
            case "pick":
                // The picked file's path is served by PickedImages, and the content URI goes to
                // whichever screen is waiting for a GET_CONTENT result.
                PickedImages.path = new File(c[1]).getAbsolutePath();
                deliverResult(Intent.ACTION_GET_CONTENT, new Intent().setData(
                        Uri.parse("content://media/external/images/media/1")));
                break;
            case "photo":
                // Calls the top screen's own private showPhoto(byte[]) with the file's bytes. This
                // throws if the top screen declares no such method.
                java.lang.reflect.Method taken = top.getClass().getDeclaredMethod("showPhoto", byte[].class);
                taken.setAccessible(true);
                taken.invoke(top, (Object) Files.readAllBytes(new File(c[1]).toPath()));
                break;
            case "location":
                // the place this phone's geocoder answers for the fix: province, city, district
                String[] place = c[2].split("\\s+");
                List<android.location.Address> places = new ArrayList<android.location.Address>();
                if (place.length > 1) {
                    android.location.Address address = new android.location.Address(java.util.Locale.CHINA);
                    address.setAdminArea(place[1]);
                    address.setLocality(place.length > 2 ? place[2] : null);
                    address.setSubLocality(place.length > 3 ? place[3] : null);
                    places.add(address);
                }
                PlaceGeocoder.place = places;
                // c[2] is narrowed to the longitude before it is parsed below.
                c[2] = place[0];
                Location fix = new Location(LocationManager.NETWORK_PROVIDER);
                fix.setLatitude(Double.parseDouble(c[1]));
                fix.setLongitude(Double.parseDouble(c[2]));
                fix.setTime(System.currentTimeMillis());
                // Hands the fix to the LocationManager shadow, as a new network position for the
                // app's listeners.
                shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            case "wifi":
                wifi("on".equals(c[1]));
                break;
            case "network":
                network("on".equals(c[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + c[0]);
        }
        return true;
    }

    /** The camera's next preview frames show the picture (its luminance as the Y plane). */
    private void camera(String file) throws Exception {
        BufferedImage image = ImageIO.read(new File(file));
        // Clearing the lowest bit rounds each dimension down to even, which the 2x2 chroma blocks
        // of NV21 need. For example, a 641x481 picture is used as 640x480.
        int w = image.getWidth() & ~1;
        int h = image.getHeight() & ~1;
        byte[] yuv = new byte[w * h * 3 / 2];
        // All chroma bytes are 128, the neutral value, so the frame is grey apart from its
        // luminance.
        java.util.Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                // Luminance is approximated as (R + 2G + B)/4. For example, pure red gives 255/4 =
                // 63 and white gives 255.
                yuv[y * w + x] = (byte) ((((rgb >> 16) & 0xff) + 2 * ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 4);
            }
        }
        Field f = CameraManager.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera cam = (Camera) f.get(CameraManager.get());
        // mCamera is null while no scanner has the camera open.
        if (cam == null) {
            throw new IllegalStateException("the camera is not open");
        }
        Camera.Parameters p = cam.getParameters();
        p.setPreviewSize(w, h);
        cam.setParameters(p);
        // one frame at a time, each decoded before the next: until the scanner has a result
        Activity scanner = top();
        // At most 5 frames are sent. The loop stops early once the camera instance changes or the
        // top screen is no longer the scanner, which is how a decoded result shows up.
        for (int i = 0; i < 5 && f.get(CameraManager.get()) == cam && top() == scanner; i++) {
            shadowOf(cam).invokePreviewCallback(yuv);
            // Settling between frames lets each frame be decoded before the next one arrives.
            settle();
        }
    }

    private void deliverResult(String action, Intent data) {
        // Searches from the top down for the screen waiting on that action. Clearing its pending
        // request first means a result is delivered only once. If no screen is waiting, the call
        // throws.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen s = mStack.get(i);
            Intent pending = s.pendingExternal;
            if (pending != null && action.equals(pending.getAction())) {
                s.pendingExternal = null;
                shadowOf(s.activity).receiveResult(pending, Activity.RESULT_OK, data);
                return;
            }
        }
        throw new IllegalStateException("nothing is waiting for " + action);
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported connected or disconnected, while mobile data stays connected. With
        // Wi-Fi off, the active network falls back to mobile.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(on ? wifi : mobile);
        // The connectivity broadcast tells the app's receivers that the state changed.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Every connection drops (Wi-Fi and mobile data) or returns, with the system's broadcast. */
    private void network(boolean on) {
        if (on) {
            wifi(true);
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // clears every network, so it goes first
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both network types are marked unavailable and disconnected, so no connection is
            // left.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void tap(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up fall at the same point 100 ms apart, in coordinates relative to the view.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger on the view's centre that moves by dy pixels in steps and lets go. */
    private static void drag(View v, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each, 20 ms apart, then the finger is lifted at 250 ms at the full
        // offset. For dy = 180, the moves reach +18, +36 and so on up to +180.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Lets the app run until it is quiet: looper idle, server answered, new screens created. */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        long quietSince = System.currentTimeMillis();
        // Gives up after 20 s even if the app never goes quiet.
        while (System.currentTimeMillis() - start < 20000) {
            boolean changed = settleBriefly();
            // Quiet means no new screens or services, no request in flight and no answer in the
            // last 300 ms. Only 1500 ms of that in a row ends the wait.
            if (changed || mServer.inFlight.get() > 0 || System.currentTimeMillis() - mServer.lastAnswered < 300) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
        }
    }

    /** One step: runs what is due on the main looper and creates the screens started meanwhile. */
    private boolean settleBriefly() throws Exception {
        // Advances the main looper's clock by 100 ms, running everything due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        boolean changed = false;
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // top() is read anew on every pass, so intents started by a screen pushed in this same
        // loop are also taken.
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            changed = true;
            Screen caller = mStack.get(mStack.size() - 1);
            // An intent with no component opens something outside the app. Only a request that
            // expects a result is remembered, so that pick can answer it later.
            if (next.intent.getComponent() == null) {
                if (next.requestCode >= 0) {
                    caller.pendingExternal = next.intent;
                }
                System.out.println("(opens outside the app: " + next.intent + ")");
                continue;
            }
            push(caller, next.intent, next.requestCode);
        }
        Intent service;
        // Services the app started are created here, at most once for each class.
        while ((service = shadowOf(mApp).getNextStartedService()) != null) {
            changed = true;
            createService(service);
        }
        // Walks the stack from the top down, removing finished screens and completing the
        // lifecycle of those still only finishing.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen s = mStack.get(i);
            if (s.activity.isFinishing() || s.activity.isDestroyed()) {
                changed = true;
                mStack.remove(i);
                if (!s.activity.isDestroyed()) {
                    s.controller.pause().stop().destroy();
                }
                // i equals the new size only when the removed screen was the top. The screen now
                // on top is restarted and resumed, unless it is finishing too.
                if (i == mStack.size() && !mStack.isEmpty() && !top().isFinishing()) {
                    mStack.get(mStack.size() - 1).controller.restart().resume();
                }
                // The result goes back only to a caller still on the stack that asked for one,
                // with the original intent as the request.
                if (s.caller != null && s.requestCode >= 0 && mStack.contains(s.caller)) {
                    shadowOf(s.caller.activity).receiveResult(s.intent, shadowOf(s.activity).getResultCode(),
                            shadowOf(s.activity).getResultIntent());
                }
            }
        }
        // An empty stack means the last screen finished, and the whole process ends with exit code
        // 0.
        if (mStack.isEmpty()) {
            System.out.println("(the app has closed)");
            System.exit(0);
        }
        // The short sleep gives the server's and the app's background threads time to run between
        // steps.
        Thread.sleep(20);
        return changed;
    }

    /** Starts the intent's screen on top of the caller's, which goes to the background, as on a device. */
    private void push(Screen caller, Intent intent, int requestCode) throws Exception {
        Screen s = new Screen();
        s.caller = caller;
        s.requestCode = requestCode;
        s.intent = intent;
        // A caller that is already finishing is left alone. settleBriefly completes its lifecycle
        // when it removes it.
        if (!caller.activity.isFinishing()) {
            caller.controller.pause().stop();
        }
        // The intent must name a component. Implicit intents are handled in settleBriefly and
        // never reach this point.
        s.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        s.activity = s.controller.get();
        mStack.add(s);
        // Surfaces are created right away, so a scanner screen can open its camera preview.
        createSurfaces(s.activity.getWindow().getDecorView());
    }

    /** The system's part of a camera preview: the screen's surfaces are created. */
    private static void createSurfaces(View v) {
        if (v instanceof android.view.SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
            // The callback list is copied, so callbacks that register or remove callbacks during
            // surfaceCreated do not disturb the loop.
            for (android.view.SurfaceHolder.Callback cb : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
                cb.surfaceCreated(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                createSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Class names of services already created. A second start of a service on this list is
     * ignored.
     */
    private final List<String> mRunningServices = new ArrayList<String>();

    private void createService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!mRunningServices.contains(name)) {
            mRunningServices.add(name);
            Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent)
                    .create().startCommand(0, 1);
        }
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).activity;
    }

    /**
     * The top screen's open windows, the screen's own first and the newest last: its shown dialogs
     * and popups (not those dismissed, nor those of a screen below).
     */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        List<View> open = new ArrayList<View>();
        open.add(top().getWindow().getDecorView());
        try {
            // WindowManagerGlobal's private mViews holds the root of every added window in the
            // order they were added.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : new ArrayList<View>((List<View>) views.get(global))) {
                Context owner = root.getContext();
                // Dialogs and popups often carry a wrapped context, which is unwrapped until the
                // owning Activity is reached.
                while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                    owner = ((android.content.ContextWrapper) owner).getBaseContext();
                }
                // Keeps only shown windows of the top screen, other than its decor view, which is
                // already first.
                if (owner == top() && root != open.get(0) && root.isShown()) {
                    open.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return open;
    }

    private View newestWindow() {
        List<View> open = windows();
        // Returns the decor view itself when no dialog or popup is open.
        return open.get(open.size() - 1);
    }

    private int id(String name) {
        // Returns 0 when the app has no id of that name, and callers use 0 to fall back to text.
        return mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
    }

    /** A shown view of the top screen's windows, the newest first, by id name or by its visible text. */
    private View find(String key) {
        List<View> roots = windows();
        // Newest window first, so a dialog's view wins over a view with the same key underneath
        // it.
        java.util.Collections.reverse(roots);
        for (View root : roots) {
            // A key that names an id is looked up by id first. If no view has that id, or the key
            // is no id, it is looked up by exact visible text.
            View v = id(key) != 0 ? shown(root, id(key)) : null;
            if (v == null) {
                v = byText(root, key);
                // a label stands for the row or button around it that takes the click
                for (View p = v; p != null && v != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                    if (p.hasOnClickListeners() || p instanceof CompoundButton) {
                        v = p;
                        break;
                    }
                }
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown view with that id. */
    private static View shown(View v, int id) {
        // A hidden view hides its whole subtree, so the search stops there. Otherwise the search
        // is depth-first in child order.
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A list's row as it is on the screen (or as its adapter makes it, when it is scrolled away). */
    private static View rowView(AdapterView<?> av, int row) {
        // Children are indexed from the first visible row. With first visible 10, row 12 is child
        // 2, and a row out of view gives null.
        View shown = av.getChildAt(row - av.getFirstVisiblePosition());
        // A row out of view is built fresh by the adapter and is not attached to the list.
        return shown != null ? shown : av.getAdapter().getView(row, null, av);
    }

    /** The view with that id in the given row of a shown list. */
    private View inRow(String key, int row) {
        List<View> roots = windows();
        java.util.Collections.reverse(roots);
        for (View root : roots) {
            // The first list, newest window first, whose given row contains a view with the id
            // wins.
            View found = inRow(root, id(key), row);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View inRow(View v, int id, int row) {
        if (v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null
                && row < ((AdapterView<?>) v).getAdapter().getCount()) {
            View found = rowView((AdapterView<?>) v, row).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = inRow(((ViewGroup) v).getChildAt(i), id, row);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View byText(View v, String text) {
        // Matches only the whole text of a shown TextView.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Does not descend into lists, so rows are reached through the item command or a row
        // number on click.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Bitmap draw(View root) {
        // The bitmap is at least 1x1, since createBitmap rejects zero sizes for a view not yet
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void print() {
        Activity top = top();
        List<View> windows = windows();
        for (View window : windows) {
            draw(window).recycle(); // the display draws what is shown, as a phone's does
        }
        System.out.println("== " + top.getClass().getSimpleName());
        printViews(windows.get(0), "  ");
        for (View window : windows.subList(1, windows.size())) {
            // A window whose class name contains "Popup" is labelled a popup. Every other extra
            // window is labelled a dialog.
            System.out.println(window.getClass().getName().contains("Popup") ? "  [popup]" : "  [dialog]");
            printViews(window, "    ");
        }
        // Only a toast shown since the last print is printed. Otherwise the latest toast would
        // repeat on every screen print.
        String toast = ShadowToast.shownToastCount() > mToastsSeen ? ShadowToast.getTextOfLatestToast() : null;
        mToastsSeen = ShadowToast.shownToastCount();
        if (toast != null) {
            System.out.println("  [toast] " + toast);
        }
        System.out.flush();
    }

    private void printViews(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        String name = null;
        // Views with NO_ID (-1) or 0 get no name.
        if (v.getId() > 0) {
            try {
                // Only ids from the app's own package are named. Framework ids, and ids that
                // cannot be resolved, leave the name null.
                name = mApp.getPackageName().equals(v.getResources().getResourcePackageName(v.getId()))
                        ? v.getResources().getResourceEntryName(v.getId()) : null;
            } catch (Exception e) {
                name = null;
            }
        }
        if (v instanceof android.webkit.WebView) {
            // what a WebView shows: the URL it loaded, or the text of the HTML it was given
            org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) v);
            // HTML given through loadDataWithBaseURL is preferred over plain loadData. Tags become
            // spaces and runs of whitespace collapse, so only the text is printed.
            String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
            System.out.println(indent + (name == null ? "(web)" : name) + ": "
                    + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : "")
                    + (html != null ? "\"" + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() + "\"" : ""));
            return;
        }
        if (v instanceof WheelView) {
            System.out.println(indent + name + ": wheel at row " + ((WheelView) v).getCurrentItem());
            for (int i = 0; i < ((WheelView) v).getChildCount(); i++) {
                printViews(((WheelView) v).getChildAt(i), indent + "  ");
            }
            return;
        }
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            System.out.println(indent + (name == null ? "(list)" : name) + ": " + (adapter == null ? 0 : adapter.getCount()) + " rows"
                    + (v instanceof android.widget.Spinner ? ", row " + ((AdapterView<?>) v).getSelectedItemPosition() + " chosen" : ""));
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Every row the adapter has is printed, including rows scrolled out of view, each
                // built fresh with no convertView.
                System.out.println(indent + "  row " + i + ": " + texts(adapter.getView(i, null, (ViewGroup) v)));
            }
            return;
        }
        // A view is printed if it has a name or non-empty text. Unnamed views print as "-".
        if (name != null || (v instanceof TextView && ((TextView) v).getText().length() > 0)) {
            StringBuilder line = new StringBuilder(indent).append(name == null ? "-" : name);
            if (v instanceof TextView) {
                line.append(": \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof CompoundButton) {
                line.append(((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]");
            }
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children keep the same indent, so a screen prints as a flat list of named views
                // and texts.
                printViews(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    /**
     * A row reads as the non-empty texts of its views joined with " | ", in child order.
     */
    private String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? " | " : "").append(t);
                }
            }
        }
        return sb.toString();
    }
}
