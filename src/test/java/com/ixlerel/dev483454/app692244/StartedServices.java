/*
 * Lets tests run started services synchronously enough to assert on them. Each await round idles
 * the main looper, drains newly recorded starts into the waiting list, and delivers each unheld
 * one to a controller keyed by class name, creating it on first use. After delivery, it destroys
 * any instance that stopped itself for its latest start. Create it with the classes to run,
 * register bound instances with use and block classes with hold before awaiting, and call stopAll
 * at the end.
 */
package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Test helper: Robolectric records the services the code starts but runs none. This delivers each
 * recorded start to a running instance of its class (made when needed), as the system does, so
 * IntentServices work on their own threads; an instance that stopped itself for its last start
 * is destroyed. Starts of other classes are dropped; held classes wait until released.
 */
final class StartedServices {
    /**
     * Class names whose starts are delivered; starts of any other class are removed from waiting
     * and never run.
     */
    private final Set<String> run = new HashSet<>();
    private final Set<String> held = new HashSet<>();
    /**
     * Names registered through use; deliver never destroys these, only stopAll does.
     */
    private final Set<String> kept = new HashSet<>();
    /**
     * Starts already taken from Robolectric but not yet delivered, in start order; held ones stay
     * here across rounds.
     */
    private final List<Intent> waiting = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> live = new HashMap<>();
    /**
     * The start id of the latest start per class, compared with the id the service passed to
     * stopSelf.
     */
    private final Map<String, Integer> lastId = new HashMap<>();
    /**
     * A single counter shared by all classes, starting at 1, so a real start id never equals the 0
     * that means stopSelf without an id.
     */
    private int nextId = 1;

    StartedServices(Class<?>... classes) {
        for (Class<?> c : classes) {
            run.add(c.getName());
        }
    }

    /** Starts of the controller's class go to its running instance, as they would to a bound service. */
    <T extends Service> T use(ServiceController<T> c) {
        String name = c.get().getClass().getName();
        run.add(name);
        live.put(name, c);
        kept.add(name);
        return c.get();
    }

    void hold(Class<?> c, boolean hold) {
        if (hold) {
            held.add(c.getName());
        } else {
            held.remove(c.getName());
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            waiting.add(intent);
        }
        // Iterates over a copy because starts are removed from waiting inside the loop.
        for (Intent i : new ArrayList<>(waiting)) {
            String name = i.getComponent().getClassName();
            if (held.contains(name)) {
                continue;
            }
            waiting.remove(i);
            if (run.contains(name)) {
                ServiceController<? extends Service> c = live.get(name);
                if (c == null) {
                    // onCreate runs once, with the first intent; later starts reuse this
                    // controller until it is destroyed.
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                    live.put(name, c);
                }
                lastId.put(name, nextId);
                // Example: two starts get ids 1 and 2; a stopSelf(1) after both does not match
                // lastId 2, so the instance stays.
                c.withIntent(i).startCommand(0, nextId++);
            }
        }
        // Copies the keys because entries are removed while iterating.
        for (String name : new ArrayList<>(live.keySet())) {
            ShadowService s = shadowOf(live.get(name).get());
            if (!kept.contains(name) && s.isStoppedBySelf() && (s.getStopSelfId() == 0 || s.getStopSelfId() == lastId.get(name))) {
                live.remove(name).destroy();
            }
        }
    }

    /** Runs main-thread work and started services until done holds; fails after 10 s. */
    void await(BooleanSupplier done) throws Exception {
        // Sets a 10-second deadline, measured in milliseconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The first idle runs main-thread work that may start services; the second runs what
            // the services posted back.
            shadowOf(Looper.getMainLooper()).idle();
            deliver();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // done is checked first, so a condition that becomes true just at the deadline still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives IntentService worker threads time to progress between rounds.
            Thread.sleep(5);
        }
    }

    boolean running(Class<?> c) {
        return live.containsKey(c.getName());
    }

    void stopAll() {
        // This also destroys kept instances; waiting and lastId are left as they are.
        for (ServiceController<? extends Service> c : live.values()) {
            c.destroy();
        }
        live.clear();
    }
}
