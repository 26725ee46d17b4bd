/*
 * Logs each request's and response's headers through the app Logger as one debug entry tagged
 * "Http". OkHttp's logging interceptor does the formatting at HEADERS level and writes line by
 * line into LogBuffer, which intercept opens before the call and flushes after it.
 */
package com.talnemex.tele2.util.network;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;

import com.galbero.logger.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogInterceptor implements Interceptor {

    @NonNull
    private final Logger logger;

    @NonNull
    private final LogBuffer headerBuffer;

    @NonNull
    private final HttpLoggingInterceptor loggingClient;

    public HttpLogInterceptor(@NonNull Logger logger) {

        this.logger = logger;
        this.headerBuffer = new LogBuffer();
        this.loggingClient = new HttpLoggingInterceptor(headerBuffer);
        loggingClient.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    }

    @AnyThread
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Must come before the call, because log appends to this thread's builder, which does not
        // exist until start sets it. If the chain throws, flush is skipped and those lines are
        // replaced at the next start.
        headerBuffer.start();
        Response response = loggingClient.intercept(chain);
        headerBuffer.flush(logger);
        return response;
    }

    // Collects the log lines of one request per thread, so they are written as a single entry.
    @AnyThread
    private static class LogBuffer implements HttpLoggingInterceptor.Logger {

        @NonNull private final ThreadLocal<StringBuilder> buffer = new ThreadLocal<>();

        void start() {
            buffer.set(new StringBuilder());
        }

        @Override
        public void log(String s) {
            buffer.get().append(s).append("\n");
        }

        void flush(@NonNull Logger logger) {
            StringBuilder builder = buffer.get();
            if (builder != null) {
                logger.debug("Http", builder.toString());
            }
            buffer.remove();
        }
    }

}
