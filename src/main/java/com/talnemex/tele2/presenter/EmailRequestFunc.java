/*
 * Turns the emitted UserRepository into the result of its login call, passing the captured email
 * with both other arguments null; ChangeEmailPresenter uses it to update the email.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.UserRepository;

import rx.functions.Func1;

final class EmailRequestFunc implements Func1 {

    private final String email;

    private EmailRequestFunc(final String email) {
        this.email = email;
    }

    public static Func1 create(final String email) {
        return new EmailRequestFunc(email);
    }

    @Override
    public Object call(Object userRepository) {
        return ((UserRepository) userRepository).login(email, null, null);
    }
}
