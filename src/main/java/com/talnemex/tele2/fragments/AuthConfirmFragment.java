/*
 * Shows a full-screen info card whose image, title, hint and button text come from an integer info
 * type, plus an optional Message for types 0 and 7. The factories put the type and message in the
 * arguments, onCreate reads them, and onViewCreated picks the content and sends one metric per
 * type. onActivityCreated binds the host listener and builds the MessagePresenter. onResume,
 * onPause and onClick then use that presenter, so they rely on onActivityCreated having run first.
 * A tap on the button informs the presenter and then calls exactly one listener method, chosen by
 * the info type.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.presenter.MessagePresenter;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.loader.GlideImageLoader;
import com.talnemex.tele2.util.loader.ImageLoader;

public class AuthConfirmFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = BradburyLogger.makeLogTag(AuthConfirmFragment.class);

    private AuthConfirmListener listener;

    private MessagePresenter presenter;
    /**
     * Defaults to 0 when the arguments are absent. In that case the view shows empty texts and a
     * tap goes to onPrimaryAction.
     */
    private int infoType;
    private Message message;

    /** Create fragment for message */
    public static AuthConfirmFragment createMessageInfo(@NonNull Message message) {
        final AuthConfirmFragment fragment = new AuthConfirmFragment();
        final Bundle args = new Bundle();
        // Types 7 and 0 render the same way in onViewCreated; they differ only in which listener
        // method the button calls.
        args.putInt("extraInfoType", 7);
        args.putParcelable("extraMessage", message);
        fragment.setArguments(args);
        return fragment;
    }

    /** Create fragment for message with primary action */
    public static AuthConfirmFragment createMessageInfoType0(@NonNull Message message) {
        final AuthConfirmFragment fragment = new AuthConfirmFragment();
        final Bundle args = new Bundle();
        args.putInt("extraInfoType", 0);
        args.putParcelable("extraMessage", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static AuthConfirmFragment createInfoType1() {
        return createWithInfoType(1);
    }

    public static AuthConfirmFragment createInfoType5() {
        return createWithInfoType(5);
    }

    public static AuthConfirmFragment createInfoType3() {
        return createWithInfoType(3);
    }

    public static AuthConfirmFragment createInfoType4() {
        return createWithInfoType(4);
    }

    public static AuthConfirmFragment createInfoType2() {
        return createWithInfoType(2);
    }

    public static AuthConfirmFragment createInfoType6() {
        return createWithInfoType(6);
    }

    /** Create with explicit info type and no message item */
    private static AuthConfirmFragment createWithInfoType(int infoType) {
        final AuthConfirmFragment fragment = new AuthConfirmFragment();
        final Bundle args = new Bundle();
        args.putInt("extraInfoType", infoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if(args != null) {
            infoType = args.getInt("extraInfoType");
            // The parcelable is read again from the arguments, so message survives recreation
            // along with infoType.
            message = args.getParcelable("extraMessage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authorization_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageLoader imageLoader = new GlideImageLoader(Glide.with(this));

        final Button backBut = (Button) view.findViewById(R.id.btn_auth_confirm);
        backBut.setOnClickListener(this);
        final ImageView posterView = (ImageView) view.findViewById(R.id.info_dialog_poster);

        final TextView titleView = (TextView) view.findViewById(R.id.info_dialog_title);
        final TextView hintView = (TextView) view.findViewById(R.id.info_dialog_hint);

        String title, description, button;
        // An infoType outside 0 to 7 matches no case: the layout's own texts stay, and no image or
        // metric is sent.
        switch (infoType) {
            case 0:
            case 7:
                // Every field falls back to an empty string when message is null. The metric then
                // reports an empty title rather than failing.
                if(message != null) {
                    imageLoader.loadMessageImage(message, posterView);
                }

                title = message != null ? message.getTitle() : "";
                description = message != null ? message.getMessage() : "";
                button = message != null ? message.getTitleBtn() : "";

                titleView.setText(title);
                hintView.setText(description);
                backBut.setText(button);

                MetricsTracker.sendMessageEvent(getActivity(), title);
                break;

            // Types 1 to 4 share the fail image, the general error title and the error-screen
            // metric. They differ only in hint and button text.
            case 1:
                imageLoader.loadResource(R.drawable.img_fail, posterView);

                titleView.setText(getString(R.string.general_error_title));
                hintView.setText(getString(R.string.dialog_general_description_error));
                backBut.setText(getString(R.string.fragment_authorization_confirm_button_back));

                MetricsTracker.trackErrorScreen(getActivity());
                break;

            case 2:
                imageLoader.loadResource(R.drawable.img_fail, posterView);

                titleView.setText(getString(R.string.general_error_title));
                hintView.setText(getString(R.string.general_error_hint));
                backBut.setText(getString(R.string.button_back));

                MetricsTracker.trackErrorScreen(getActivity());
                break;

            // Err on VOD purchase
            case 3:
                imageLoader.loadResource(R.drawable.img_fail, posterView);

                titleView.setText(getString(R.string.general_error_title));
                hintView.setText(getString(R.string.fragment_purchase_video_error_hint));
                backBut.setText(getString(R.string.fragment_authorization_confirm_button_back));

                MetricsTracker.trackErrorScreen(getActivity());
                break;

            // Err on Service purchase
            case 4:
                imageLoader.loadResource(R.drawable.img_fail, posterView);

                titleView.setText(getString(R.string.general_error_title));
                hintView.setText(getString(R.string.fragment_purchase_service_error_hint));
                backBut.setText(getString(R.string.fragment_authorization_confirm_button_back));

                MetricsTracker.trackErrorScreen(getActivity());
                break;

            // balance error
            case 5:
                // Types 5 and 6 use the no-connection title and send it as a message event instead
                // of the error-screen metric. They differ only in the hint.
                imageLoader.loadResource(R.drawable.img_fail, posterView);
                title = getString(R.string.dialog_no_connection_title);
                titleView.setText(title);
                hintView.setText(getString(R.string.balance_minus_error_hint));
                backBut.setText(getString(R.string.button_back));

                MetricsTracker.sendMessageEvent(getActivity(), title);
                break;

            // network error
            case 6:
                imageLoader.loadResource(R.drawable.img_fail, posterView);
                title = getString(R.string.dialog_no_connection_title);
                titleView.setText(title);
                hintView.setText(getString(R.string.video_player_network_error_hint));
                backBut.setText(getString(R.string.button_back));

                MetricsTracker.sendMessageEvent(getActivity(), title);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        // A host that does not implement AuthConfirmListener fails when attached, not on the first
        // tap.
        if (!AuthConfirmListener.class.isInstance(activity)) {
            throw new IllegalArgumentException(" Activity must implement OnAuthInfo");
        } else {
            listener = (AuthConfirmListener) activity;
        }

        // The presenter is created here, after onViewCreated but before onResume, so the lifecycle
        // and click handlers below find it set.
        presenter = new MessagePresenter(ComponentProvider.createAppComponent(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // This call and the onSeekEnd call in onPause bracket the period when the fragment is
        // visible.
        presenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.onSeekEnd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_auth_confirm:
                // The presenter is told first, with the raw type and a message that may be null.
                // The host listener is called afterwards.
                presenter.onMessage(infoType, message);

                // 0 calls onPrimaryAction and 7 calls onSecondaryAction. Every other type,
                // including any unlisted value, falls to onRetryAction.
                switch (infoType) {
                    case 0:
                        listener.onPrimaryAction();
                        break;
                    case 7:
                        listener.onSecondaryAction();
                        break;
                    default:
                        listener.onRetryAction();
                        break;
                }
                break;
            default:
                BradburyLogger.logWarning(TAG, "Unknown click by view " + view);
                break;
        }
    }

    public interface AuthConfirmListener {
        void onRetryAction();
        void onPrimaryAction();
        void onSecondaryAction();
    }
}
