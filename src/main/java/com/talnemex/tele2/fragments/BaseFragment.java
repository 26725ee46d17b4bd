/*
 * Logs each lifecycle step of the platform Fragment at debug level, tagged with the concrete
 * subclass name and an optional id from getLogId. On destroy it also hands the fragment to a leak
 * watcher when the application supplies one. Subclasses override getLogId to add an id to every
 * lifecycle line.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.squareup.leakcanary.RefWatcher;
import com.talnemex.tele2.TvApplication;
import com.talnemex.tele2.util.BradburyLogger;

public abstract class BaseFragment extends Fragment {
	private final static String LOG_TAG = BradburyLogger.makeLogTag(BaseFragment.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logLifecycle("onCreate");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		logLifecycle("onViewCreated");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logLifecycle("onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		logLifecycle("onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		logLifecycle("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		logLifecycle("onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		logLifecycle("onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		logLifecycle("onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fragment is passed to watch() only when getRefWatcher returns an object; with a
		// null result the step is skipped.
		final RefWatcher refWatcher = TvApplication.getRefWatcher(getActivity());
		if (refWatcher != null) refWatcher.watch(this);
		logLifecycle("onDestroy");
	}

	private void logLifecycle(final String option) {
		final CharSequence logId = getLogId();
		// TextUtils.isEmpty treats null and "" alike, so both the default "" and a null override
		// produce the short line without the " id: " part.
		if (TextUtils.isEmpty(logId)) {
			BradburyLogger.logDebug(LOG_TAG, option + " cls: " + getClass().getSimpleName());
		} else {
			BradburyLogger.logDebug(LOG_TAG, option + " cls: " + getClass().getSimpleName() + " id: " + logId);
		}
	}

	/**
	 * Default empty id; an override returning non-empty text appends " id: <text>" to every
	 * lifecycle log line.
	 */
	protected CharSequence getLogId() {
		return "";
	}
	protected Context getAppContext() {
		final Activity activity = getActivity();
		// Null when the fragment is not attached to an activity, so callers must handle a null
		// context.
		return activity != null ? activity.getApplicationContext() : null;
	}

}
