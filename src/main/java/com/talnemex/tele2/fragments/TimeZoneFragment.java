/*
 * Shows a list of time zones and an automatic-time-zone switch. TimeZonePresenter loads the zone
 * lists and calls back through TimeZoneContract.TimeZoneView. The presenter is created and started
 * in onViewCreated, gets onPrevClick on resume and onSeekEnd on pause. Its setTimeZoneLoading
 * callback sets the switch state and requests zones, and only then attaches the change listener,
 * so that initial state is not written to preferences. A manual pick reaches the host's
 * TimeZoneListener only while the switch is off. While it is on, showSelectedTimeZone stores the
 * device's local zone.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.TimeZoneAdapter;
import com.talnemex.tele2.menu.TimeZoneContract;
import com.talnemex.tele2.models.app.LocalTimeZone;
import com.talnemex.tele2.presenter.TimeZonePresenter;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.DateTimeUtils;
import com.talnemex.tele2.util.MetricsTracker;

import java.util.List;

public class TimeZoneFragment extends ToolbarDialogFragment
        implements TimeZoneAdapter.TimeZoneAdapterListener, TimeZoneContract.TimeZoneView {
    private TimeZonePresenter timeZonePresenter;

    private TimeZoneAdapter timeZoneAdapter;
    private RecyclerView timeZoneList;
    private SwitchCompat autoSwitch;

    private TimeZoneFragment.TimeZoneListener listener;

    /**
     * Returns a new instance with no arguments; nothing is configured per instance.
     */
    public static TimeZoneFragment onDone() {
        return new TimeZoneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timezone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MetricsTracker.sendTimezoneEvent(getActivity());
        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());

        timeZoneAdapter = new TimeZoneAdapter(this);

        autoSwitch = (SwitchCompat) view.findViewById(R.id.switch_auto);
        timeZoneList = (RecyclerView) view.findViewById(R.id.rv_timezones);
        timeZoneList.setLayoutManager(new LinearLayoutManager(getActivity()));
        timeZoneList.setAdapter(timeZoneAdapter);

        // The whole row toggles the switch. Persisting and reloading are left to the change
        // listener installed in setTimeZoneLoading.
        view.findViewById(R.id.auto_time_zone_switcher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = !autoSwitch.isChecked();
                autoSwitch.setChecked(checked);
            }
        });
        timeZonePresenter = new TimeZonePresenter(getActivity(), this);
        timeZonePresenter.onStart();
    }

    @Override
    public String getTitle() {
        return getString(R.string.profile_time_zone);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TimeZoneListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnTimeZoneSelected");
        }
        listener = (TimeZoneListener) getActivity();
    }

    @Override
    public void showSelectedTimeZone(List<LocalTimeZone> selectedTimeZone, int checkedItem) {
        timeZoneAdapter.setItems(selectedTimeZone);
        // Positions 0 and below are not scrolled to; index 0 is already at the top.
        if (checkedItem > 0) {
            timeZoneList.scrollToPosition(checkedItem);
        }
        // With automatic mode on, the device's local zone overwrites the stored zone each time a
        // selection is shown.
        if (autoSwitch.isChecked()) {
            AppPreferences.setTimeZone(this.getActivity(), DateTimeUtils.getLocalTimeZone());
            timeZonePresenter.resetTimeZoneSettings();
        }
    }

    @Override
    public void showTimeZones(List<LocalTimeZone> timeZones) {
        timeZoneAdapter.setItems(timeZones);
    }

    @Override
    public void onTimeZoneClicked(View view, LocalTimeZone localTimeZone) {
        // Ignores taps while automatic mode is on or after the fragment is detached.
        if (isAdded() && !autoSwitch.isChecked()) {
            timeZonePresenter.resetTimeZoneSettings();
            listener.onTimeZoneSelected(localTimeZone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        timeZonePresenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        timeZonePresenter.onSeekEnd();
    }

    public void refreshAutoTimeZone() {
        // Reloads automatic zones only when the stored switcher preference is enabled.
        if (AppPreferences.isTimeZoneSwitcherEnabled(getActivity())) {
            timeZonePresenter.loadAutomaticTimeZones();
        }
    }


    @Override
    public void setTimeZoneLoading(boolean loading) {
        // Remove autoSwitch from its parent
        ViewGroup parent = (ViewGroup) autoSwitch.getParent();
        parent.removeView(autoSwitch);

        // set flag param
        autoSwitch.setChecked(loading);
        autoSwitch.setVisibility(View.VISIBLE);
        // Passes false as the second argument here, while a user toggle below passes true.
        timeZonePresenter.loadTimeZones(loading, false);
        // Add autoSwitch
        parent.addView(autoSwitch);

        // Attached after the programmatic setChecked, so that call does not fire it; each call
        // replaces any earlier listener.
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean loading) {
                // Saves the new switch state, then reloads the zones for it.
                AppPreferences.setTimeZoneSwitcherEnabled(getAppContext(), loading);
                timeZonePresenter.loadTimeZones(loading, true);
            }
        });
    }

    public interface TimeZoneListener {
        void onTimeZoneSelected(LocalTimeZone timeZone);
    }
}
