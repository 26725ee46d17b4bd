/*
 * View that shows LocalTimeZone lists, optionally with a selected id, and a loading flag.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.LocalTimeZone;

import java.util.List;

public interface TimeZoneContract {

    interface TimeZoneView {

        void showTimeZones(List<LocalTimeZone> zones);

        void showSelectedTimeZone(List<LocalTimeZone> zones, int id);

        void setTimeZoneLoading(boolean loading);
    }
}
