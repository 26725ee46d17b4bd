/*
 * Registration variant of the login and password container: it reports Type.REG and adds a
 * subscribe flag. The factory fills the inherited login and password fields directly and returns
 * the container typed as the base class.
 */
package ru.valvonex.framework.utils;

public class RegistrationContainer extends LoginPasswordContainer {
	private boolean mSubscribe = false;

	@Override
	public Type getType() {
		return Type.REG;
	}

	public boolean isSubscribe() {
		return mSubscribe;
	}

	public static LoginPasswordContainer createRegistrationContainer(String login, String password, boolean subscribe) {
		RegistrationContainer container = new RegistrationContainer();
		container.mLogin = login;
		container.mPassword = password;
		container.mSubscribe = subscribe;
		return container;
	}
}
