/*
 * An ordered list of format classes that doubles as a sort order for ContentFormatBased items: a
 * class earlier in the list sorts first. Items of the same MediaFormat class are ordered by
 * Quality instead. The comparator reads the list's current contents on every comparison, so the
 * list must hold every class being compared before a sort.
 */
package ru.valvonex.framework.media.base;

import java.util.Comparator;
import java.util.LinkedList;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.MediaFormat;

class BaseContentFormatPriority<F extends ContentFormat> extends LinkedList<Class<F>> implements ContentFormatPriority<F> {
    public final Comparator<ContentFormatBased> COMPARATOR = new Comparator<ContentFormatBased>() {

        @Override
        public int compare(final ContentFormatBased lhsContentFormatBased, final ContentFormatBased rhsContentFormatBased) {
            int result = 0;

            final ContentFormat lhs = lhsContentFormatBased.getContentFormat();
            final ContentFormat rhs = rhsContentFormatBased.getContentFormat();

            Assert.assertNotNull(lhs);
            Assert.assertNotNull(rhs);

            // Identical instances compare equal without consulting the list. A class absent from
            // the list fails the assertions below.
            if (lhs != rhs) {
                final Class<? extends ContentFormat> lhsClass = lhs.getClass();
                final Class<? extends ContentFormat> rhsClass = rhs.getClass();

                final int lhsPriority = indexOf(lhsClass);
                final int rhsPriority = indexOf(rhsClass);

                Assert.assertTrue(lhsPriority >= 0);
                Assert.assertTrue(rhsPriority >= 0);

                // Otherwise the result is the index difference: priorities 0 and 2 give -2, so lhs
                // sorts first. Two items of one class that are not MediaFormat share an index and
                // compare equal.
                if (lhsClass == rhsClass
                        && lhs instanceof MediaFormat
                        && rhs instanceof MediaFormat) {
                    final MediaFormat lhsMediaFormat = (MediaFormat) lhs;
                    final MediaFormat rhsMediaFormat = (MediaFormat) rhs;
                    // Within one class, order follows Quality's compareTo.
                    result = lhsMediaFormat.Quality.compareTo(rhsMediaFormat.Quality);
                } else {
                    result = lhsPriority - rhsPriority;
                }
            }

            return result;
        }
    };

    @Override
    public Comparator<ContentFormatBased> getComparator() {
        return COMPARATOR;
    }
}
