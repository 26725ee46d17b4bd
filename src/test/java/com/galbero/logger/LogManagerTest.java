package com.galbero.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void entriesAreStoredWithSectionsThenSentAndDeleted() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logs", exchange -> {
            received.add(read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        LogManager manager = new LogManager(app, Collections.emptyList(), Collections.emptyList());
        manager.info("LogManagerTest", "hello from the test");

        String stored = waitForStoredEntry(app);
        assertTrue(stored, stored.contains("[ Application ]"));
        assertTrue(stored, stored.contains("[ Environment ]"));
        assertTrue(stored, stored.contains("hello from the test"));

        manager.start("http://127.0.0.1:" + server.getAddress().getPort() + "/logs", 1, TimeUnit.MINUTES);
        long deadline = System.currentTimeMillis() + 20000;
        while (countEntries(app) > 0 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        manager.stop();

        assertEquals(1, received.size());
        assertTrue(received.get(0).contains("hello from the test"));
        assertEquals(0, countEntries(app));
    }

    private static String waitForStoredEntry(Application app) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            List<LogEntry> entries = storedEntries(app);
            if (!entries.isEmpty()) return entries.get(0).getContent();
            Thread.sleep(50);
        }
        throw new AssertionError("no entry stored");
    }

    private static int countEntries(Application app) {
        return storedEntries(app).size();
    }

    private static List<LogEntry> storedEntries(Application app) {
        return new LogDatabaseHelper(app).getEntries(new Date(System.currentTimeMillis() + 60000));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
