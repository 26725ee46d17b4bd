// Stand-in for ConnectSDK's service.command.ServiceCommandError: the code and payload of a failed device command.
package com.connectsdk.service.command;

public class ServiceCommandError {
    private final int mCode;
    private final Object mPayload;

    public ServiceCommandError(int code, Object payload) {
        mCode = code;
        mPayload = payload;
    }

    public int getCode() {
        return mCode;
    }

    public Object getPayload() {
        return mPayload;
    }
}
