package ru.valvonex.framework.model.value;

/**
 * A user registered by the device id rather than by a login.
 */
public class VerimatrixUser extends User {
}
