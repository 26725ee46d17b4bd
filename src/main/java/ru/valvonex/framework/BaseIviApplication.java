/*
 * Runs application startup. onCreate calls init, which runs init(this) on each model layer from
 * getModelLayers unless isExcluded returns true, then registers the layer array with Presenter and
 * starts PreferencesManager with an empty set. A failure in one layer's init is logged and the
 * loop moves on. Any other exception from init is printed and rethrown as a RuntimeException,
 * which stops startup. Subclasses can change the layer list and the exclusions, and can add
 * package names through the static registerAdditionalPackage methods.
 */
package ru.valvonex.framework;

import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.utils.L;
import ru.valvonex.processor.FrameworkModelLayersGenerated;

public class BaseIviApplication extends MultiDexApplication {
    /**
     * Package names added by registerAdditionalPackage. Because it is a HashSet, a package
     * registered twice is stored once.
     */
    private static final Collection<String> ADDITIONAL_PACKAGES = new HashSet<String>();
    static {
        registerAdditionalPackage(BuildConfig.class);
    }

    /**
     * A null class is ignored. Otherwise its package is registered by name.
     */
    protected static void registerAdditionalPackage(Class<?> clazz) {
        if(clazz != null) {
            registerAdditionalPackage(clazz.getPackage());
        }
    }

    protected static void registerAdditionalPackage(Package pkg) {
        if(pkg != null) {
            ADDITIONAL_PACKAGES.add(pkg.getName());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing makes startup fail outright instead of leaving the application half
            // initialized.
            throw new RuntimeException(e);
        }
    }

    private void init() throws PackageManager.NameNotFoundException, IOException{
        final Presenter.ModelLayerInterface [] modelLayers = getModelLayers();
        for (final Presenter.ModelLayerInterface mli : modelLayers) {
            if(!isExcluded(mli)) {
                try {
                    mli.init(this);
                } catch (Throwable e) {
                    L.e(e);
                }
            }
        }
        // The whole array is passed here, including layers that isExcluded skipped above.
        Presenter.initInstance(this, modelLayers);

        PreferencesManager.initInstance(this, new HashSet<>());
    }

    /**
     * Вернуть true для исключения модельного слоя {@code mli}
     */
    protected boolean isExcluded(Presenter.ModelLayerInterface mli) {
        return false;
    }

    protected Presenter.ModelLayerInterface[] getModelLayers() {
        return FrameworkModelLayersGenerated.MODEL_LAYERS;
    }
}
