/*
 * Runs Android runtime permission requests one permission at a time and sends each result back to
 * the listener that asked for it. requestPermission does one of three things: it reports an
 * already granted permission at once, it shows an explanation dialog whose dismissal continues the
 * request, or it asks the system directly through requestPermissionInner. Each system request gets
 * a small numeric code and a (permission, listener) entry in the shared sRequests table.
 * handlePermissionRequestResponse must later receive that same code to find, remove and notify the
 * entry. A preference flag per permission records that a request was made, and
 * isPermissionRequested reads it back.
 */
package ru.valvonex.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.view.OnCancelListener;

public class PermissionsHelper {
	private static final String TAG = "PERMISSIONS";

	/**
	 * Generated request codes stay below this value, so they stay below 255.
	 */
	public static final int REQUEST_CODE_MAX_VALUE = 255;

    /**
     * The full permission string is appended to this prefix, giving one boolean preference flag
     * per permission.
     */
    private static final String PREF_PERMISSION_REQUESTED_ = "permission_requested.";

	private final static int REQUEST_EXEC_SYNC_ = 0;

	/**
	 * Returned when no system request was made: either the permission was already granted, or the
	 * platform has no runtime requests and denial was reported instead.
	 */
	public final static int REQUEST_NONE = 0;

	/**
	 * Returned when an explanation dialog was shown first, since the real code only comes later
	 * from onContinueRequest. It is also the counter's start value, so generated codes begin above
	 * it.
	 */
	private final static int REQUEST_WAIT_FOR_CONTINUE = 2;

	private final static AtomicInteger sRequestCodeGen = new AtomicInteger(REQUEST_WAIT_FOR_CONTINUE);

	/**
	 * Pending requests keyed by request code, each holding the permission and its listener, which
	 * may be null. Every access synchronizes on this object.
	 */
	private final static SparseArray<Pair<String, OnPermissionRequestListener>> sRequests = new SparseArray<Pair<String, OnPermissionRequestListener>>();

	/**
	 * onContinueRequest starts the system request and returns its code, and onCancel reports the
	 * permission as denied to the caller's listener.
	 */
	public static interface OnContinueRequestListener extends OnCancelListener {
		public int onContinueRequest();
	}

