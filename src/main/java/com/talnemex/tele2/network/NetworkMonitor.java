package com.talnemex.tele2.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.talnemex.tele2.util.BradburyLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide watcher of the active network. While started it listens for connectivity broadcasts
 * and tells its listeners each time the connection type changes.
 */
public final class NetworkMonitor {

    private static final String logTag = BradburyLogger.makeLogTag(NetworkMonitor.class);

    private static NetworkMonitor instance;

    private final Context context;
    private final Set<ConnectionListener> listeners = new CopyOnWriteArraySet<>();
    private volatile ConnectionListener.ConnectionType connectionType;
    private BroadcastReceiver receiver;

    private NetworkMonitor(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.connectionType = readConnectionType(this.context);
    }

    public static synchronized NetworkMonitor create(@NonNull Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NetworkMonitor.create must be called first");
        }
        return instance;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public ConnectionListener.ConnectionType getConnectionType() {
        return connectionType;
    }

    public void addConnectionListener(@NonNull ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(@NonNull ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void addListener(@NonNull ConnectionListener listener) {
        addConnectionListener(listener);
    }

    public void removeListener(@NonNull ConnectionListener listener) {
        removeConnectionListener(listener);
    }

    public synchronized void start(@NonNull Context context) {
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
            this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        update();
    }

    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void update() {
        final ConnectionListener.ConnectionType type = readConnectionType(context);
        if (type != connectionType) {
            BradburyLogger.logDebug(logTag, "connection changed: " + connectionType + " -> " + type);
            connectionType = type;
            for (ConnectionListener listener : listeners) {
                listener.onConnectionChanged(type);
            }
        }
    }

    /**
     * The type of the active network; DISABLE when none is connected. Networks other than mobile,
     * WiMAX and Wi-Fi (e.g. Ethernet) count as WIFI.
     */
    @NonNull
    public static ConnectionListener.ConnectionType readConnectionType(@NonNull Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return ConnectionListener.ConnectionType.DISABLE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return ConnectionListener.ConnectionType.MOBILE;
            case ConnectivityManager.TYPE_WIMAX:
                return ConnectionListener.ConnectionType.WIMAX;
            default:
                return ConnectionListener.ConnectionType.WIFI;
        }
    }

    private final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    }
}
