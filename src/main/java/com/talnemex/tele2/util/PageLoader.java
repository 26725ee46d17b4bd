/*
 * Produces successive from/to index windows of pageSize width, remembering the last window so that
 * each later request continues just past it. Page 1 always restarts at 0; later windows advance by
 * call order, and the requested page number is only recorded.
 */
package com.talnemex.tele2.util;

/**
 * Calculate indexes for loading per page
 */

public class PageLoader {

    private final int pageSize;
    private LazyLoadInfo currentPage;

    public PageLoader(int pageSize) {
        this.pageSize = pageSize;
    }

    public LazyLoadInfo getPage(int curPage) {
        // Pages are 1-based; zero or a negative number throws IllegalArgumentException.
        if (curPage <= 0) {
            throw new IllegalArgumentException(" First page equals 1 ");
        }

        if (isFirstPage(curPage)) {
            reset();
            currentPage = buildFirstPage(curPage);
        } else if (currentPage == null) {
            currentPage = buildFirstPage(1);
        } else {
            // Example with pageSize 20: page 1 gives 0..20, then 21..40, then 41..60. Calling
            // getPage(5) right after page 1 still gives 21..40, tagged page 5.
            currentPage = createLazyLoadInfo(
                    currentPage.to + 1,
                    currentPage.to + pageSize,
                    curPage);
        }

        return currentPage;
    }

    public LazyLoadInfo firstPage() {
        currentPage = buildFirstPage(1);
        return currentPage;
    }

    public void reset() {
        currentPage = null;
    }

    private LazyLoadInfo buildFirstPage(int curPage) {
        return createLazyLoadInfo(0, pageSize, curPage);
    }

    private LazyLoadInfo createLazyLoadInfo(int from, int to, int page) {
        return new LazyLoadInfo(from, to, page);
    }

    private boolean isFirstPage(int page) {
        return page == 1;
    }

    public final class LazyLoadInfo {
        public final int from;
        public final int to;
        public final int page;

        public LazyLoadInfo(int from, int to, int page) {
            this.from = from;
            this.to = to;
            this.page = page;
        }

        @Override
        public String toString() {
            return "LazyLoadInfo{" +
                    "from=" + from +
                    ", to=" + to +
                    ", page=" + page +
                    '}';
        }
    }
}
