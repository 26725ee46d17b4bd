/*
 * Builds time-zone lists for a selection screen and reports the starting switcher state. onStart
 * tells the view whether automatic time zone is enabled. loadTimeZones and loadAutomaticTimeZones
 * each cancel any earlier load, then subscribe createTimeZoneObservable, which yields a pair of
 * selected index and list. The list is either just the device's current zone, or every zone read
 * from the timezones XML resource with the stored zone marked selected. TimeZonePositionSubscriber
 * passes both list and position to the view, while TimeZoneListSubscriber passes only the list.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.TimeZoneContract;
import com.talnemex.tele2.models.app.LocalTimeZone;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CacheUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.DateTimeUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.talnemex.tele2.db.LocalMediaDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import rx.Observable;

/**
 * Presenter used for TimeZone selection.
 *
 */
public class TimeZonePresenter extends BasePresenter {

    //region ------------------------------Constants------------------------------

    private static final String TAG = BradburyLogger.makeLogTag(TimeZonePresenter.class);

    //endregion

    //region ------------------------------Fields------------------------------

    private final TimeZoneContract.TimeZoneView view;
    private final Context context;

    /**
     * Holds the most recent load so a new request can unsubscribe it first; only one load is
     * tracked at a time.
     */
    private rx.Subscription subscription;

    //endregion

    //region ------------------------------Lifecycle------------------------------

    public TimeZonePresenter(@NonNull Context context, @NonNull TimeZoneContract.TimeZoneView timeZoneListener) {
        // The application context is stored rather than the caller's context, so no Activity
        // context is kept by this presenter.
        this.context = com.google.common.base.Preconditions.checkNotNull(context.getApplicationContext(), "context");
        view = com.google.common.base.Preconditions.checkNotNull(timeZoneListener, " timeZoneView ");
    }

    @Override
    public void onStart() {
        boolean automaticEnabled = AppPreferences.isTimeZoneSwitcherEnabled(context);
        view.setTimeZoneLoading(automaticEnabled);
    }

    //endregion

    //region ------------------------------Actions------------------------------

    public void loadTimeZones(boolean notEditable, boolean automaticEnabled) {
        // Cancelling first keeps a slower earlier load from delivering its list after this one.
        cancelLoading();
        subscription = subscribe(createTimeZoneObservable(notEditable, automaticEnabled), new TimeZonePositionSubscriber());
    }

