/*
 * DrawerLayout for the start-side drawer that can be pinned open. openAndLock opens the drawer,
 * clears the scrim, locks it open and stops this layout intercepting touches so child views get
 * them first; closeAndUnlock reverses all of that. A registered listener hears each switch and is
 * dropped on detach.
 */
package com.talnemex.tele2.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

public class LockDrawerLayout extends DrawerLayout {

    /**
     * True while the drawer is not pinned open; DrawerLayout may intercept touches only while this
     * is true.
     */
    private boolean locked = true;
    private DrawerLockListener lockListener;

    public LockDrawerLayout(Context context) {
        this(context, null);
    }

    public LockDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return locked && super.onInterceptTouchEvent(ev);
    }

    /**
     * Opens and locks the drawer.
     */
    public void openAndLock() {
        locked = false;
        openDrawer(Gravity.START);
        setScrimColor(Color.TRANSPARENT);
        setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        if (lockListener != null) {
            lockListener.onLockChanged(this, true);
        }
    }

    /**
     * Closes and unlocks the drawer.
     */
    public void closeAndUnlock() {
        locked = true;
        setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        closeDrawer(Gravity.START);
        // ARGB value: alpha 0x99 is 153 of 255, about 60% opaque black.
        setScrimColor(0x99000000);
        if (lockListener != null) {
            lockListener.onLockChanged(this, false);
        }
    }

    /**
     * lockClosed and unlockDrawer change only the lock mode; they leave the intercept flag, the
     * scrim and the listener untouched.
     */
    public void lockClosed() {
        setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        setDrawerLockMode(LOCK_MODE_UNLOCKED);
    }

    public boolean isLockedOpen() {
        return this.getDrawerLockMode(Gravity.START) == LOCK_MODE_LOCKED_OPEN;
    }

    public boolean isOpen() {
        return this.isDrawerOpen(Gravity.START);
    }

    public void setLockListener(DrawerLockListener lockListener) {
        this.lockListener = lockListener;
    }

    public void clearLockListener() {
        lockListener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach keeps the layout from holding it after leaving the
        // window.
        clearLockListener();
    }

    public interface DrawerLockListener {
        void onLockChanged(DrawerLayout layout, boolean isLocked);
    }
}
