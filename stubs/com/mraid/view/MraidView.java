// Stand-in for the MRAID ad view under its real name (com.mraid.view.MraidView): the plain View of com.b.a.i, plus destroy().
package com.mraid.view;

import android.content.Context;

import com.b.a.i;

public class MraidView extends i {

    public MraidView(Context context) {
        super(context);
    }

    /**
     * Releases the view; it holds nothing.
     */
    public void destroy() {
    }
}
