/*
 * Keeps one process-wide controller that finds remote devices able to play video through the
 * Connect SDK DiscoveryManager, lists them in a picker dialog and tracks the single connected
 * device. init asks for version info for a profile and, unless that info disables the feature,
 * sets up discovery and drops already-listed devices whose names match the excluded list; done
 * tears discovery down. Discovery callbacks keep a map keyed by device id, mirror it in the picker
 * adapter and notify registered listeners. Picking a row starts a connect or a disconnect, and the
 * device callbacks then swap the connected device and report the change.
 */
package ru.valvonex.framework.media.remoteplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.CastService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.api.VersionInfoProvider;
import ru.valvonex.framework.model.api.VersionInfoProviderFactory;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.Dialogs;

/**
 * An enum with one constant is the singleton; it is registered as the discovery listener in
 * initInner and as a device listener on each device the user picks.
 */
public enum RemoteDeviceController implements ConnectableDeviceListener, DiscoveryManagerListener {
    INSTANCE;

    /**
     * Only devices offering this video playback capability are reported by discovery.
     */
    private static final CapabilityFilter CAPABILITY_FILTER = new CapabilityFilter("MediaPlayer.Play.Video");

    /**
     * Guards mDiscoveryManager, the init count and the creation and teardown of the picker
     * adapter.
     */
    private final Object mDiscoveryManagerLock = new Object();
    /**
     * Maps device id to the device and its display name; its own monitor also covers the matching
     * adapter updates, so map and list change together.
     */
    private final Map<String, Pair<ConnectableDevice, String>> mDiscoveredDevices = new HashMap<>();

    /**
     * LinkedHashSet keeps registration order and ignores duplicates; guarded by its own monitor.
     */
    private final Collection<OnDeviceEventsListener> mOnDeviceEventsListeners = new LinkedHashSet<OnDeviceEventsListener>();

    /**
     * Serialises the swaps of mConnectedDevice in device callbacks; readers use the volatile field
     * without the lock.
     */
    private final Object mConnectedDeviceLock = new Object();

    private DevicePickerAdapter mDevicePickerAdapter;
    /**
     * Weak reference to the context of the last picker, used to show the pairing dialog without
     * keeping that context alive.
     */
    private Reference<Context> mDialogContextRef;
    private int mDialogTheme;

    /**
     * mIsInited pairs init with done, and mInitToken marks the current init so a version-info
     * reply from an earlier cycle is dropped.
     */
    private final AtomicBoolean mIsInited = new AtomicBoolean(false);
    private volatile Object mInitToken = null;

    /**
     * Null until version info arrives; until then addDevice excludes only devices with an empty
     * name.
     */
    private volatile VersionInfo mVersionInfo = null;
    /**
     * Counts initInner calls: the manager is built on the first and destroyed when doneInner
     * brings the count back to zero.
     */
    private volatile int mDiscoveryManagerInitCount = 0;
    private volatile DiscoveryManager mDiscoveryManager = null;
    /**
     * Null means playback stays local.
     */
    private volatile RemoteDevice mConnectedDevice;

    /**
     * Only the first call after construction or after done proceeds; later calls are ignored.
     * Example: init, done, init, then the first reply arrives; its token differs from mInitToken,
     * so it is dropped.
     */
    public void init(final Context context, int profileId) {
        Assert.assertNotNull(context);

        if (mIsInited.compareAndSet(false, true)) {
            final Object initToken = new Object();
            mInitToken = initToken;
            VersionInfoProviderFactory.getVersionInfo(profileId, new VersionInfoProvider.OnVersionInfoListener() {
                @Override
                public void onVersionInfo(int profileId, @NonNull VersionInfo versionInfo) {
                    // The reply counts only if the controller is still inited, this is the same
                    // init cycle, and the version info does not disable the feature.
                    if (mIsInited.get() && mInitToken == initToken && !versionInfo.connectsdk_disabled) {
                        initInner(context);

                        // Set after discovery exists so later addDevice calls check the exclusion
                        // list, then entries already listed are filtered against it.
                        mVersionInfo = versionInfo;
                        filterExcludedDevices(versionInfo.excluded_cast_receivers);
                    }
                }

                // On error discovery is never set up, so mDiscoveryManager stays null and
                // createRemoteDeviceDialog returns null.
                @Override
                public void onError(int profileId, @NonNull Retrier.ErrorContainer error) {
                    // nop
                }
            });
        }
    }

