package ru.valvonex.framework.model.api;

import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.WhoAmI;

/**
 * What is known about one application version: its settings and the whoami answer.
 */
public class VersionContext {
    public VersionInfo VersionInfo;
    public WhoAmI WhoAmI;
}
