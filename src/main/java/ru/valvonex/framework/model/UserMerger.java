/*
 * Runs a merge request on BaseRequester for the login container and reports the outcome to views
 * by Presenter message. On success the VerimatrixUser is cleared through UserController before
 * message 6315 is sent; a false result and any exception both send 6205.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.LoginPasswordContainer;
import ru.valvonex.framework.utils.RemoteWorkStatus;

public class UserMerger implements Runnable {
    private final RemoteWorkStatus mStatus;
    private final int mAppVersion;
    private final LoginPasswordContainer mContainer;

    public UserMerger(int appVersion, LoginPasswordContainer container, RemoteWorkStatus status) {
        mAppVersion = appVersion;
        mContainer = container;
        mStatus = status;
    }

    @Override
    public void run() {
        try {
            if (BaseRequester.mergeVerimatrix(mAppVersion, mContainer.getMerge())) {
                // Clearing goes through setVerimatrixUser, so the stored copy is removed as well.
                UserController.getInstance().setVerimatrixUser(null);
                Presenter.getInst().sendViewMessage(6315, mContainer);
            } else {
                Presenter.getInst().sendViewMessage(6205, mContainer);
            }
        } catch (Exception e) {
            L.e(e);
            Presenter.getInst().sendViewMessage(6205, mContainer);
        }
    }
}
