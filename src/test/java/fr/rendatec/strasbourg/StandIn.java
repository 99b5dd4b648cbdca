package fr.rendatec.strasbourg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test support: points the app's base URLs at one stand-in server on 127.0.0.1, and runs the main
 * looper until a condition holds.
 */
public final class StandIn {

    private static StandInServer server;

    public static synchronized StandInServer start() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            pointAt(server.baseUrl());
        }
        return server;
    }

    /** Points the app at a base URL (a closed port plays a server that is down). */
    public static void pointAt(String base) {
        System.setProperty("fr.rendatec.strasbourg.url.hopla", base + "v1/");
        System.setProperty("fr.rendatec.strasbourg.url.geocoder", base + "maps/api/");
        System.setProperty("fr.rendatec.strasbourg.url.timetables", base + "timetables/search/");
        System.setProperty("fr.rendatec.strasbourg.url.timetable-pdf", base + "timetables/pdf/");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private StandIn() {
    }
}
