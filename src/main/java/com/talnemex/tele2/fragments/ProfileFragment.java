/*
 * Shows the user's profile: the formatted phone number, a logout button and a list of preferences
 * built in a fixed order. Each preference click and the logout button are reported to the host
 * activity as a ProfileAction through OnItemSelectedListener. The notifications toggle is the
 * exception and writes its state straight to AppPreferences. While the fragment is resumed, a
 * one-second RxJava timer reformats the time-zone text and refreshes the list when the text
 * changes, and onPause cancels it; the timer shares the time-zone preference and the adapter set
 * up in onActivityCreated.
 */
package com.talnemex.tele2.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.ProfileAdapter;
import com.talnemex.tele2.models.app.LocalTimeZone;
import com.talnemex.tele2.models.app.ProfilePreference;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.DateTimeUtils;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.SubscriptionUtils;
import com.talnemex.tele2.util.ViewAnimatorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ProfileFragment extends ToolbarDialogFragment implements View.OnClickListener {
    /**
     * The order here is the order of rows in the list. buildPreferences matches each id to one
     * row, and an id it does not recognise adds no row.
     */
    private static final int[] SECTION_TITLES = {
            R.string.profile_services,
            R.string.profile_email,
            R.string.profile_notify,
            R.string.profile_time_zone,
            R.string.profile_about
    };

    private RecyclerView preferencesList;
    /**
     * Kept so the timer can update this row's description in place.
     */
    private ProfilePreference timeZonePreference;
    private ProfileAdapter adapter;
    private OnItemSelectedListener listener;
    /**
     * Set in onResume and unsubscribed in onPause, so the timer runs only while the fragment is
     * resumed.
     */
    private rx.Subscription timeZoneSubscription;

    /**
     * A factory with no arguments; everything the fragment shows is read from preferences at
     * runtime.
     */
    public static ProfileFragment onDone() {
        return new ProfileFragment();
    }

    @Override
    public void onClick(View clicked) {
        // Only the logout view is wired to this listener; any other id is ignored.
        switch (clicked.getId()) {
            case R.id.profile_action_change:
                listener.onItemSelected(ProfileAction.LOG_OUT);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MetricsTracker.sendProfileOpenEvent(getActivity());
        // Both metrics calls run every time the view is created.
        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());
        preferencesList = (RecyclerView) view.findViewById(R.id.profile_preference_list);

        final TextView phone = (TextView) view.findViewById(R.id.profile_user_phone);
        // The phone number is read from stored preferences and formatted before it is displayed.
        phone.setText(ViewAnimatorUtils.formatPhone(AppPreferences.getMsisdn(getActivity())));

        View logoutActionView = view.findViewById(R.id.profile_action_change);
        logoutActionView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A failed cast is rethrown with a message naming the interface the activity must
            // implement.
            listener = (OnItemSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement ProfileFragment.OnItemSelectedListener");
        }
        preferencesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Preferences are built after the listener is set and before onResume starts the timer,
        // which relies on timeZonePreference and adapter.
        adapter = new ProfileAdapter(buildPreferences());
        preferencesList.setAdapter(adapter);
    }

    public List<ProfilePreference> buildPreferences() {
        // The capacity equals the number of section ids; the list ends up shorter if an id matches
        // no branch.
        final List<ProfilePreference> items = new ArrayList<>(SECTION_TITLES.length);
        final Resources resources = getResources();
        for (int sectionTitle : SECTION_TITLES) {
            ProfilePreference item = null;
            if (sectionTitle == R.string.profile_services) {
                item = new ProfilePreference(0);
                item.setTitle(resources.getString(R.string.profile_services));
                item.setDescription(resources.getString(R.string.profile_services_description));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The null check keeps a click from failing while no listener is set.
                        if (listener != null) {
                            listener.onItemSelected(ProfileAction.SERVICES);
                        }
                    }
                });
            } else if (sectionTitle == R.string.profile_email) {
                item = new ProfilePreference(0);
                item.setTitle(resources.getString(R.string.profile_email));
                item.setDescription(resources.getString(R.string.profile_email_description));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemSelected(ProfileAction.EMAIL);
                        }
                    }
                });
            } else if (sectionTitle == R.string.profile_notify) {
                // The notifications row is built with 1 instead of 0, and its click handler reads
                // a SwitchCompat from the clicked view's tag instead of notifying the listener.
                item = new ProfilePreference(1);
                item.setTitle(resources.getString(R.string.profile_notify));
                item.setDescription(resources.getString(R.string.profile_notify_description));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag under toggle_switch_key is expected to hold the SwitchCompat; if
                        // there is no tag or the fragment is detached, the click changes nothing.
                        Object switchITem = view.getTag(R.id.toggle_switch_key);
                        if (switchITem != null && isAdded()) {
                            AppPreferences.setNotificationsProfileEnabled(
                                    ((SwitchCompat) switchITem).isChecked(), getActivity());
                        }
                    }
                });
                // The initial checked state comes from the stored setting.
                item.setChecked(AppPreferences.isNotificationsProfileEnabled(getActivity()));
            } else if (sectionTitle == R.string.profile_time_zone) {
                item = new ProfilePreference(0);
                // Stored here so the timer can later find and update this row.
                timeZonePreference = item;
                item.setTitle(resources.getString(R.string.profile_time_zone));
                item.setDescription(formatTimeZone());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemSelected(ProfileAction.TIME_ZONE);
                        }
                    }
                });
            } else if (sectionTitle == R.string.profile_about) {
                item = new ProfilePreference(0);
                item.setTitle(resources.getString(R.string.profile_about));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemSelected(ProfileAction.ABOUT);
                        }
                    }
                });
            }
            if (item != null) {
                items.add(item);
            }
        }

        return items;
    }

    private rx.Subscription startTimeZoneTimer() {
        // Ticks every second; the emitted values are ignored, and each tick only triggers a
        // recheck.
        return Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CrashReportingSubscriber<Long>() {
                    @Override
                    public void onNext(Long integer) {
                        // Formats once to compare and again to store. The adapter is notified only
                        // when the text differs, so ticks that produce the same text cause no
                        // redraw.
                        if (!formatTimeZone().equals(timeZonePreference.getDescription())) {
                            timeZonePreference.setDescription(formatTimeZone());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * to format time zone for profile time zone section.
     *
     * @return string time zone
     */
    private String formatTimeZone() {
        final String timeZoneCurrent;
        LocalTimeZone serverTZ;
        // The zone stored in preferences is used; when none is stored, the device's zone is used
        // instead.
        serverTZ = AppPreferences.getTimeZone(getActivity());

        if (serverTZ == null) {
            serverTZ = DateTimeUtils.getLocalTimeZone();
        }
        // With the switcher enabled, a stored zone that differs from the device zone is replaced
        // by the device zone, so the result is always the device zone. With the switcher off, a
        // stored zone is shown as it is.
        if (AppPreferences.isTimeZoneSwitcherEnabled(getActivity())) {
            // if device time zone do not match server time zone
            if (!DateTimeUtils.getLocalTimeZone().equals(serverTZ)) {
                serverTZ = DateTimeUtils.getLocalTimeZone();
            }
        }
        // The description string takes the city, the offset and the current time in the chosen
        // zone.
        timeZoneCurrent = getString(R.string.profile_time_zone_description,
                serverTZ.getCity(), serverTZ.getOffset(),
                DateTimeUtils.formatCurrentTime(serverTZ));
        return timeZoneCurrent;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.profile_caption);
    }

    @Override
    public void onPause() {
        // Unsubscribed before super.onPause so that no further tick updates the list once the
        // fragment is paused.
        SubscriptionUtils.unsubscribe(timeZoneSubscription);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new timer starts on every resume, replacing the one that onPause cancelled.
        timeZoneSubscription = startTimeZoneTimer();
    }

    /**
     * Actions to be executed
     */
    public interface OnItemSelectedListener {
        void onItemSelected(ProfileAction action);
    }

    /**
     * Actions to be performed on item selection.
     */
    public enum ProfileAction {
        SERVICES, EMAIL, TIME_ZONE, ABOUT, LOG_OUT
    }
}
