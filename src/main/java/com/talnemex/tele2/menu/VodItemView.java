/*
 * Single callback receiving a VodItem when it is bound.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.VodItem;

public interface VodItemView {

    void onVodBound(VodItem item);
}
