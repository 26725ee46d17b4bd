/*
 * Holds an ordered array of six Presenter.ModelLayerInterface instances, one per framework layer
 * class, each created when the class is initialized. The field is public and not final.
 */
package ru.valvonex.processor;

import ru.valvonex.framework.image.BitmapNetLayer;
import ru.valvonex.framework.image.BitmapSdLayer;
import ru.valvonex.framework.media.base.MediaPlayerLayer;
import ru.valvonex.framework.model.Database;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.ReportLayer;
import ru.valvonex.framework.model.StatisticsLayer;

public final class FrameworkModelLayersGenerated {
    public static Presenter.ModelLayerInterface[] MODEL_LAYERS = {
            new BitmapNetLayer(),
            new BitmapSdLayer(),
            new MediaPlayerLayer(),
            new Database.DatabaseLayer(),
            new ReportLayer(),
            new StatisticsLayer()
    };
}
