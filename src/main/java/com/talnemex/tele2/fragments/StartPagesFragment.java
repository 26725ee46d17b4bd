package com.talnemex.tele2.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.WelcomeView;
import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.presenter.WelcomePresenter;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome tour pager. Pages come from the presenter, and the host activity must implement
 * OnContinueListener.
 */
public class StartPagesFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        WelcomeView.WelcomeDataView {
    private static final String TAG = BradburyLogger.makeLogTag(StartPagesFragment.class);

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    /**
     * Every showWelcomeScreens call appends to this list, and it is never cleared here.
     */
    private ArrayList<Fragment> pages = new ArrayList<>();
    private Button continueButton;
    private OnContinueListener listener;
    private WelcomeScreenReceiver receiver;
    private WelcomeView.WelcomePageListener presenter;

    public static StartPagesFragment newInstance() {
        return new StartPagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_pages, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        continueButton = (Button) view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.view_pager_indicator);
        // Created together with the view, so onResume and the receiver always find a presenter.
        presenter = new WelcomePresenter(ComponentProvider.createAppComponent(getActivity()), getString(R.string.bradbury_device_id), this);
    }

    private PagerAdapter createPagerAdapter() {
        // Uses the child fragment manager because the page fragments are nested in this fragment.
        return new WelcomePagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!OnContinueListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement StartScreenFragment.OnContinueListener");
        }
        listener = (OnContinueListener) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // The presenter decides whether to advance or finish, based on the current index
                // and the page count.
                presenter.onPageChanged(viewPager.getCurrentItem(), pages.size());
                break;
            default:
                BradburyLogger.logWarning(TAG, "Unknown click by view " + v);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * With no pages, pages.size() - 1 is -1, so every position gets the last-page style.
     */
    @Override
    public void onPageSelected(int position) {
        // The last page gets the highlighted button
        if (position >= pages.size() - 1) {
            continueButton.setBackgroundResource(R.drawable.button_background_green);
        } else {
            continueButton.setBackgroundResource(R.drawable.button_background_white_frame);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onPrevClick();
        presenter.onStart();
        // A new receiver is registered on each resume and removed on pause, so retry broadcasts
        // only reach a resumed fragment.
        receiver = new WelcomeScreenReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.talnemex.tele2.fragments.ACTION_TRY_AGAIN_GET_PAGES"));
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onSeekEnd();
        // The null check makes a second onPause harmless.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setProgressVisible(boolean watched) {
        // Reports whether the tour was watched or skipped, and then always finishes the pages.
        if (watched) {
            MetricsTracker.sendTourWatchedEvent(getActivity());
        } else {
            MetricsTracker.sendTourSkippedEvent(getActivity());
        }
        listener.onPagesFinished();
    }

    @Override
    public void showWelcomeScreens(List<WelcomeScreen> screens) {
        for (WelcomeScreen screen : screens) {
            BradburyLogger.logDebug(TAG, " path: " + screen.getImage());
            pages.add(WelcomeFragment.newInstance(screen));
        }
        // The adapter is rebuilt after the pages are appended. The indicator is then rebound to
        // it.
        viewPager.setAdapter(createPagerAdapter());
        pageIndicator.setViewPager(viewPager);
        listener.onPagesLoaded();
    }

    @Override
    public void showError(Throwable error) {
        listener.onError(error);
    }

    private final class WelcomeScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // nullToEmpty avoids a NullPointerException on an intent without an action. Only the
            // retry action restarts loading.
            if (intent != null && Strings.nullToEmpty(intent.getAction()).equals("com.talnemex.tele2.fragments.ACTION_TRY_AGAIN_GET_PAGES")) {
                presenter.onStart();
            }
        }
    }

    /**
     * Returns the prebuilt fragments from pages. The count follows the list size.
     */
    private final class WelcomePagerAdapter extends FragmentPagerAdapter {
        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    public interface OnContinueListener {
        void onPagesLoaded();
        void onError(Throwable error);
        void onPagesFinished();
    }
}
