// Stand-in for Tapstream's com.tapstream.sdk.ReferrerReceiver: ignores the install referrer.
package com.tapstream.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
