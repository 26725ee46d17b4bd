/*
 * Shows a hint and one action button whose texts reflect an on/off state reported by
 * DeviceConfigPresenter, plus a close button. onViewCreated binds the views, builds the presenter
 * from the activity's UserRepository and wires the two small listener classes; action clicks reach
 * presenter.onClick through one of them. The presenter calls back setEnabled to swap both texts,
 * and onDone or onHideControls to show or hide the inherited loader over the content. onResume and
 * onPause call onPrevClick and onSeekEnd on the presenter.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.PlayerControlView.PlayerControlListener;
import com.talnemex.tele2.menu.PlayerControlView.PlayerStateView;
import com.talnemex.tele2.presenter.DeviceConfigPresenter;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.ComponentProvider;

public class EnableLoggingFragment extends BaseLoaderFragment implements PlayerStateView {

    private TextView hintText;
    private Button actionButton;
    /**
     * Package-private so EnableLoggingActionListener can reach it; null until onViewCreated.
     */
    PlayerControlListener presenter;
    private View contentView;

    @NonNull
    public static EnableLoggingFragment newInstance() {
        return new EnableLoggingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enable_logging, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.enable_logging_content);
        hintText = (TextView) view.findViewById(R.id.enable_logging_hint);
        actionButton = (Button) view.findViewById(R.id.btn_enable_logging_action);
        view.findViewById(R.id.btn_enable_logging_close).setOnClickListener(EnableLoggingCloseListener.create(this));
        final UserRepository userRepository = ComponentProvider.createAppComponent(getActivity());
        // Built before the action listener is attached, though that listener reads this field only
        // when clicked.
        presenter = new DeviceConfigPresenter(getActivity(), userRepository, this);
        actionButton.setOnClickListener(EnableLoggingActionListener.create(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onSeekEnd();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDone() {
        showLoaderOver(contentView);
    }

    @Override
    public void onHideControls() {
        hideLoaderOver(contentView);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // enabled=true shows hint_2 with the "disable" label, and false shows hint_1 with the
        // "enable" label, so the button always offers the opposite of the current state.
        hintText.setText(enabled ? R.string.enable_logging_fragment_hint_2 :
                R.string.enable_logging_fragment_hint_1);
        actionButton.setText(enabled ? R.string.enable_logging_fragment_btn_action_disable :
                R.string.enable_logging_fragment_btn_action_enable);
    }
}