    /**
     * Clearing the flag also makes a pending version reply fail the check in init; if no reply
     * ever arrived, doneInner finds a zero count and does nothing.
     */
    public void done() {
        if (mIsInited.compareAndSet(true, false)) {
            doneInner();
        }
    }

    /**
     * The adapter keeps the given context for strings and row views, while the SDK is initialised
     * with the application context.
     */
    protected void initInner(Context context) {
        synchronized (mDiscoveryManagerLock) {
            if (mDiscoveryManagerInitCount == 0) {
                Assert.assertNull(mDiscoveryManager);

                mDevicePickerAdapter = new DevicePickerAdapter(context);

                DiscoveryManager.init(context.getApplicationContext());
                mDiscoveryManager = DiscoveryManager.getInstance();
                mDiscoveryManager.setCapabilityFilters(CAPABILITY_FILTER);
                mDiscoveryManager.addListener(this);
            }

            mDiscoveryManagerInitCount++;
        }
    }

    /**
     * Example: after two initInner calls one doneInner only lowers the count to 1; the second
     * stops discovery, empties the device store, unregisters, destroys the manager, drops the
     * adapter and clears the map.
     */
    protected void doneInner() {
        synchronized (mDiscoveryManagerLock) {
            if (mDiscoveryManager != null && mDiscoveryManagerInitCount > 0) {
                mDiscoveryManagerInitCount--;

                if (mDiscoveryManagerInitCount == 0) {
                    Assert.assertNotNull(mDiscoveryManager);

                    stopDiscover();

                    mDiscoveryManager.getConnectableDeviceStore().removeAll();
                    mDiscoveryManager.removeListener(this);

                    mDiscoveryManager = null;
                    DiscoveryManager.destroy();
                    mDevicePickerAdapter = null;

                    // The map is cleared under its own monitor because discovery callbacks lock
                    // it, not mDiscoveryManagerLock.
                    synchronized (mDiscoveredDevices) {
                        mDiscoveredDevices.clear();
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the manager is null, that is before version info arrives or after
     * teardown.
     */
    public void startDiscover() {
        synchronized (mDiscoveryManagerLock) {
            if (mDiscoveryManager != null) {
                mDiscoveryManager.start();
            }
        }
    }

    public void stopDiscover() {
        synchronized (mDiscoveryManagerLock) {
            if (mDiscoveryManager != null) {
                mDiscoveryManager.stop();
            }
        }
    }

    /**
     * Null is ignored, and adding the same listener twice keeps one entry.
     */
    public void addOnDeviceEventsListener(OnDeviceEventsListener listener) {
        if (listener != null) {
            synchronized (mOnDeviceEventsListeners) {
                mOnDeviceEventsListeners.add(listener);
            }
        }
    }

    public void removeOnDeviceEventsListener(OnDeviceEventsListener listener) {
        if (listener != null) {
            synchronized (mOnDeviceEventsListeners) {
                mOnDeviceEventsListeners.remove(listener);
            }
        }
    }

    /**
     * Returns null while discovery is not set up; with a device connected it shows a dialog to
     * switch, disconnect or cancel, otherwise the picker directly.
     */
    public AlertDialog createRemoteDeviceDialog(final Context context, final int dialogTheme) {
        AlertDialog result = null;

        if (mDiscoveryManager != null) {
            // The volatile field is read once so the message and the disconnect button act on the
            // same device even if the connection changes meanwhile.
            final RemoteDevice connectedDevice = mConnectedDevice;

            if (connectedDevice != null) { // connected
                result = Dialogs.newDialogBuilder(context)
                        .setMessage(context.getString(R.string.remote_connect_dialog_message, connectedDevice.getDeviceName()))
                        .setPositiveButton(R.string.remote_connect_choose_another_device, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                createDevicePicker(context, dialogTheme).show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setNeutralButton(R.string.remote_connect_disconnect, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectedDevice.disconnect();
                            }
                        })
                        .create();
            } else  { // not connected
                result = createDevicePicker(context, dialogTheme);
            }
        }

        return result;
    }

    /**
     * Stores the context for onPairingRequired; the one adapter serves as both the list data and
     * the click listener of the dialog.
     */
    private AlertDialog createDevicePicker(Context context, int dialogTheme) {
        mDialogContextRef = new WeakReference<Context>(context);
        mDialogTheme = dialogTheme;

        AlertDialog result = Dialogs.newDialogBuilder(context)
                .setTitle(R.string.remote_connect_dialog_title)
                .setAdapter(mDevicePickerAdapter, mDevicePickerAdapter)
                .create();

        return result;
    }

    /**
     * A snapshot is taken under the lock so listeners run outside it and may register or
     * unregister during a notification.
     */
    private OnDeviceEventsListener[] getOnDeviceEventsListeners() {
        synchronized (mOnDeviceEventsListeners) {
            return mOnDeviceEventsListeners.toArray(new OnDeviceEventsListener[mOnDeviceEventsListeners.size()]);
        }
    }

    private void notifyDeviceAdded(ConnectableDevice device) {
        OnDeviceEventsListener[] listeners = getOnDeviceEventsListeners();
        for (OnDeviceEventsListener listener : listeners) {
            listener.onDeviceAdded(device);
        }
    }

    private void notifyDeviceRemoved(ConnectableDevice device) {
        OnDeviceEventsListener[] listeners = getOnDeviceEventsListeners();
        for (OnDeviceEventsListener listener : listeners) {
            listener.onDeviceRemoved(device);
        }
    }

    /**
     * previousDevice is null on a first connect; newDevice is null when onDeviceDisconnected
     * reports a return to local playback.
     */
    protected void notifyDeviceConnected(RemoteDevice previousDevice, RemoteDevice newDevice) {
        OnDeviceEventsListener[] listeners = getOnDeviceEventsListeners();
        for (OnDeviceEventsListener listener : listeners) {
            listener.onDeviceConnected(previousDevice, newDevice);
        }
    }

    /**
     * Only a device exposing MediaPlayer becomes the connected device; the swap happens under the
     * lock, while releasing the old device and notifying happen outside it.
     */
    @Override
    public void onDeviceReady(ConnectableDevice device) {
        final MediaPlayer mediaPlayer = device.getCapability(MediaPlayer.class);
        if (mediaPlayer != null) {
            final RemoteDevice newDevice = new RemoteDevice(device, mediaPlayer);
            RemoteDevice previousDevice = null;

            boolean isDeviceChanged = false;

            synchronized (mConnectedDeviceLock) {
                // A device equal to the current one, by RemoteDevice.equals, leaves state
                // unchanged and sends no event.
                if (!newDevice.equals(mConnectedDevice)) {
                    previousDevice = mConnectedDevice;
                    mConnectedDevice = newDevice;
                    isDeviceChanged = true;
                }
            }

            if (isDeviceChanged) {
                // The replaced device has its volume listener cleared, is disconnected, and this
                // controller is removed from its listeners.
                if (previousDevice != null) {
                    previousDevice.setVolumeChangedListener(null);
                    previousDevice.disconnect();
                    previousDevice.getConnectableDevice().removeListener(this);
                }

                notifyDeviceConnected(previousDevice, newDevice);
            }
        }
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
        RemoteDevice oldDevice = null;
        synchronized (mConnectedDeviceLock) {
            // Matching is by device id, and only the current device is cleared; disconnects of any
            // other device are ignored.
            if (mConnectedDevice != null && device.getId().equals(mConnectedDevice.getConnectableDevice().getId())) {
                oldDevice = mConnectedDevice;
                mConnectedDevice = null;
            }
        }

        if (oldDevice != null) {
            oldDevice.setVolumeChangedListener(null);
            oldDevice.disconnect();
            oldDevice.getConnectableDevice().removeListener(this);

            notifyDeviceConnected(oldDevice, null);
        }
    }

    /**
     * Only PIN code pairing is handled, and only while the last picker's context is still
     * reachable; in any other case no dialog appears.
     */
    @Override
    public void onPairingRequired(final ConnectableDevice connectableDevice, DeviceService service, DeviceService.PairingType pairingType) {
        final Context context = mDialogContextRef.get();
        if (context != null && pairingType == DeviceService.PairingType.PIN_CODE) {
            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT);

            AlertDialog dialog = Dialogs.newDialogBuilder(context)
                    .setTitle(R.string.remote_connect_enter_pairing_code)
                    .setView(input)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entered text is trimmed before it is sent as the pairing key.
                            String pairingKey = input.getText().toString().trim();
                            connectableDevice.sendPairingKey(pairingKey);

                            BaseUtils.hideSoftKeyboard(input);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseUtils.hideSoftKeyboard(input);
                            // Cancelling unregisters the controller, so this device's later
                            // callbacks no longer reach it.
                            connectableDevice.removeListener(RemoteDeviceController.this);
                        }
                    })
                    .create();

            dialog.show();
        }
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        // nop
    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        // A failed connection only unregisters; the connected device stays as it was.
        device.removeListener(this);
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        addDevice(device);
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        // Remove and re-add run under one hold of the map lock; the monitor is reentrant, so the
        // inner locks succeed, and listeners see a removal followed by an addition.
        synchronized (mDiscoveredDevices) {
            removeDevice(device);
            addDevice(device);
        }
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        removeDevice(device);
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        // nop
    }

