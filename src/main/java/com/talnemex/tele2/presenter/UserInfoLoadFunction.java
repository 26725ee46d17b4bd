/*
 * Stateless singleton mapper that loads UserInfo from a UserRepository, used by MenuPresenter as
 * the map step of its user-info request.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.UserRepository;

final class UserInfoLoadFunction implements rx.functions.Func1 {
    private final static UserInfoLoadFunction instance = new UserInfoLoadFunction();

    private UserInfoLoadFunction() { }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object r) {
        return ((UserRepository) r).getUserInfo();
    }
}
