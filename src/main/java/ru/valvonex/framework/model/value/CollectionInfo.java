/*
 * Holds one collection's identity, its loaded content items and its paging state. Page size
 * defaults to the fullscreen value of 20, and both page counters start at -1. addContent merges
 * newly fetched items into content.
 */
package ru.valvonex.framework.model.value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.utils.ArrayUtils;

public class CollectionInfo extends BaseValue {
    @Value
    public int Genre;
    @Value
    public ShortContentInfo[] content;
    @Value
    public ContentPaidType[] PaidTypes;
    @Value
    public String Sort;
    @Value
    public int PageSize = DEFAULT_PAGE_SIZE_FULLSCREEN;
    @Value
    public int LoadingPage = -1;
    @Value
    public int LastLoadedPage = -1;
    @Value
    public boolean IsLoading;
    @Value
    public String Scenario;
    @Value(jsonKey = ID)
    public int id = 0;
    @Value(jsonKey = TITLE)
    public String title = null;
    @Value(jsonKey = CONTENT_PAID_TYPES)
    public ContentPaidType[] content_paid_types = null;

    /**
     * An empty or null batch is ignored, and when nothing is held yet the batch array is adopted
     * as is. Otherwise each non-null incoming item replaces the first existing item that equals
     * it, keeping that item's position, and unmatched items are appended. For example, existing
     * [A, B] with incoming [B2, C], where B2 equals B, gives [A, B2, C].
     */
    public void addContent(ShortContentInfo[] content) {
        if (!ArrayUtils.isEmpty(content)) {
            if (ArrayUtils.isEmpty(this.content)) {
                this.content = content;
            } else {
                List<ShortContentInfo> list = new ArrayList<>();
                Collections.addAll(list, this.content);
                for (ShortContentInfo shortContentInfo : content) {
                    if (shortContentInfo != null) {
                        final int indexOfOldContentInfo = list.indexOf(shortContentInfo);
                        if (indexOfOldContentInfo == -1) {
                            list.add(shortContentInfo);
                        } else {
                            list.set(indexOfOldContentInfo, shortContentInfo);
                        }
                    }
                }
                this.content = list.toArray(new ShortContentInfo[list.size()]);
            }
        }
    }

    //fullscreen
    public static final int DEFAULT_PAGE_SIZE_FULLSCREEN = 20;

    public static final int DEFAULT_PAGE_SIZE = 10;

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String CONTENT_PAID_TYPES = "content_paid_types";
}
