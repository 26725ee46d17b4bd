/*
 * Holds per-device player settings together with the rule that decides which device they apply to.
 * After either read method, filterDeviceIds picks the targeting mode: a non-empty verimatrixId
 * targets one device, and otherwise a brand plus at least one of model, device, board or display
 * targets a device group. checkSuitable then compares the stored targets with the running device.
 */
package ru.valvonex.framework.model.value;

import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;
import ru.valvonex.framework.utils.VerimatrixUtils;

public class DeviceSettings implements Serializable, CustomJsonable, CustomSerializable {
	private static final String NEX_PLAYER_SETTINGS = "nexPlayerSettings";
	private static final String EXO_PLAYER_SETTINGS = "exoPlayerSettings";
	private static final String AUTO_LOG_DRM_ERROR = "autoLogDrmError";
	private static final String UHD_ENABLED = "uhdEnabled";
	private static final boolean DEFAULT_UHD_ENABLED = true;

	@Value(jsonKey = NEX_PLAYER_SETTINGS)
	public NexPlayerSettings nexPlayerSettings;
    @Value(jsonKey = EXO_PLAYER_SETTINGS)
    public ExoPlayerSettings exoPlayerSettings;
	/**
	 * Starts from the default of the first LogMode constant.
	 */
	@Value(jsonKey = LOG)
	public LogMode logMode = LogMode.values()[0].getDefault();
    @Value(jsonKey = AUTO_LOG_DRM_ERROR)
    public boolean autoLogDrmError = false;

	@Value(jsonKey = UHD_ENABLED)
	public boolean uhdEnabled = DEFAULT_UHD_ENABLED;

	@Value(jsonKey = VERIMATRIX_ID)
	public String verimatrixId;

	public DeviceSettings() {
	}

	private void filterDeviceIds() {
		// Group mode needs no verimatrixId, a brand and one more hardware field; version alone is
		// not enough. For example, brand "x" with only version "9" fails, and all device fields
		// are cleared.
		if (TextUtils.isEmpty(verimatrixId) && !TextUtils.isEmpty(brand) && (!TextUtils.isEmpty(model) || !TextUtils.isEmpty(device) || !TextUtils.isEmpty(board) || !TextUtils.isEmpty(display))) {
			mIsGroup = true;
		} else {
			mIsGroup = false;

			brand = null;
			model = null;
			device = null;
			board = null;
			display = null;
			version = null;
		}
        // Group targets never keep automatic DRM error logging.
        autoLogDrmError = !mIsGroup && autoLogDrmError;
	}

	@Override
	public void read(final JsonableReader reader) throws JSONException {
		filterDeviceIds();
		// A missing key restores the default even if the field was changed before reading.
		if (!reader.contains(UHD_ENABLED)) {
			uhdEnabled = DEFAULT_UHD_ENABLED;
		}
	}

	@Override
	public void write(final JsonableWriter writer) throws JSONException {
	}

	@Override
	public void read(final SerializableReader reader) {
		filterDeviceIds();
	}

	@Override
	public void write(final SerializableWriter writer) {
	}

	/**
	 * Stays false when neither target is set.
	 */
	public boolean checkSuitable() {
		boolean result = false;
		if (!TextUtils.isEmpty(verimatrixId)) {
			final String deviceId = VerimatrixUtils.getDeviceId(Presenter.getInst().getApplicationContext(), BaseConstants.sBaseAppVersion);
			// A per-device target matches only the exact device id computed for the running app
			// version.
			result = verimatrixId.equals(deviceId);
		} else if (mIsGroup) {
			Assert.assertFalse(TextUtils.isEmpty(brand));
			// These hold because filterDeviceIds sets mIsGroup only under the same conditions.
			Assert.assertFalse(TextUtils.isEmpty(model) && TextUtils.isEmpty(device) && TextUtils.isEmpty(board) && TextUtils.isEmpty(display));

			// Brand must match, and every other non-empty field must match ignoring case, while
			// empty ones match anything. Brand "abc" with only model "m1" matches any device whose
			// Build.BRAND is "ABC" and Build.MODEL is "M1".
			result = brand.equalsIgnoreCase(Build.BRAND) && (TextUtils.isEmpty(model) || model.equalsIgnoreCase(Build.MODEL)) &&
					(TextUtils.isEmpty(device) || device.equalsIgnoreCase(Build.DEVICE)) &&
					(TextUtils.isEmpty(board) || board.equalsIgnoreCase(Build.BOARD)) &&
					(TextUtils.isEmpty(display) || display.equalsIgnoreCase(Build.DISPLAY)) &&
                    (TextUtils.isEmpty(version) || version.equalsIgnoreCase(Build.VERSION.RELEASE));
		}
		return result;
	}

	private static final String LOG = "log";
	@Value(jsonKey = "model")
	public String model;

	@Value(jsonKey = "device")
	public String device;

	@Value(jsonKey = "display")
	public String display;

	@Value(jsonKey = "brand")
	public String brand;

	@Value(jsonKey = "board")
	public String board;

	@Value(jsonKey = "version")
	public String version;

	private static final String VERIMATRIX_ID = "verimatrixId";
	private static final String MODEL = "model";
	private static final String DEVICE = "device";
	private static final String DISPLAY = "display";
	private static final String BRAND = "brand";
	private static final String BOARD = "board";
	private static final String VERSION = "version";
	/**
	 * Only filterDeviceIds sets this, so settings that were never read stay out of group mode.
	 */
	private boolean mIsGroup = false;
}
