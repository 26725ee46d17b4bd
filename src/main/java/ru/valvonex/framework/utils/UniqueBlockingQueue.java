/*
 * Keeps a first-in first-out queue in which equal elements appear only once. A doubly linked list
 * of nodes holds the order, and a HashMap from element to node gives hash lookups for duplicate
 * checks, contains and removal by value. One ReentrantLock guards both structures, so the list and
 * map change together; size is read from the map and order from the list. Adding an element that
 * is already queued replaces the object in its node and keeps its place. Blocking take and timed
 * poll wait on a condition that each new insertion signals.
 */
package ru.valvonex.framework.utils;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The uniq queue. At first in first out. If element already exist for add position in queue - set new object.
 * Method toArray returns current state of collection.
 */
public class UniqueBlockingQueue<T> implements BlockingQueue<T> {

    /**
     * List node of the queue; Prev and Next change only under the queue lock, and Obj is
     * overwritten when an equal element is added again.
     */
    private static class Node<T> {

        public Node<T> Prev;
        public Node<T> Next;
        public T       Obj;

        public Node(final T obj) {
            Obj = obj;
        }

        @Override
        public boolean equals(final Object o) {
            return (o instanceof Node) && (Obj != null) && Obj.equals(o);
        }
    }

    /**
     * One entry per linked node, so its size is the queue length; the key stays the instance that
     * first created the entry, while the node's Obj holds the latest equal one.
     */
    private final Map<T, Node<T>> mElementsMap;

    private final ReentrantLock mLock = new ReentrantLock();
    private final Condition mNonEmptyCondition = mLock.newCondition();

    /**
     * With one element only mFirstNode is set and mLastNode stays null; mLastNode is non-null only
     * with two or more nodes, so head and tail never point at the same node.
     */
    private Node<T> mFirstNode;
    private Node<T> mLastNode;

    public UniqueBlockingQueue() {
        mElementsMap = new HashMap<>();
    }

    @Override
    public boolean add(final T element) {
        mLock.lock();
        try {
            // A hit means an equal element is already queued, e.g. adding 5 to 1,5,3 keeps the
            // order 1,5,3 with the new 5 in the second node.
            final Node<T> lastNode = mElementsMap.get(element);
            if (lastNode == null) {
                final Node<T> obj = new Node<>(element);
                // Three cases keep the head/tail rule: an empty list gets only a head, a
                // one-element list gets its first tail, and longer lists append after the tail.
                if (mFirstNode == null) {
                    mFirstNode = obj;
                } else if (mLastNode == null) {
                    mLastNode = obj;
                    mFirstNode.Next = mLastNode;
                    mLastNode.Prev = mFirstNode;

                } else {
                    mLastNode.Next = obj;
                    obj.Prev = mLastNode;
                    mLastNode = obj;
                }
                mElementsMap.put(element, obj);
                // Every waiter wakes and rechecks isEmpty in its loop, so those that lose the race
                // to remove go back to waiting.
                mNonEmptyCondition.signalAll();
            } else {
                // Replacement keeps the position and the map key, and signals nobody since the
                // size is unchanged.
                lastNode.Obj = element;
            }
        } finally {
            mLock.unlock();
        }
        // Always true, so offer and put never report a rejected element.
        return true;
    }

