// Stand-in for ConnectSDK's service.command.ServiceCommandError: the failure of a device command; no device is found here, so nothing makes one.
package com.connectsdk.service.command;

public abstract class ServiceCommandError {
    public abstract int getCode();

    public abstract Object getPayload();
}
