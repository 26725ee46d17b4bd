package com.talnemex.tele2.adapters;

/**
 * Restores clicks on the given adapter; disableClicksTemporarily posts it with a delay.
 */
final class ClickUnlockRunnable implements Runnable {

	private final BlockAdapter adapter;

	private ClickUnlockRunnable(BlockAdapter adapter) {
		this.adapter = adapter;
	}

	public static Runnable create(BlockAdapter adapter) {
		return new ClickUnlockRunnable(adapter);
	}

	@Override
	public void run() {
		adapter.clickEnabled = true;
	}
}
