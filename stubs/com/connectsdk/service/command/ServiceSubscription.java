// Stand-in for ConnectSDK's service.command.ServiceSubscription.
package com.connectsdk.service.command;

public interface ServiceSubscription<T> {
    void removeListener(T listener);
}
