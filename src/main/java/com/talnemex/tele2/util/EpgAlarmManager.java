package com.talnemex.tele2.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpgAlarmManager {

    private static volatile EpgAlarmManager instance;
    private Map<String, ChannelItem> channelsById = new HashMap<>();
    private List<Integer> requestCodes = new ArrayList<>();

    private EpgAlarmManager() {
    }

    public static EpgAlarmManager getInstance() {
        if (instance == null)
            instance = new EpgAlarmManager();
        return instance;
    }

    public void scheduleEpgAlarm(Context context, ChannelItem channel) {
        List<EpgItem> epgItems = channel.getEpgs();
        // Channels without EPG data are neither cached nor scheduled.
        if (epgItems == null || epgItems.isEmpty()) return;
        // The channel is cached so getChannel can resolve the id placed in ID_EXTRA_KEY.
        channelsById.put(channel.getId(), channel);
        EpgItem currentEpg = channel.foundCurrentEpg();
        if (currentEpg != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.tv.catalog.android.UPDATE_ACTION");
            intent.putExtra("ID_EXTRA_KEY", channel.getId());
            // The request code is the current time truncated to int, so each call gets a distinct
            // PendingIntent instead of replacing the previous one.
            int requestCode = (int) System.currentTimeMillis();
            requestCodes.add(requestCode);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
            // RTC fires at the end of the current programme in wall-clock time and does not wake
            // the device.
            alarmManager.set(AlarmManager.RTC, currentEpg.getEndUTCMillis(), pendingIntent);
        }
    }

    public ChannelItem getChannel(String id){
        return channelsById.get(id);
    }


    public void cancelEpgAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(("com.tv.catalog.android.UPDATE_ACTION"));
        for (int requestCode : requestCodes) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
            alarmManager.cancel(pendingIntent);
        }
        requestCodes.clear();
    }

}