    /**
     * Unlinks the node from its neighbours (prev and next) and moves the first and last links if needed.
     * Callers must hold the lock.
     *
     * @param node node for delete
     * @return true if node not null
     */
    private boolean unlink(final Node<T> node) {
        if (node != null) {
            final Node<T> prev = node.Prev;
            final Node<T> next = node.Next;
            node.Prev = null;
            node.Next = null;
            if (prev != null) {
                prev.Next = next;
            }
            if (next != null) {
                next.Prev = prev;
            }

            // Moving head or tail here keeps iteration and remove working from the right ends
            // after the neighbours are relinked.
            if (node == mFirstNode) {
                mFirstNode = next;
            } else if (node == mLastNode) {
                mLastNode = prev;
            }

            // Equal head and tail means one node or none remains; e.g. unlinking B from A,B makes
            // A the head, then clears mLastNode and A.Next to restore the one-element form.
            if (mFirstNode == mLastNode) {
                mLastNode = null;
                if (mFirstNode != null) {
                    mFirstNode.Next = null;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(@NonNull final Collection<? extends T> collection) {
        // Each element goes through add on its own, locking per element, so other threads can see
        // a partly added collection; duplicates inside it collapse into one node.
        for (final T t : collection) {
            add(t);
        }
        return true;
    }

    @Override
    public void clear() {
        mLock.lock();
        try {
            mElementsMap.clear();
            mFirstNode = null;
            mLastNode = null;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean offer(@NonNull final T element) {
        return add(element);
    }

    @Override
    public T remove() {
        // Stays null on an empty queue instead of throwing, so remove and poll behave alike.
        T value = null;
        mLock.lock();
        try {
            final Node<T> firstNode = mFirstNode;
            if (firstNode == null) {
                // nothing to do
            } else {
                value = firstNode.Obj;
                mElementsMap.remove(value);
                final Node<T> nextNode = firstNode.Next;
                // When the successor is the tail, or both are null, at most one node is left and
                // it becomes the head with mLastNode null; e.g. removing A from A,B leaves head B
                // alone.
                if (nextNode == mLastNode) {
                    if (mLastNode != null) {
                        mLastNode.Prev = null;
                    }
                    mFirstNode = mLastNode;
                    mLastNode = null;
                } else {
                    if (nextNode != null) {
                        nextNode.Prev = null;
                    }
                    mFirstNode = nextNode;
                }
            }
        } finally {
            mLock.unlock();
        }
        return value;    }

    @Override
    public T poll() {
        return remove();
    }

    @Override
    public T element() {
        mLock.lock();
        try {
            return (mFirstNode == null) ? null : mFirstNode.Obj;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public T peek() {
        return element();
    }

    @Override
    public void put(final T element) throws InterruptedException {
        add(element);
    }

    @Override
    public boolean offer(final T element, final long timeout, @NonNull final TimeUnit unit) throws InterruptedException {
        return add(element);
    }

    @Override
    public T take() throws InterruptedException {
        mLock.lock();
        try {
            // The loop covers spurious wakeups and another taker emptying the queue first; isEmpty
            // and remove lock again while this lock is held, which ReentrantLock allows.
            while (isEmpty()) {
                mNonEmptyCondition.await();
            }
            return remove();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public T poll(final long timeout, @NonNull final TimeUnit unit) throws InterruptedException {
        mLock.lock();
        try {
            // awaitNanos returns the time left, so the budget shrinks across wakeups; e.g. poll(2,
            // SECONDS) starts at 2,000,000,000 ns and returns null once that reaches zero with the
            // queue still empty.
            long nanos = unit.toNanos(timeout);
            while (isEmpty()) {
                if (nanos <= 0) {
                    return null;
                }
                nanos = mNonEmptyCondition.awaitNanos(nanos);
            }
            return remove();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean remove(final Object o) {
        mLock.lock();
        try {
            // unlink gets null when no equal element is mapped, so the result tells whether
            // anything was removed.
            return unlink(mElementsMap.remove(o));
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean removeAll(@NonNull final Collection<?> collection) {
        mLock.lock();
        try {
            boolean changed = false;
            for (final Object o : collection) {
                // Becomes true if any element of the collection was present; absent ones and
                // repeats unlink null and change nothing.
                changed |= unlink(mElementsMap.remove(o));
            }
            return changed;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean retainAll(@NonNull final Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        mLock.lock();
        try {
            return mElementsMap.size();
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    @Override
    public Object[] toArray() {
        mLock.lock();
        try {
            // The array follows FIFO order and holds the current objects. It is a snapshot taken
            // under the lock.
            final Object[] result = new Object[mElementsMap.size()];
            // The walk fills exactly size() slots because each map entry has one node in the list.
            int i = 0;
            for (Node<T> node = mFirstNode; node != null; node = node.Next) {
                result[i++] = node.Obj;
            }
            return result;
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(final T1[] a) {
        mLock.lock();
        try {
            // The given array is filled if large enough, otherwise a new array of its runtime type
            // is returned.
            return Arrays.asList(toArray()).toArray(a);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean contains(final Object o) {
        mLock.lock();
        try {
            return mElementsMap.containsKey(o);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean containsAll(@NonNull final Collection<?> collection) {
        mLock.lock();
        try {
            for (final Object o : collection) {
                if (!mElementsMap.containsKey(o)) {
                    return false;
                }
            }
        } finally {
            mLock.unlock();
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        mLock.lock();
        try {
            return mFirstNode == null;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Returns an iterator over the linked nodes; its remove() unlinks the last returned element from the queue.
     */
    @NonNull
    @Override
    public Iterator<T> iterator() {
        mLock.lock();
        try {
            return new Iterator<T>() {
                // The head is read under the lock when the iterator is made; later changes are
                // seen only through the Next links it follows.
                private Node<T> mCurrentNode = mFirstNode;
                private T mObj = null;

                @Override
                public boolean hasNext() {
                    return mCurrentNode != null;
                }

                @Override
                public T next() {
                    mLock.lock();
                    try {
                        mObj = (mCurrentNode == null) ? null : mCurrentNode.Obj;
                        // The cursor moves past the returned node before remove can unlink it, so
                        // clearing that node's Next does not cut the rest of the walk.
                        mCurrentNode = (mCurrentNode != null) ? mCurrentNode.Next : null;
                        return mObj;
                    } finally {
                        mLock.unlock();
                    }
                }

                @Override
                public void remove() {
                    mLock.lock();
                    try {
                        // Removes by the last returned value; a second call for the same value
                        // finds no entry and unlink does nothing.
                        unlink(UniqueBlockingQueue.this.mElementsMap.remove(mObj));
                    } finally {
                        mLock.unlock();
                    }
                }
            };
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int drainTo(@NonNull final Collection<? super T> c) {
        // Integer.MAX_VALUE is never below the size, so this always takes the full-drain branch.
        return drainTo(c, Integer.MAX_VALUE);
    }

    /**
     * Distribution limited part of queue. If maxElements is not less than size - all elements add to Collection and Queue cleaned,
     * else only maxElements are taken from FIFO Queue.
     *
     * @param collection     the collection
     * @param maxElements max elements count in new collection
     * @return int          count of elements added to the collection
     */
    @Override
    public int drainTo(@NonNull final Collection<? super T> collection, final int maxElements) {
        mLock.lock();
        try {
            final int initialElementsCount = mElementsMap.size();
            // Partial drain only when more elements exist than requested; e.g. with 1,3,5 and
            // maxElements 2 it moves 1 and 3, leaves head 5, and clears mLastNode since 5 was the
            // tail.
            if (initialElementsCount > maxElements) {
                for (int i = 0; i < maxElements; i++) {
                    collection.add(mFirstNode.Obj);
                    mElementsMap.remove(mFirstNode.Obj);
                    mFirstNode = mFirstNode.Next;
                }
                mFirstNode.Prev = null;
                if (mFirstNode == mLastNode) {
                    mLastNode = null;
                }
                return maxElements;
            }

            // Copies in FIFO order, then resets list and map together and returns the count taken
            // before clearing.
            for (Node<T> node = mFirstNode; node != null; node = node.Next) {
                collection.add(node.Obj);
            }
            mFirstNode = null;
            mLastNode = null;
            mElementsMap.clear();
            return initialElementsCount;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Test harness: main runs each check on a fresh queue built from TEST_INT_ARR, and a failed
     * check throws AssertionError.
     */
    private static class QueueTester {
        public static final Integer[] TEST_INT_ARR = new Integer[]{1, 3, 5, 7, 9, 2, 10, 11};

        public static void main(final String... args) throws InterruptedException {
            testSize(createTestQueue());
            testIterator(createTestQueue());
            testTake(createTestQueue());
            testMultithreadedTransfer(createTestQueue());
        }

        private static void testMultithreadedTransfer(final UniqueBlockingQueue<Integer> testQueue) throws InterruptedException {
            // waitReceiver lets the producer start only after the consumer runs; waitTransfer
            // opens once the consumer has received as many values as the source holds.
            final CountDownLatch waitReceiver = new CountDownLatch(1);
            final CountDownLatch waitTransfer = new CountDownLatch(1);
            final UniqueBlockingQueue<Integer> transferQueue = new UniqueBlockingQueue<>();
            final UniqueBlockingQueue<Integer> receivedResult = new UniqueBlockingQueue<>();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    waitReceiver.countDown();
                    // take blocks whenever the producer has not yet added the next value; the loop
                    // ends when counts match.
                    while (receivedResult.size() != testQueue.size()) {
                        try {
                            final Integer taken = transferQueue.take();
                            outTestMsg("taken = " + taken);
                            receivedResult.add(taken);
                        } catch (final InterruptedException e) {
                            // no impl
                        }
                    }
                    waitTransfer.countDown();
                    assertTrue(receivedResult.size() == testQueue.size(), " receiver size = ", receivedResult.size(), " source size = ", testQueue.size());
                }
            }).start();
            waitReceiver.await();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final Integer i : testQueue) {
                        transferQueue.add(i);
                    }
                }
            }).start();
            assertTrue(waitTransfer.await(5, TimeUnit.SECONDS), " transfered in 5 seconds, source size = ", testQueue.size()
                    , " received size = " + receivedResult.size());
        }

        private static void testTake(final UniqueBlockingQueue<Integer> queue) throws InterruptedException {
            while (!queue.isEmpty()) {
                outTestMsg("take " + String.valueOf(queue.take()));
            }
            outTestMsg("size after take all = ", queue.size());
            assertTrue(queue.size() == 0, "size must be 0");
        }

        private static void assertTrue(final boolean condition, final Object... args) {
            if (!condition) {
                // The frame at index 2 is used to name the calling test method in the message.
                final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
                final String errorMsgWithStackTrace = stackTraceElement.getMethodName() + " failed. " + Arrays.toString(args);
                throw new AssertionError(errorMsgWithStackTrace);
            }
        }

        private static void testSize(final UniqueBlockingQueue<Integer> queue) {
            final String errMsg = "Queue size = " + queue.size() + ", test size = " + TEST_INT_ARR.length;
            outTestMsg(errMsg);
            assertTrue(queue.size() == TEST_INT_ARR.length, errMsg);
        }

        private static void outTestMsg(final Object... args) {
            System.out.println(Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + (args != null ? Arrays.toString(args) : "null"));
        }

        private static void testIterator(final UniqueBlockingQueue<Integer> queue) {
            final Iterator<Integer> integerIterator = queue.iterator();
            outTestMsg("removing >5: size = " + queue.size());
            while (integerIterator.hasNext()) {
                final Integer i = integerIterator.next();
                // Removing values above 5 leaves 1, 3, 5 and 2 in their order; the second pass
                // then empties the queue.
                if (i > 5) {
                    outTestMsg("removing ", i);
                    integerIterator.remove();
                } else {
                    outTestMsg(i);
                }
            }

            for (final Integer i : queue) {
                assertTrue(i <= 5, "i <=? 5 ", i);
            }
            final Iterator<Integer> integerIterator1 = queue.iterator();
            outTestMsg("removing <=5: size = " + queue.size());
            while (integerIterator1.hasNext()) {
                final Integer i = integerIterator1.next();
                if (i <= 5) {
                    integerIterator1.remove();
                    outTestMsg("removing ", i);
                } else {
                    outTestMsg(i);
                }
            }

            for (final Integer i : queue) {
                assertTrue(i > 5, "i >? 5 ", i);
            }

            outTestMsg("new size = " + queue.size());
            assertTrue(queue.size() == 0, " size must be 0, size= ", queue.size());
        }

        @NonNull
        private static UniqueBlockingQueue<Integer> createTestQueue() {
            final UniqueBlockingQueue<Integer> queue = new UniqueBlockingQueue<>();
            Collections.addAll(queue, TEST_INT_ARR);
            return queue;
        }
    }
}
