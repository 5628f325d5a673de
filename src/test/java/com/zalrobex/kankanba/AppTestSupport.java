package com.zalrobex.kankanba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zalrobex.common.base.GVariables;
import com.zalrobex.msc.main.MainService;
import com.zalrobex.standin.Backend;
import com.zalrobex.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import java.util.concurrent.Callable;

/** What the app's tests share: the stand-in server, a fresh app state, and waiting for replies. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts (once) the stand-in server and empties its state and the app's. */
    public static Backend freshBackend() throws Exception {
        Backend backend = StandInServer.start().backend;
        backend.reset();
        // the service's late answers to an earlier test's screens (which would save their records here) go nowhere
        com.zalrobex.msc.main.MainService.mAllActivity.clear();
        GVariables.getInstance().setSessionId("");
        GVariables.getInstance().setNickName("");
        GVariables.getInstance().setCouponUrl("");
        return backend;
    }

    /** A registered user ("13800138000", password "secret") logged in with session "s1". */
    public static Backend.User signedIn(Backend backend) {
        Backend.User user = backend.addUser("13800138000", "secret", "小明");
        backend.sessions.put("s1", "13800138000");
        GVariables gv = GVariables.getInstance();
        gv.cleanDataByLogout();
        gv.setSessionId("s1");
        gv.setUserStateId("s1");
        gv.isLogin = true;
        gv.username = "13800138000";
        gv.setPhoneNumber("13800138000");
        gv.setMobile("13800138000");
        return user;
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits for the next activity the app starts, and returns its intent. */
    public static Intent waitForStarted(Class<? extends Activity> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The system's part of a screen with a camera preview: its surfaces are created. */
    public static void createSurfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                createSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Starts the background task service as LogoActivity does. */
    public static void startMainService() {
        MainService.mIsRun = true;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(MainService.class.getName()) && frame.getMethodName().equals("run")) {
                    return;
                }
            }
        }
        Robolectric.buildService(MainService.class).create();
    }
}
