/*
 * Terms-of-use screen that shows the terms text from a string resource and hides the soft keyboard
 * once the view is ready. It also adds a share action to the toolbar. The URL travels from
 * showOption through the arguments bundle into termsUrl in onCreate, and sharing falls back to a
 * fixed link when no URL was given.
 */
package com.talnemex.tele2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.KeyboardUtils;
import com.talnemex.tele2.util.MetricsTracker;

public class AuthTermsFragment extends BaseLoaderFragment {

    private String termsUrl;

    public static AuthTermsFragment showOption(String url) {
        final AuthTermsFragment fragment = new AuthTermsFragment();
        // A null url leaves the arguments unset, so onCreate finds no bundle and termsUrl stays
        // null.
        if (url != null) {
            fragment.setArguments(putArguments(url));
        }
        return fragment;
    }

    private static Bundle putArguments(final String url) {
        final Bundle args = new Bundle();
        args.putString("AuthorizationTermsUrl", url);
        return args;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            termsUrl = args.getString("AuthorizationTermsUrl");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authorization_termsofuse, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());
        final TextView authTerms = (TextView) view.findViewById(R.id.auth_terms_view);
        authTerms.setText(getString(R.string.auth_terms_body));
        // Inflating the menu and setting the listener both require getToolbar() to be non-null
        // once super.onViewCreated has returned.
        getToolbar().inflateMenu(R.menu.auth_term_use);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_share) {
                    // A missing or empty URL is replaced by the fallback on the first share and
                    // stays in termsUrl afterwards.
                    if (TextUtils.isEmpty(termsUrl)) {
                        termsUrl = "http://operator.example/";
                    }
                    ChannelNavigator.shareLink((Context) getActivity(), termsUrl);
                }
                // Returns false for every item, share included, so the click is reported as not
                // consumed.
                return false;
            }
        });
        Context context = getAppContext();
        if (context != null) {
            KeyboardUtils.hideKeyboard(view, context);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.auth_terms_message);
    }

    @Override
    protected int getNavigationIcon() {
        // Puts a close icon in the toolbar's navigation slot for this screen.
        return R.drawable.ic_close;
    }
}
