/*
 * Chooses a player adapter for a media format. HlsVcas and Mp4 are always accepted, while
 * BaseWidevine is accepted only when the device supports Widevine. Every accepted format gets a
 * local MediaPlayerAdapter, except Mp4 while a remote device is connected. hasAdapterInner and
 * getAdapterInner apply the same format tests, so a format the first accepts normally yields an
 * adapter from the second.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Looper;

import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.media.remoteplayer.RemoteDevice;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.media.remoteplayer.RemotePlayerAdapter;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.BaseWidevine;
import ru.valvonex.framework.model.value.HlsVcas;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.Mp4;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.WidevineUtils;

public class SimpleMediaAdapterFactory extends BaseMediaAdapterFactory {
	/**
	 * Package-private, so only code in this package can create the factory.
	 */
	SimpleMediaAdapterFactory() {
	}

	@Override
	protected boolean isUhdEnabled() {
		// This factory always reports UHD as off.
		return false;
	}

	@Override
	protected boolean hasAdapterInner(MediaFormat format) {
		return (format instanceof HlsVcas)
			|| (format instanceof Mp4)
			|| (format instanceof BaseWidevine && WidevineUtils.isSupported(Presenter.getInst().getApplicationContext()));
	}

	@Override
	protected MediaAdapter getAdapterInner(Context context, Looper looper, VersionInfo versionInfo, MediaFormat format, VideoUrl videoUrl, boolean localDrmTesting, boolean shortlyLocale, UrlBinder urlBinder, DrmInitializer drmInitializer) {
		// HlsVcas plays locally once the URL binder has bound the device.
		if (format instanceof HlsVcas) {
			return new MediaPlayerAdapter(context, looper, urlBinder, drmInitializer);
		} else if (format instanceof Mp4) {
			// Mp4 goes to the currently connected remote device when there is one; otherwise it
			// plays locally like the other formats.
			RemoteDevice connectedDevice = RemoteDeviceController.INSTANCE.getConnectedDevice();
			if (connectedDevice != null) {
				return new RemotePlayerAdapter(context, looper, connectedDevice);
			}
			return new MediaPlayerAdapter(context, looper, urlBinder, drmInitializer);
		} else if (format instanceof BaseWidevine) {
			// Widevine support is checked again here, so null comes back if the device cannot play
			// it.
			return WidevineUtils.isSupported(context.getApplicationContext()) ? new MediaPlayerAdapter(context, looper, urlBinder, drmInitializer) : null;
		}
		// Any other format yields null, and callers must handle the missing adapter.
		return null;
	}
}
