/*
 * Read-only contract for a parcelable filter entry: its HTTP parameters, title and id.
 */
package com.talnemex.tele2.models.app.filter;

import android.os.Parcelable;

import com.talnemex.tele2.models.app.HttpParam;

public interface IFilterItem extends Parcelable {

    public HttpParam[] getHttpParams();

    public String getTitle();

    public String getFilterId();

}
