/*
 * Declares a Presenter.LayerStatus subtype that adds no fields or methods.
 */
package ru.valvonex.framework.utils;

import ru.valvonex.framework.model.Presenter;

public class RemoteWorkStatus extends Presenter.LayerStatus {
}
