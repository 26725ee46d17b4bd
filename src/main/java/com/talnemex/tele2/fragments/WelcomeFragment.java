/*
 * Shows one welcome page, filling in a title, a description and a central image from a
 * WelcomeScreen passed as a Parcelable argument, with the image loaded through Glide.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.util.loader.GlideImageLoader;
import com.talnemex.tele2.util.loader.ImageLoader;

public class WelcomeFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the WelcomeScreen.
     */
    private static final String ARG_WELCOME_PAGE = "argWelcomePage";

    private ImageLoader imageLoader;

    public static WelcomeFragment newInstance(WelcomeScreen welcomeScreen) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_WELCOME_PAGE, welcomeScreen);

        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentView, Bundle savedState) {
        return  layoutInflater.inflate(R.layout.view_start_page, parentView, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedState) {
        super.onViewCreated(rootView, savedState);
        // Glide.with(this) ties the image requests to this fragment's lifecycle.
        imageLoader = new GlideImageLoader(Glide.with(this));
        // A missing argument bundle becomes a null screen, which bindScreen ignores.
        bindScreen(rootView, getArguments() != null ?
                (WelcomeScreen) getArguments().getParcelable(ARG_WELCOME_PAGE) : null);
    }

    private void bindScreen(View rootView, WelcomeScreen welcomeScreen) {
        // With no screen, or when the fragment is not added, the layout keeps its default content.
        if (welcomeScreen != null && isAdded()) {
            TextView titleView = (TextView) rootView.findViewById(R.id.tv_text_caption);
            TextView hintView = (TextView) rootView.findViewById(R.id.tv_text_hint);
            ImageView centralImage = (ImageView) rootView.findViewById(R.id.iv_central_image);

            titleView.setText(welcomeScreen.getTitle());
            hintView.setText(welcomeScreen.getDescription());
            // The URL is passed to the loader rather than set on the ImageView directly, so Glide
            // loads the image asynchronously.
            imageLoader.loadUrl(welcomeScreen.getImage(), centralImage);
        }
    }
}
