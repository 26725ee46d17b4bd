/*
 * Shows FilterItemImpl lists, either plainly or with a visibility flag.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.filter.FilterItemImpl;

import java.util.List;

public interface FilterListView {

    void showFiltersWithState(List<FilterItemImpl> filters, boolean visible);

    void showFilters(List<FilterItemImpl> filter);

}
