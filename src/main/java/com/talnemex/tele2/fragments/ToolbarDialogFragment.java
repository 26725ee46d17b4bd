/*
 * Base for fragments that carry their own toolbar. Once the view exists, it looks for a Toolbar
 * inside a dedicated container and makes the container visible. It then sets the navigation icon,
 * click handler and title from the subclass hooks. The host activity must implement MenuView, and
 * a navigation click calls its showMenu. onDestroyView detaches the navigation listener and drops
 * both listener references.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.MenuView;

public abstract class ToolbarDialogFragment extends BaseFragment {

    protected MenuView closeListener;
    private Toolbar toolbar;
    private View.OnClickListener navigationListener;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View toolbarContainer = view.findViewById(R.id.dialog_toolbar_container);
        // A layout without the container, or without a Toolbar under the toolbar id, leaves
        // toolbar null, so getToolbar returns null for it.
        if (toolbarContainer != null) {
            View toolbarView = toolbarContainer.findViewById(R.id.toolbar);
            if (toolbarView instanceof Toolbar) {
                toolbarContainer.setVisibility(View.VISIBLE);
                toolbar = (Toolbar) toolbarView;
                onDone();
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // Throws IllegalArgumentException in onActivityCreated if the host activity does not
        // implement MenuView.
        if (!MenuView.class.isInstance(activity)) {
            throw new IllegalArgumentException(" Activity must implement OnCloseContainerDialog");
        }
        closeListener = (MenuView) activity;
    }

    /**
     * Runs only from onViewCreated, right after toolbar is assigned. getNavigationIcon and
     * getTitle let subclasses choose the icon and title text.
     */
    private void onDone() {
        toolbar.setNavigationIcon(getNavigationIcon());
        navigationListener = new NavigationClickListener();
        toolbar.setNavigationOnClickListener(navigationListener);
        View titleView = toolbar.findViewById(R.id.toolbar_title);
        if (titleView instanceof TextView)
            ((TextView) titleView).setText(getTitle());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
        }
        navigationListener = null;
        closeListener = null;
    }

    public abstract String getTitle();

    protected int getNavigationIcon() {
        return R.drawable.ico_back;
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    private final class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // closeListener is null after onDestroyView, so clicks arriving after that do nothing.
            if (closeListener != null) {
                closeListener.showMenu();
            }
        }
    }
}
