/*
 * Creates network clients from string resources and helper utilities, each given the LogManager
 * for the context; every call returns a new client.
 */
package com.talnemex.tele2.util;

import android.content.Context;

import com.galbero.logger.LogManager;
import com.talnemex.tele2.R;
import com.talnemex.tele2.network.BradburyApiClient;
import com.talnemex.tele2.network.BradburyDataProvider;
import com.talnemex.tele2.network.IviDataSource;
import com.talnemex.tele2.network.IviDataSourceBase;

public class ServiceFactory {

    /**
     * The apiKey argument comes from the bradbury_device_id string resource, while deviceId comes
     * from VodParamUtils.
     */
    public static BradburyDataProvider createBradburyService(Context context){
        final String apiKey = context.getString(R.string.bradbury_device_id);
        String deviceId = VodParamUtils.getDeviceId(context);
        LogManager logManager = LogManager.from(context);
        return new BradburyApiClient(context, NetworkUtils2.getApiVersion(), deviceId, apiKey, logManager);
    }

    public static IviDataSourceBase createIviService(Context context, int serviceId) {
        final String baseUrl = context.getString(R.string.base_ivi_url);
        LogManager logManager = LogManager.from(context);
        return new IviDataSource(context, serviceId, baseUrl, logManager);
    }
}
