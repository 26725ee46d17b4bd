/*
 * Startup screen: starts the loader's frame animation, loads the logo with Glide, and runs
 * StartupPresenter. The presenter reports back through onLoaded and onLoadFailed, which are passed
 * to the host activity's OnSplashListener. The presenter is created in onViewCreated, or later in
 * startLoading if it is still null; both paths require the fragment to be added. onStart runs on
 * every resume and also when the host calls startLoading.
 */
package com.talnemex.tele2.fragments;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ResultView;
import com.talnemex.tele2.presenter.StartupPresenter;

public class SplashFragment extends BaseFragment implements ResultView {
    private OnSplashListener listener;
    private StartupPresenter presenter;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView loadingView = (ImageView) view.findViewById(R.id.loader_view);
        Drawable background = loadingView.getBackground();
        // The animation starts only if the background is an AnimationDrawable; any other drawable
        // is left as is.
        if (AnimationDrawable.class.isInstance(background)) {
            ((AnimationDrawable) background).start();
        }
        ImageView logoView = (ImageView) view.findViewById(R.id.about_img_logo);
        // Created before the logo load, so the presenter exists by the time onResume uses it.
        createPresenter();
        // The boxed resource id makes Glide load it as a drawable resource; dontAnimate shows the
        // logo without a transition.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.img_tele2_logo))
                .dontAnimate()
                .into(logoView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that does not implement OnSplashListener fails here with
        // IllegalArgumentException.
        if (!OnSplashListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnSplashFragment");
        }
        listener = (OnSplashListener) getActivity();
    }

    public void startLoading() {
        // Does nothing while the fragment is not added; otherwise it creates the presenter if
        // needed and starts it.
        if (isAdded()) {
            if (presenter == null) {
                createPresenter();
            }
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onPrevClick();
        // Starts loading on every resume, so a reload also happens when the screen returns from
        // the background.
        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onSeekEnd();
    }

    @Override
    public void onLoaded() {
        // Forwarded to the host; listener is set only in onActivityCreated.
        listener.onSplashFinished();
    }

    @Override
    public void onLoadFailed(Throwable throwable) {
        listener.onSplashError(throwable);
    }

    private void createPresenter() {
        // If the fragment is not added, presenter stays null and no presenter is created.
        if (isAdded()) {
            Context context = getAppContext();
            presenter = new StartupPresenter(context, this);
        }
    }

    public interface OnSplashListener {
        void onSplashFinished();
        void onSplashError(Throwable error);
    }
}
