/*
 * Runs one login attempt with the credentials in an AuthorizationContainer, choosing the server
 * request by auth type. It then reconciles the new account with whoever is already present and
 * reports the outcome to views through Presenter messages. With a signed-in user the accounts are
 * merged and, on success, the social join is recorded. With only a Verimatrix user, a merge is
 * tried once, and a failed merge is stored on the container and stops the login. A completed login
 * saves the user unless it is only linking a profile, uploads watch history and marks the user as
 * authorized. A null user or any exception sends 6207 with the auth type.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.LoginJoinType;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixUser;
import ru.valvonex.framework.utils.AuthorizationContainer;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.Merge;
import ru.valvonex.framework.utils.RemoteWorkStatus;

public class Loginer implements Runnable {
    private final AuthorizationContainer mContainer;
    private final RemoteWorkStatus mStatus;
    private final int mAppVersion;
    private final IDatabase mDatabase;

    public Loginer(int appVersion, AuthorizationContainer container, RemoteWorkStatus status, IDatabase database) {
        mAppVersion = appVersion;
        mContainer = container;
        mStatus = status;
        mDatabase = database;
    }

    @Override
    public void run() {
        L.billing("run()");
        // Cleared only when the Verimatrix merge fails, which skips the success steps below.
        boolean login = true;
        try {
            User user = null;
            // An auth type with no case leaves user null, which is reported as a login error.
            switch (mContainer.getAuthType()) {
                case LOGIN_PASSWORD:
                    user = BaseRequester.requestLogin(mAppVersion, mContainer.getLogin(), mContainer.getPassword());
                    break;
                case PHONE_CODE:
                    user = BaseRequester.requestLoginPhone(mAppVersion, mContainer.getPhone(), mContainer.getCode());
                    break;
                case FACEBOOK:
                    user = BaseRequester.requestLoginFacebook(mAppVersion, mContainer.getAccessToken());
                    break;
                case VKONTAKTE:
                    user = BaseRequester.requestLoginVkontakte(mAppVersion, mContainer.getSid());
                    break;
                case GOOGLE_PLUS:
                    user = BaseRequester.requestGooglePlus(mAppVersion, mContainer.getAccessToken());
                    break;
                case TWITTER:
                    user = BaseRequester.requestLoginTwitter(mAppVersion, mContainer.getAccessToken(), mContainer.getSid());
                    break;
            }

            if (user != null) {
                // если пользователь залогинен
                final User iviUser = UserController.getInstance().getIviUser();
                // Already signed in: the new account is merged into the current one; a failed
                // merge is not reported and the login still completes below.
                if (iviUser != null) {
                    final boolean merged = BaseRequester.mergeAccounts(mAppVersion, iviUser.getSession(), user.getSession());
                    if (merged) {
                        setJoined(iviUser, mContainer.getAuthType());
                    }
                } else if (mContainer.getMerge() == null) {
                    //исли пользователь только верумаркован
                    final VerimatrixUser vUser = UserController.getInstance().getVerimatrixUser();
                    // Reached only when no merge is stored on the container yet, so a retry after
                    // a failed Verimatrix merge skips this and logs in directly.
                    if (vUser != null) {
                        final Merge merge = new Merge(user.getSession(), vUser.getSession());
                        if (BaseRequester.mergeVerimatrix(mAppVersion, merge)) {
                            // After a successful merge the Verimatrix user is cleared and views
                            // get 6204; the login still completes below.
                            UserController.getInstance().setVerimatrixUser(null);
                            Presenter.getInst().sendViewMessage(6204);
                        } else {
                            //если пользователь не присоеденился
                            mContainer.setMerge(merge);
                            // Keeping the Merge on the container makes the next run skip this
                            // merge; views get 6205 with the container to act on it.
                            login = false;
                            Presenter.getInst().sendViewMessage(6205, mContainer);
                        }
                    }
                }

                if (login) {
                    //не заносим авторизованого пользователя так как это просто попытка приджоиниться
                    if (!mContainer.isLinkprofile()) {
                        // When only linking a profile, the current user stays as it is, but the
                        // history upload and success message still happen.
                        UserController.getInstance().setCurrentUser(user);
                    }

                    // Runs on every completed login; an exception here or later is caught below
                    // and reported as a login error even though the user may already be set.
                    BaseRequester.sendWatchHistory(mAppVersion, mDatabase.getWatchHistories());

                    PreferencesManager.getInst().put("PREF_USER_WAS_AUTHORIZED", true);

                    Presenter.getInst().sendViewMessage(6206);
                }
            } else {
                loginError();
            }
        } catch (Exception e) {
            L.e(e);
            loginError();
        }
    }

    private void loginError() {
        Presenter.getInst().sendViewMessage(6207, mContainer.getAuthType());
    }

    /**
     * Records which social network was joined; LOGIN_PASSWORD and PHONE_CODE fall through the
     * switch and add nothing.
     */
    private void setJoined(User user, AuthorizationContainer.AuthType authType) {
        switch (authType) {

            case FACEBOOK:
                user.addJoin(LoginJoinType.FACEBOOK);
                break;

            case VKONTAKTE:
                user.addJoin(LoginJoinType.VKONTAKTE);
                break;

            case GOOGLE_PLUS:
                user.addJoin(LoginJoinType.GOOGLEPLUS);
                break;

            case TWITTER:
                user.addJoin(LoginJoinType.TWITTER);
                break;
        }
    }

}
