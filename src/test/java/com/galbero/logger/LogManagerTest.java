package com.galbero.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
    private LogDatabaseHelper store;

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
        store = new LogDatabaseHelper(app);
        store.getWritableDatabase();
        LogManager manager = new LogManager(app, Collections.emptyList(), Collections.emptyList());
        manager.info("LogManagerTest", "hello from the test");

        String stored = waitForStoredEntry();
        assertTrue(stored, stored.contains("[ Application ]"));
        assertTrue(stored, stored.contains("[ Environment ]"));

        manager.start("http://127.0.0.1:" + server.getAddress().getPort() + "/logs", 1, TimeUnit.MINUTES);
        long deadline = System.currentTimeMillis() + 20000;
        while (ours() != null && System.currentTimeMillis() < deadline) Thread.sleep(50);
        manager.stop();

        assertEquals(1, received.size());
        assertTrue(received.get(0).contains("hello from the test"));
        assertNull(ours());
    }

    private String waitForStoredEntry() throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            String entry = ours();
            if (entry != null) return entry;
            Thread.sleep(50);
        }
        throw new AssertionError("no entry stored");
    }

    /** The stored entry this test wrote (the application logs its own entries too). */
    private String ours() {
        for (LogEntry entry : store.getEntries(new Date(System.currentTimeMillis() + 60000))) {
            if (entry.getContent().contains("hello from the test")) return entry.getContent();
        }
        return null;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
