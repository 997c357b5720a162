package com.pelnenix.bearing;

import android.os.Looper;

import com.pelnenix.bearing.client.ApplicationSettings;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the hub stand-in (stubs/hub) as the README does, on a free port, with fresh sample data,
 * and points the app's "hub_url" setting at it.
 */
public class HubStandIn extends ExternalResource {
    private Process process;
    private String url;

    @Override
    protected void before() throws Exception {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/hub/HubServer.java", "0", "stubs/hub/event.json")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1);
        ApplicationSettings.getPreferences().edit().putString("hub_url", url).commit();
    }

    @Override
    protected void after() {
        process.destroy();
    }

    public String get(String path) throws Exception {
        try (InputStream in = new URL(url + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    // The hub's answers arrive on other threads: run the main looper until the condition holds.
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