    private void cancelLoading() {
        // A subscription that has already finished is left as is and is replaced by the new one
        // right after.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private Observable<Pair<Integer, List<LocalTimeZone>>> createTimeZoneObservable(final boolean notEditable, boolean automaticEnabled) {
        // The value emitted here, notEditable, is what the function below receives and branches
        // on.
        return Observable.just(notEditable)
                .map(new rx.functions.Func1<Boolean, Pair<Integer, List<LocalTimeZone>>>() {
                    @Override
                    public Pair<Integer, List<LocalTimeZone>> call(Boolean automaticEnabled) {
                        Pair<Integer, List<LocalTimeZone>> pair;
                        // True: a one-element list holding the device's current zone, selected at
                        // index 0.
                        if (automaticEnabled) {
                            LocalTimeZone selectedTimeZone = DateTimeUtils.getLocalTimeZone();
                            List<LocalTimeZone> updatedList = new ArrayList<>(1);
                            updatedList.add(selectedTimeZone);
                            pair = new Pair<>(0, updatedList);
                        } else {
                            // False: the full XML list. The index stays 0 when nothing is stored
                            // or no id matches. For example, if the stored id equals the third
                            // entry's id, that entry is flagged selected and index 2 is returned.
                            List<LocalTimeZone> updatedList = readTimeZonesFromXml();
                            int selectedIndex = 0;
                            LocalTimeZone selectedTimeZone = AppPreferences.getTimeZone(context);
                            if (selectedTimeZone != null) {
                                String selectedTimeZoneId = selectedTimeZone.getId();
                                for (int i = 0; i < updatedList.size(); i++) {
                                    LocalTimeZone timeZone = updatedList.get(i);
                                    // nullToEmpty lets entries without an id be compared without
                                    // failing; equals is called on the stored id.
                                    String id = com.google.common.base.Strings.nullToEmpty(timeZone.getId());
                                    if (selectedTimeZoneId.equals(id)) {
                                        timeZone.setSelectedInList(true);
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                            }
                            pair = new Pair<>(selectedIndex, updatedList);
                        }
                        return pair;
                    }
                });
    }

    public void loadAutomaticTimeZones() {
        cancelLoading();
        // Passing true takes the device-zone branch, so this always shows a single entry.
        subscription = subscribe(createTimeZoneObservable(true, false), new TimeZoneListSubscriber());
    }

    public void resetTimeZoneSettings() {
        LocalMediaDataSource dataSource = LocalMediaDataSource.getInstance(context);
        dataSource.setNotificationsEnabled(false);
        CacheUtils.clearCache(context);
    }


    private List<LocalTimeZone> readTimeZonesFromXml() {
        List<LocalTimeZone> updatedList = new ArrayList<>();
        try {
            // The parser walk skips to the root start tag and steps inside. For each child it
            // moves to the start tag, reads timezone entries, skips to an end tag and steps past
            // it. The outer loop ends at the root's end tag.
            XmlResourceParser in = context.getResources().getXml(R.xml.timezones);

            // Document
            while (in.next() != XmlPullParser.START_TAG);
            in.next();

            // Read in each of the time zones
            while (in.getEventType() != XmlPullParser.END_TAG) {
                while (in.getEventType() != XmlPullParser.START_TAG) {
                    if (in.getEventType() == XmlPullParser.END_DOCUMENT) {
                        // Reaching the end of the document returns the entries read so far,
                        // without reaching the close call below.
                        return updatedList;
                    }

                    in.next();
                }
                if (in.getName().equals("timezone")) {
                    // The first attribute is taken as the zone id and the element text as its
                    // name. nextText leaves the parser on the element's end tag.
                    String id = in.getAttributeValue(0);
                    String name = in.nextText();
                    // TimeZone.getTimeZone returns GMT for an id it does not know, so such an
                    // entry still gets a display name and a zero raw offset.
                    TimeZone timezone = TimeZone.getTimeZone(id);
                    // This is the short standard-time name in the Russian locale; false means the
                    // daylight name is not used.
                    String displayName = timezone.getDisplayName(false, TimeZone.SHORT, new Locale("ru"));
                    LocalTimeZone timeZone = new LocalTimeZone(id, name, displayName);
                    timeZone.setRawOffset(timezone.getRawOffset());
                    updatedList.add(timeZone);
                }
                // For timezone elements nextText has already reached the end tag, so this loop
                // does nothing. Other elements are skipped up to the first end tag met.
                while (in.getEventType() != XmlPullParser.END_TAG) {
                    in.next();
                }
                in.next();
            }

            in.close();
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Ill-formatted timezones.xml file");
            CrashReporter.logException(e);
        } catch (IOException e) {
            Log.e(TAG, "Unable to read timezones.xml file");
            CrashReporter.logException(e);
        }
        return updatedList;
    }

    // Shows the loaded time zone list
    private class TimeZoneListSubscriber extends CrashReportingSubscriber<Pair<Integer, List<LocalTimeZone>>> {
        @Override
        public void onNext(Pair<Integer, List<LocalTimeZone>> timeZonesPair) {
            // The selected index in the pair is ignored here.
            List<LocalTimeZone> timeZones = timeZonesPair.second;
            view.showTimeZones(timeZones);
        }
    }

    // Shows the loaded time zone list with the selected position
    private class TimeZonePositionSubscriber extends CrashReportingSubscriber<Pair<Integer, List<LocalTimeZone>>> {
        @Override
        public void onNext(Pair<Integer, List<LocalTimeZone>> timeZonesPair) {
            // The index is 0 when no stored zone matched, so the first row is selected.
            int selectedPosition = timeZonesPair.first;
            List<LocalTimeZone> timeZones = timeZonesPair.second;
            BradburyLogger.logDebug(TAG, "updated list position: " + selectedPosition);
            view.showSelectedTimeZone(timeZones, selectedPosition);
        }
    }

    //endregion
}
