package com.calmeto.mops;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Binds the app's own services (those its manifest declares) as a device does, where Robolectric
 * only hands the connection a null binder: the first binding creates the service and calls its
 * onBind; a later binding with an equal intent (extras aside) gets the binder already made, with no
 * new onBind, while the service runs; releasing the last binding unbinds and destroys the service,
 * and releasing one that is no longer bound throws. Connections hear of it on the main thread.
 * Other bindings keep Robolectric's behaviour.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class BoundServiceShadow extends ShadowContextImpl {

    /** A service of the app that has bindings: its binders by intent and its connections. */
    private static final class Running {
        /**
         * Null until the first posted connection runs; it is then created once and shared by every
         * later binding of this service.
         */
        ServiceController<? extends Service> controller;
        /**
         * Keyed by FilterComparison, so intents that differ only in extras share one binder and
         * one onBind call.
         */
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final List<ServiceConnection> connections = new ArrayList<>();
    }

    /** The running services by class name, for the application of the current test. */
    private static final Map<String, Running> running = new HashMap<>();
    /** Every connection bound to one of them in this test. */
    private static final Set<ServiceConnection> connections = new HashSet<>();
    /**
     * The application the static maps belong to; running() compares it by identity to drop what an
     * earlier test left.
     */
    private static Context application;

    @Implementation
    protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
        final ComponentName name = intent.getComponent();
        final Class<? extends Service> cls = ownService(name);
        if (cls == null) {
            return super.bindService(intent, conn, flags);
        }
        // Goes through running() rather than the field, so a new test's application first clears
        // the previous test's services.
        Running found = running().get(name.getClassName());
        if (found == null) {
            found = new Running();
            running.put(name.getClassName(), found);
        }
        final Running r = found;
        r.connections.add(conn);
        connections.add(conn);
        // The connection hears of the service on a later main-looper turn, so bindService returns
        // before onServiceConnected.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!r.connections.contains(conn)) {
                    return; // released before it was connected
                }
                if (r.controller == null) {
                    // Only create(); onBind is called directly below so its binder can be kept per
                    // intent.
                    r.controller = Robolectric.buildService(cls, intent).create();
                }
                Intent.FilterComparison key = new Intent.FilterComparison(intent);
                List<Runnable> started = new ArrayList<>();
                if (!r.binders.containsKey(key)) {
                    // On a device the network answers what onBind starts long after the connection
                    // has the binder; the stand-in server answers at once, so the AsyncTasks that
                    // onBind executes start once the connection has heard of it.
                    ShadowPausedAsyncTask.overrideExecutor(started::add);
                    try {
                        r.binders.put(key, r.controller.get().onBind(intent));
                    } finally {
                        ShadowPausedAsyncTask.overrideExecutor(null);
                    }
                }
                // Also reached when the binder is already kept: later bindings with an equal
                // intent get it with no onBind.
                conn.onServiceConnected(name, r.binders.get(key));
                // Tasks held back while onBind ran, run in the order they were executed, only once
                // the connection has the binder.
                for (Runnable task : started) {
                    AsyncTask.SERIAL_EXECUTOR.execute(task);
                }
            }
        });
        // True even before the service exists; a failure to create it shows on the main looper,
        // not here.
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection conn) {
        for (Iterator<Running> it = running().values().iterator(); it.hasNext(); ) {
            Running r = it.next();
            // List.remove takes out one occurrence, so a connection bound twice needs two unbinds
            // before the service is destroyed.
            if (r.connections.remove(conn)) {
                if (r.connections.isEmpty()) {
                    it.remove();
                    // Still null when the last connection leaves before its posted run; nothing
                    // was created, so nothing is destroyed.
                    if (r.controller != null) {
                        r.controller.unbind().destroy();
                    }
                }
                return;
            }
        }
        // Bound earlier in this test but no longer bound, so a second unbind throws as on a
        // device.
        if (connections.contains(conn)) {
            throw new IllegalArgumentException("Service not registered: " + conn);
        }
        // Connections never bound to one of the app's services keep Robolectric's handling.
        super.unbindService(conn);
    }

    private static Map<String, Running> running() {
        if (application != RuntimeEnvironment.getApplication()) {
            running.clear();
            connections.clear();
            application = RuntimeEnvironment.getApplication();
        }
        return running;
    }

    /** The service class when the app's manifest declares the component, else null. */
    private static Class<? extends Service> ownService(ComponentName name) {
        if (name == null) {
            return null;
        }
        Context app = RuntimeEnvironment.getApplication();
        try {
            // Throws NameNotFoundException for a component the manifest does not declare, which
            // sends the binding to Robolectric.
            app.getPackageManager().getServiceInfo(name, 0);
            return Class.forName(name.getClassName(), true, app.getClassLoader()).asSubclass(Service.class);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return null;
        }
    }
}
