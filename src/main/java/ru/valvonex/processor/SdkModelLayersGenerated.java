/*
 * Holds a one-element model layer array with an IviPlayerModel.
 */
package ru.valvonex.processor;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.sdk.IviPlayerModel;

public final class SdkModelLayersGenerated {
    public static Presenter.ModelLayerInterface[] MODEL_LAYERS = {
            new IviPlayerModel()
    };
}