    /**
     * A device is kept if it has the matching cast service, regardless of exclusion, or else if
     * its name is not excluded. Example: with no version info, a device named "Living room" is
     * kept and one with an empty name is dropped.
     */
    private void addDevice(ConnectableDevice device) {
        Assert.assertNotNull(device);

        String deviceName = RemoteDevice.makeDeviceName(device);
        if (hasDeviceChromecastService(device) || !isDeviceExcluded(mVersionInfo, deviceName)) {
            synchronized (mDiscoveredDevices) {
                Pair<ConnectableDevice, String> entry = new Pair<ConnectableDevice, String>(device, deviceName);
                // put replaces any entry with the same id; the old pair leaves the adapter first,
                // so each id has one row.
                Pair<ConnectableDevice, String> existingDevice = mDiscoveredDevices.put(device.getId(), entry);
                if (existingDevice != null) {
                    mDevicePickerAdapter.remove(existingDevice);
                }

                mDevicePickerAdapter.add(entry);
            }

            // Listeners are notified outside the map lock, except when reached from
            // onDeviceUpdated.
            notifyDeviceAdded(device);
        }
    }

    /**
     * True at the first CastService whose service name equals the literal ignoring case.
     */
    private boolean hasDeviceChromecastService(@NonNull ConnectableDevice device) {
        boolean result = false;
        for (DeviceService service : device.getServices()) {
            if (service instanceof CastService && "Chromecast".equalsIgnoreCase(((CastService)service).getServiceName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Removes by id and notifies with the device instance stored in the map, outside the lock.
     */
    private void removeDevice(ConnectableDevice device) {
        Assert.assertNotNull(device);

        Pair<ConnectableDevice, String> removedDevice = null;

        synchronized (mDiscoveredDevices) {
            removedDevice = mDiscoveredDevices.remove(device.getId());
            if (removedDevice != null) {
                mDevicePickerAdapter.remove(removedDevice);
            }
        }

        if (removedDevice != null) {
            notifyDeviceRemoved(removedDevice.first);
        }
    }

    /**
     * An empty name is always excluded; without version info nothing else is.
     */
    private static boolean isDeviceExcluded(VersionInfo versionInfo, String deviceName) {
        boolean result = TextUtils.isEmpty(deviceName);

        if (!result && versionInfo != null) {
            result = isDeviceExcluded(deviceName, versionInfo.excluded_cast_receivers);
        }

        return result;
    }

    /**
     * Only the device name is lowercased; entries are used as given. Example: "Office TV" becomes
     * "office tv", which contains "tv" and is excluded, while an entry "TV" would not match.
     */
    private static boolean isDeviceExcluded(String deviceName, String[] excludedDevices) {
        boolean result = TextUtils.isEmpty(deviceName);

        if (!result) {
            if (!ArrayUtils.isEmpty(excludedDevices)) {
                deviceName = deviceName.toLowerCase();

                for (String excludedName : excludedDevices) {
                    if (deviceName.contains(excludedName)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Values are copied first because removeDevice changes the map during the loop; this test uses
     * the name alone, so the cast-service exception of addDevice is not applied here.
     */
    public void filterExcludedDevices(String[] excludedDevices) {
        Collection<Pair<ConnectableDevice, String>> devices = new ArrayList<Pair<ConnectableDevice, String>>();

        synchronized (mDiscoveredDevices) {
            devices.addAll(mDiscoveredDevices.values());

            for (Pair<ConnectableDevice, String> entry : devices) {
                if (isDeviceExcluded(entry.second, excludedDevices)) {
                    removeDevice(entry.first);
                }
            }
        }
    }

    /**
     * The local playback row lives only in the adapter, so it is not counted.
     */
    public boolean hasDiscoveredDevices() {
        synchronized (mDiscoveredDevices) {
            return mDiscoveredDevices.size() > 0;
        }
    }

    public RemoteDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    public boolean hasConnectedDevice() {
        return getConnectedDevice() != null;
    }

    /**
     * Only asks the device to disconnect; mConnectedDevice is cleared later in
     * onDeviceDisconnected.
     */
    public void disconnect() {
        RemoteDevice remoteDevice = getConnectedDevice();
        if (remoteDevice != null) {
            remoteDevice.disconnect();
        }
    }

    /**
     * Rows are the local playback entry plus one per discovered device; onClick relies on the
     * local entry staying at index 0.
     */
    private static class DevicePickerAdapter extends ArrayAdapter<Pair<ConnectableDevice, String>> implements DialogInterface.OnClickListener {
        /**
         * A pair with a null device, which is only the local entry, sorts before all others;
         * device pairs are ordered by display name.
         */
        private final Comparator<Pair<ConnectableDevice, String>> mComparator = new Comparator<Pair<ConnectableDevice, String>>() {
            @Override
            public int compare(Pair<ConnectableDevice, String> lhs, Pair<ConnectableDevice, String> rhs) {
                int result = 1;
                if (lhs.first == null) {
                    result = -1;
                } else {
                    if (rhs.first == null) {
                        result = 1;
                    } else {
                        result = lhs.second.compareTo(rhs.second);
                    }
                }
                return result;
            }
        };

        public DevicePickerAdapter(Context context) {
            super(context, android.R.layout.select_dialog_singlechoice);

            // The local entry compares equal only to itself and hashes on its label.
            super.add(new Pair<ConnectableDevice, String>(null, context.getString(R.string.remote_connect_use_local)) {
                @Override
                public boolean equals(Object o) {
                    return o == this;
                }

                @Override
                public int hashCode() {
                    return second.hashCode();
                }
            });
        }

        /**
         * Each add re-sorts, which keeps the local entry first as devices arrive.
         */
        @Override
        public void add(Pair<ConnectableDevice, String> item) {
            super.add(item);
            sort(mComparator);
        }

        /**
         * A row is checked when its device id equals the connected device's id, or when it is the
         * local row and nothing is connected. Example: with no connection, deviceId and
         * currentDeviceId are both null, so only row 0 is checked.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemoteDevice currentDevice = RemoteDeviceController.INSTANCE.getConnectedDevice();
            String currentDeviceId = (currentDevice != null) ? currentDevice.getConnectableDevice().getId() : null;

            Pair<ConnectableDevice, String> entry = getItem(position);
            Assert.assertNotNull(entry);

            String deviceId = (entry.first != null) ? entry.first.getId() : null;

            View result = super.getView(position, convertView, parent);
            Assert.assertTrue(result instanceof CheckedTextView);

            CheckedTextView textView = (CheckedTextView) result;

            // mutate gives this row its own drawable state, so the white tint does not change
            // other users of the same resource.
            Drawable checkMark = getContext().getResources().getDrawable(R.drawable.abc_btn_radio_material);
            if (checkMark != null) {
                checkMark = checkMark.mutate();
                checkMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                textView.setCheckMarkDrawable(checkMark);
            }
            textView.setTextColor(Color.WHITE);

            if (deviceId == null && currentDeviceId == null || deviceId != null && deviceId.equals(currentDeviceId)) {
                textView.setChecked(true);
                textView.setSelected(true);
            } else {
                textView.setChecked(false);
                textView.setSelected(false);
            }

            textView.setText(entry.second);

            return result;
        }

        /**
         * Index 0 means local playback: disconnect if connected, else do nothing. Any other row
         * connects, with the controller registered first so onDeviceReady arrives; picking the
         * already connected device does nothing.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            RemoteDeviceController remoteDeviceController = RemoteDeviceController.INSTANCE;
            RemoteDevice currentDevice = remoteDeviceController.getConnectedDevice();
            Pair<ConnectableDevice, String> selectedItem = getItem(which);
            Assert.assertNotNull(selectedItem);

            if (which == 0) { // use local
                Assert.assertNull(selectedItem.first); // Use local

                if (currentDevice != null) {
                    currentDevice.disconnect(); // triggers onDeviceDisconnected callback when device is really disconnected
                }
            } else { // use remote
                Assert.assertNotNull(selectedItem.first);

                if (currentDevice == null || !currentDevice.getConnectableDevice().getId().equals(selectedItem.first.getId())) { // yet another device picked
                    selectedItem.first.addListener(remoteDeviceController);
                    selectedItem.first.connect(); // triggers onDeviceReady callback when device is really connected
                }
            }
        }
    }

    /**
     * onDeviceConnected with a null connectedDevice signals a return to local playback.
     */
    public interface OnDeviceEventsListener {
        void onDeviceAdded(ConnectableDevice device);

        void onDeviceRemoved(ConnectableDevice device);

        void onDeviceConnected(RemoteDevice previousDevice, RemoteDevice connectedDevice);
    }
}
