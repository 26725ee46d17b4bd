/*
 * Application class for the SDK build. It wires the player's requesters at class load, sets up
 * database-backed logging on create, and adjusts the set of model layers given to the Presenter.
 */
package ru.valvonex.sdk;

import ru.valvonex.framework.BaseIviApplication;
import ru.valvonex.framework.app.DatabaseLogger;
import ru.valvonex.framework.model.Database;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.StatisticsLayer;
import ru.valvonex.framework.model.applog.AppLogger;
import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.value.LogMode;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.processor.SdkModelLayersGenerated;

public class IviSdkApplication extends BaseIviApplication {
    static {
        registerAdditionalPackage(BuildConfig.class);
        IviPlayerJsonRpc.init();
        IviPlayerRequester.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sends app log output to the database. getAppLog later reads it back through the same
        // Database instance.
        AppLogger.getInstance().setCustomLogger(new DatabaseLogger());
        Database.getInstance();
        GrootHelper.disable();
    }

    public static String getAppLog() {
        // Integer.MAX_VALUE as the limit with LogMode.ALL asks for the whole log, not a bounded
        // tail.
        return L.buildAppLog(Integer.MAX_VALUE, LogMode.ALL, Database.getInstance());
    }

    @Override
    protected Presenter.ModelLayerInterface[] getModelLayers() {
        // The generated SDK layers are appended after the base application's layers.
        return ArrayUtils.concat(super.getModelLayers(), SdkModelLayersGenerated.MODEL_LAYERS);
    }

    @Override
    protected boolean isExcluded(Presenter.ModelLayerInterface layer) {
        // Keeps any StatisticsLayer instance out of the active model layers.
        return (layer instanceof StatisticsLayer);
    }

}
