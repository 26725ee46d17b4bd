/*
 * Runnable that, when run, sets clickEnabled to true on the CategoriesAdapter it was created with;
 * create is the only way to build one.
 */
package com.talnemex.tele2.adapters;

final class ClickUnlockRunnable implements Runnable {

	private final CategoriesAdapter adapter;

	private ClickUnlockRunnable(CategoriesAdapter adapter) {
		this.adapter = adapter;
	}

	public static Runnable create(CategoriesAdapter adapter) {
		return new ClickUnlockRunnable(adapter);
	}

	@Override
	public void run() {
		adapter.clickEnabled = true;
	}
}
