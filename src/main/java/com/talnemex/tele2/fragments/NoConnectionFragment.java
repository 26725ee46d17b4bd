/*
 * Shows a no-connection screen that switches between an idle view and a connecting view with a
 * looping loader. The try-again button's tag carries the state: null means idle and true means
 * connecting. Tapping the button in the idle state switches to connecting and asks the host to
 * retry the pending Command. Tapping it in the connecting state calls onTryAgain instead. The
 * command comes from the arguments in onActivityCreated, or later through setCommand. The
 * main-thread handler's delayed retries are cleared in onDestroyView.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.app.command.OpenChannelCommand;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ViewAnimatorUtils;

import static com.google.common.base.Preconditions.checkNotNull;

public class NoConnectionFragment extends BaseLoaderFragment {
    private static final String TAG = BradburyLogger.makeLogTag(NoConnectionFragment.class);

    private NoConnectionListener listener;
    /**
     * Read from the arguments in onActivityCreated. A value set through setCommand before then is
     * overwritten by that read.
     */
    private Command command;

    private View contentContainer;
    private View idleView;
    private View connectingView;

    private ViewAnimator animator;
    private AnimationDrawable loaderAnimation2;
    private Button tryAgainButton;

    /**
     * Bound to the main looper, so delayed retries run on the UI thread. onDestroyView removes
     * every pending callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static NoConnectionFragment newInstance(@NonNull Command pendingCommand) {
        // A null command throws NullPointerException with the message "command" before any
        // fragment is created.
        checkNotNull(pendingCommand, "command");
        final Bundle bundle = new Bundle();
        bundle.putParcelable("extraCommand", pendingCommand);
        final NoConnectionFragment fragment = new NoConnectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replacing the command also returns the screen to idle. showState does nothing if the
     * fragment is not added.
     */
    public void setCommand(Command command) {
        this.command = command;
        showState(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        animator = (ViewAnimator) view.findViewById(R.id.not_connection_animator);
        tryAgainButton = (Button) view.findViewById(R.id.not_connection_try_again_btn);
        // On non-phone layouts the bottom margin is changed in place on the existing params,
        // before the first layout pass.
        if (!getResources().getBoolean(R.bool.isPhone)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tryAgainButton.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fragment_model_error_confirm_top_margin);
        }

        contentContainer = view.findViewById(R.id.not_connection_content_container);
        idleView = view.findViewById(R.id.not_connection_idle);
        connectingView = view.findViewById(R.id.not_connection_connecting);

        setupAnimations();
        // The loader animation is kept only when the ImageView's background is an
        // AnimationDrawable. Otherwise showState skips start and stop.
        captureLoaderAnimation((ImageView) view.findViewById(R.id.not_connection_loader));

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object statusObj = v.getTag();

                BradburyLogger.logDebug(TAG, "tryAgainBtn clicked status: " +
                        ( statusObj == null ? " null " : " not null "));

                // The tag is non-null only after showState(true), so this branch runs while
                // connecting and the idle branch runs otherwise.
                if (statusObj != null) { // When in connection state button means cancel
                    listener.onTryAgain();
                } else {
                    showState(true);
                    retryConnection();
                }
            }
        });
        // The view always starts idle, with a null tag and the loader stopped.
        showState(false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        // A host that does not implement NoConnectionListener fails when attached, not on the
        // first tap.
        if (!NoConnectionListener.class.isInstance(activity)) {
            throw new IllegalArgumentException(" Activity must implement OnNoConnectionDialog");
        } else {
            listener = (NoConnectionListener) activity;
            command = readCommandArgument();
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    private Command readCommandArgument() {
        return getArguments() == null ? null : (Command) getArguments().getParcelable("extraCommand");
    }

    private void setupAnimations() {
        animator.setInAnimation(getActivity(), R.anim.fade_in);
        animator.setOutAnimation(getActivity(), R.anim.fade_out);
    }

    private void captureLoaderAnimation(ImageView imageView) {
        Drawable background = imageView.getBackground();
        if (AnimationDrawable.class.isInstance(background)) {
            this.loaderAnimation2 = (AnimationDrawable) background;
        }
    }

    /** Show state function.
     *
     * @param connectionOn If true - show "connection" state, if false - "idle" state */
    private void showState(boolean connectionOn) {
        // If the fragment is detached, or the animator has no child with the requested id (index
        // -1), nothing changes. The button text, tag and loader then keep their previous state.
        if (isAdded()) {
            if (connectionOn) {
                int childIndex = ViewAnimatorUtils.findChildIndex(animator, R.id.not_connection_connecting);
                if (childIndex != -1) {
                    animator.setDisplayedChild(childIndex);
                    tryAgainButton.setText(getString(R.string.button_cancel));
                    // This tag is the state flag the click handler reads; showState(false) resets
                    // it to null.
                    tryAgainButton.setTag(true);
                    if (loaderAnimation2 != null) {
                        loaderAnimation2.start();
                    }
                }
            } else {
                int childIndex = ViewAnimatorUtils.findChildIndex(animator, R.id.not_connection_idle);
                if (childIndex != -1) {
                    animator.setDisplayedChild(childIndex);
                    tryAgainButton.setText(getString(R.string.fragment_modal_error_confirm));
                    tryAgainButton.setTag(null);
                    if (loaderAnimation2 != null) {
                        loaderAnimation2.stop();
                    }
                }
            }
        }
    }

    private void retryConnection() {
        // An OpenChannelCommand waits 500 ms on the handler and then passes 500 as the delay too.
        // Any other command, including null, is passed at once with delay 0.
        if (command instanceof OpenChannelCommand) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listener.onRetryCommand(command, 500L);

                }
            }, 500L);

        } else {
            listener.onRetryCommand(command, 0);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing all callbacks drops a pending delayed retry, so the listener is not called
        // after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public interface NoConnectionListener {
        void onRetryCommand(Command pendingCommand, long delay);

        void onTryAgain();
    }
}