	/**
	 * A non-cancelable dialog with a single OK button. Its dismissal, however it happens,
	 * continues the request, so onCancel is never called from here. It returns true so
	 * requestPermission does not also show the default dialog.
	 */
	public abstract static class SimplePermissionRequestListener implements OnPermissionRequestListener {
		@Override
		public boolean onShowPermissionDialog(@NonNull Context context, String message, @NonNull final OnContinueRequestListener onContinueRequestListener) {
			AlertDialog.Builder builder = Dialogs.newDialogBuilder(context).setTitle(R.string.dialog_permission_request_title).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, null);
			DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					onContinueRequestListener.onContinueRequest();
				}
			};
			AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(onDismissListener);
			dialog.show();
			return true;
		}
	}

	/**
	 * Returning false from onShowPermissionDialog makes requestPermission fall back to the default
	 * dialog.
	 */
	public static interface OnPermissionRequestListener {
		public boolean onShowPermissionDialog(@NonNull Context context, String message, @NonNull final OnContinueRequestListener onContinueRequestListener);

		public void onPermissionGranted(@NonNull final String permission);

		public void onPermissionDenied(@NonNull final String permission);
	}

	/**
	 * True from API 23 (M) on, where permissions are granted at run time.
	 */
	public static boolean isPermissionRequestSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

    private static String getPermissionRequestedPreferenceName(@NonNull String permission) {
        return PermissionsHelper.PREF_PERMISSION_REQUESTED_ + permission;
    }

    /**
     * True only when runtime requests exist, the permission is not granted now and a request for
     * it was recorded earlier. The flag defaults to false, so a permission never requested gives
     * false.
     */
    public static boolean isPermissionRequested(@NonNull final Context context, @NonNull final String permission) {
        Assert.assertNotNull("context == nul : 4028818A55BA38CD0155BA38CDDF0000", context);
        Assert.assertFalse("TextUtils.isEmpty(permission) : 4028818A55BA38CD0155BA38EE180001", TextUtils.isEmpty(permission));

        return PermissionsHelper.isPermissionRequestSupported() &&
               ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED &&
               PreferencesManager.getInst().get(getPermissionRequestedPreferenceName(permission), false);
    }

	/**
	 * Passes no message, so no dialog is shown, and the returned code is dropped.
	 */
	public static void requestPermission(@NonNull final Activity activity, @NonNull final String permission, @Nullable final OnPermissionRequestListener listener) {
		PermissionsHelper.requestPermission(activity, permission, null, false, listener);
	}

	public static int requestPermission(@NonNull final Activity activity, @NonNull final String permission, @Nullable final String message, @Nullable final OnPermissionRequestListener listener) {
		return PermissionsHelper.requestPermission(activity, permission, message, false, listener);
	}

	/**
	 * Returns REQUEST_NONE, REQUEST_WAIT_FOR_CONTINUE or a generated code in 3..254. For example,
	 * on API 23 with the permission ungranted and a message given: if no rationale is wanted, the
	 * first call asks the system and returns 3; if a rationale is wanted, or alwaysShow is true,
	 * the dialog is shown and 2 is returned.
	 */
	public static int requestPermission(@NonNull final Activity activity, @NonNull final String permission, @Nullable final String message, boolean alwaysShow, @Nullable final OnPermissionRequestListener listener) {
		Assert.assertNotNull("activity == null : 4028818A55B634040155B63404BB0000", activity);
		Assert.assertFalse("TextUtils.isEmpty(permission) : 4028818A55B634040155B6346CD80001", TextUtils.isEmpty(permission));

        int grantPermission = ContextCompat.checkSelfPermission(activity, permission);
        if (grantPermission == PackageManager.PERMISSION_GRANTED) {
            L.dTag(TAG, "Permission \"", permission, "\" is already granted");
            if (listener != null) {
                listener.onPermissionGranted(permission);
            }

            return REQUEST_NONE;
        }

        
        if (PermissionsHelper.isPermissionRequestSupported()) {
			if (!TextUtils.isEmpty(message) && (alwaysShow || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))) {
                L.dTag(TAG, "Show explanation for permission \"", permission, "\"");

				OnContinueRequestListener onContinueRequestListener = new OnContinueRequestListener() {
					@Override
					public int onContinueRequest() {
						return PermissionsHelper.requestPermissionInner(activity, permission, listener);
					}

					@Override
					public void onCancel() {
						if (listener != null) {
							listener.onPermissionDenied(permission);
						}
					}
				};
				// The caller's listener gets the first chance to show the dialog. Without a
				// listener, or when it returns false, the default dialog is used.
				if (listener == null || !listener.onShowPermissionDialog(activity, message, onContinueRequestListener)) {
					sDefaultPermissionRequestListener.onShowPermissionDialog(activity, message, onContinueRequestListener);
				}

				return REQUEST_WAIT_FOR_CONTINUE;
			}
            else {
                return PermissionsHelper.requestPermissionInner(activity, permission, listener);
            }
        }
        else {
            // Below API 23 an ungranted permission cannot be requested, so it is reported as
            // denied.
            L.dTag(TAG, "Permission \"", permission, "\" is denied");
            if (listener != null) {
                listener.onPermissionDenied(permission);
            }
        }

		return REQUEST_NONE;
	}

	/**
	 * Used only for its dialog; its grant and deny callbacks do nothing.
	 */
	private final static OnPermissionRequestListener sDefaultPermissionRequestListener = new SimplePermissionRequestListener() {
		@Override
		public void onPermissionGranted(@NonNull String permission) {
		}

		@Override
		public void onPermissionDenied(@NonNull String permission) {
		}
	};

	/**
	 * True only if the code is still pending for exactly this permission, compared
	 * case-sensitively. REQUEST_NONE and REQUEST_WAIT_FOR_CONTINUE are never table keys, so they
	 * return false without a lookup.
	 */
	public static boolean hasPermissionRequest(int requestCode, @NonNull final String permission) {
		Assert.assertFalse("TextUtils.isEmpty(permission) : 4028818A55DE8A5F0155DECE885A0003", TextUtils.isEmpty(permission));

		if (requestCode == REQUEST_NONE || requestCode == REQUEST_WAIT_FOR_CONTINUE) {
			return false;
		}
		Pair<String, OnPermissionRequestListener> request = null;
		synchronized (sRequests) {
			int index = sRequests.indexOfKey(requestCode);
			if (index >= 0) {
				request = sRequests.valueAt(index);
			}
		}

		return request != null && permission.equals(request.first);
	}

	/**
	 * Swaps the listener of a pending request and keeps its permission; because Pair is immutable,
	 * a new Pair replaces the old entry. Returns false when the code is no longer pending.
	 */
	public static boolean updatePermissionRequestListener(int requestCode, @Nullable final OnPermissionRequestListener listener) {
		Assert.assertFalse("requestCode == REQUEST_EXEC_SYNC_ : 4028818A55DE8A5F0155DE8A5F6B0000", requestCode == REQUEST_EXEC_SYNC_);
		Assert.assertFalse("requestCode == REQUEST_WAIT_FOR_CONTINUE : 4028818A55DE8A5F0155DE8B10B70001", requestCode == REQUEST_WAIT_FOR_CONTINUE);

		Pair<String, OnPermissionRequestListener> request;
		int index;

		synchronized (sRequests) {
			index = sRequests.indexOfKey(requestCode);
			if (index >= 0) {
				request = sRequests.valueAt(index);
				request = new Pair<String, OnPermissionRequestListener>(request.first, listener);
				sRequests.setValueAt(index, request);
			}
		}

		return index >= 0;
	}

	/**
	 * Issues the system request, sets the flag that isPermissionRequested reads, then stores the
	 * entry that handlePermissionRequestResponse will look up by the returned code.
	 */
	private static int requestPermissionInner(@NonNull final Activity activity, @NonNull final String permission, final OnPermissionRequestListener listener) {
        L.dTag(TAG, "Request permission \"", permission, "\"");

		// Codes cycle through 3..254, skipping REQUEST_NONE and REQUEST_WAIT_FOR_CONTINUE.
		// Example: counter value 3 gives code 3; counter value 300 gives 3 + 297 % 252 = 48.
		final int requestCode = REQUEST_WAIT_FOR_CONTINUE + 1 + (sRequestCodeGen.incrementAndGet() - REQUEST_WAIT_FOR_CONTINUE - 1) % (REQUEST_CODE_MAX_VALUE - REQUEST_WAIT_FOR_CONTINUE - 1);
        ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);

        PreferencesManager.getInst().put(getPermissionRequestedPreferenceName(permission), true);

		Pair<String, OnPermissionRequestListener> request = new Pair<String, OnPermissionRequestListener>(permission, listener);
		synchronized (sRequests) {
			sRequests.put(requestCode, request);
		}

		return requestCode;
	}

	public static boolean handlePermissionRequestResponse(int requestCode, final String[] permissions, final int[] grantResults) {
		// Null or empty result arrays return false and leave the pending entry in place.
		if (permissions == null || permissions.length <= 0 || grantResults == null || grantResults.length <= 0) {
			return false;
		}

		Pair<String, OnPermissionRequestListener> request;
		synchronized (sRequests) {
			int index = sRequests.indexOfKey(requestCode);
			if (index >= 0) {
				request = sRequests.valueAt(index);
				// Removing the entry means each code is answered at most once; a repeated response
				// for the same code returns false.
				sRequests.removeAt(index);
			} else {
				request = null;
			}
		}

		if (request != null) {
			Assert.assertNotNull("request.first == null : 4028818A55B634040155B6762B960002", request.first);
			// Only the first permission is checked, and case-insensitively. If it does not match,
			// no callback runs, but the entry is still consumed and true is returned.
			if (request.first.equalsIgnoreCase(permissions[0])) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (request.second != null) {
						request.second.onPermissionGranted(request.first);
					}
					L.dTag(TAG, "Permission \"", request.first, "\" is granted");

				}
				else {
					if (request.second != null) {
						request.second.onPermissionDenied(request.first);
					}
					L.dTag(TAG, "Permission \"", request.first, "\" is denied");
				}
			}
			return true;
		}

		// False means the code is not pending here, so the caller can pass the response on
		// elsewhere.
		return false;
	}
}
