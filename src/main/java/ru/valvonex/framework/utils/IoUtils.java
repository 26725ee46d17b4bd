package ru.valvonex.framework.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Stream helpers. The close flag tells whether the stream is closed afterwards, also on failure.
 */
public final class IoUtils {

    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    public static String readStreamAndClose(InputStream in, String charsetName) throws IOException {
        return new String(readBytes(in, true), charsetName);
    }

    public static byte[] readBytes(InputStream in, boolean close) throws IOException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    /**
     * Reads the stream to its end and drops what it read.
     */
    public static void readFake(InputStream in, boolean close) throws IOException {
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            while (in.read(buffer) != -1) {
                // nothing
            }
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    public static Collection<String> readStrings(InputStream in, boolean close) throws IOException {
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            final Collection<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    /**
     * Reads the lines of the stream and joins them with the separator.
     */
    public static String readString(InputStream in, String lineSeparator, boolean close) throws IOException {
        final StringBuilder builder = new StringBuilder();
        for (String line : readStrings(in, close)) {
            if (builder.length() > 0) {
                builder.append(lineSeparator);
            }
            builder.append(line);
        }
        return builder.toString();
    }

    public static void writeBytes(byte[] bytes, OutputStream out, boolean close) throws IOException {
        try {
            if (bytes != null) {
                out.write(bytes);
            }
        } finally {
            if (close) {
                out.close();
            }
        }
    }
}
