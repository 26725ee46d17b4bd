/*
 * Applies one filter together with the indexes of its chosen options.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.filter.FilterItemImpl;

public interface FilterView {

    void applyFilter(FilterItemImpl filter, int[] optionIndexes);
}
