/*
 * Collects an email address and submits it, either through ChangeEmailPresenter when the device is
 * online or, when offline, by handing the host activity a SendEmailCommand. onViewCreated binds
 * the views, creates and starts the presenter and raises the keyboard. onActivityCreated runs
 * after it: it takes the host activity as EmailFragmentListener and attaches a watcher that
 * enables Save only for text containing '@'. The presenter drives the screen back through
 * OptionsScreenView. onDone and onOptionsRefresh toggle the loader and Save, while
 * showOptionDetails, hideOptions and clearOptions are relayed to the activity's details, saved and
 * failed callbacks.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.OptionsView.OptionsClickListener;
import com.talnemex.tele2.menu.OptionsView.OptionsScreenView;
import com.talnemex.tele2.menu.SimpleTextWatcher;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.app.command.SendEmailCommand;
import com.talnemex.tele2.presenter.ChangeEmailPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.KeyboardUtils;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.view.CustomLoader;

public class EmailFragment extends ToolbarDialogFragment implements View.OnClickListener, OptionsScreenView {

    private Button saveButton;
    private EditText emailInput;
    private SimpleTextWatcher textWatcher;
    /**
     * Set in onActivityCreated from the host activity and null before that, so submitEmail and the
     * relayed presenter callbacks rely on onActivityCreated having run.
     */
    private EmailFragmentListener listener;

    public interface EmailFragmentListener {
        void executeCommand(Command command);

        void onEmailSaveDetails();

        void onEmailSaved();

        void onEmailSaveFailed();
    }

    /**
     * Created in onViewCreated, so onResume and onPause, which come later in the lifecycle, find
     * it set.
     */
    private OptionsClickListener presenter;
    private View contentView;
    private com.talnemex.tele2.view.CustomLoader loader;

    public static EmailFragment newInstance() {
        return new EmailFragment();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MetricsTracker.sendEmailEvent(getActivity());
        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());
        loader = (CustomLoader) view.findViewById(R.id.loader);
        contentView = view.findViewById(R.id.email_main_content);
        emailInput = (EditText) view.findViewById(R.id.email_input_value);
        saveButton = (Button) view.findViewById(R.id.email_save_button);
        saveButton.setOnClickListener(this);
        // The presenter is started right away, before onActivityCreated has attached the text
        // watcher to the input.
        presenter = new ChangeEmailPresenter(getActivity(), ComponentProvider.createAppComponent(getActivity()), this);
        presenter.onStart();
        // When the inherited getAppContext yields null, the keyboard step is skipped rather than
        // failing.
        Context context = getAppContext();
        if (context != null) {
            KeyboardUtils.showKeyboard(emailInput, context);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // A host that does not implement EmailFragmentListener fails here with
        // IllegalArgumentException, before any callback could dereference a null listener.
        if (activity instanceof EmailFragmentListener) {
            this.listener = (EmailFragmentListener) activity;
        } else {
            throw new IllegalArgumentException(" Activity must implement OnEmailFragment");
        }

        textWatcher = new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the presence of '@' anywhere is checked. "a@b" and even "@" enable Save,
                // while "abc" or an empty field disable it.
                boolean enabled = s.toString().contains("@");
                saveButton.setEnabled(enabled);
            }
        };
        emailInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.email_save_button:
                submitEmail();
                break;
        }
    }

    private void submitEmail() {
        // With no connection the typed address is not read at all; only the command goes to the
        // activity.
        if (!NetworkUtils2.isConnected(getActivity())) {
            listener.executeCommand(new SendEmailCommand("EmailFragment #sendEmail"));
        } else {
            // Online, the raw field text goes to the presenter unchanged, with no trimming or
            // further validation.
            presenter.onOptionSelected(emailInput.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onActivityCreated, then hides the keyboard if a context
        // is still available.
        emailInput.removeTextChangedListener(textWatcher);
        Context context = getAppContext();
        if (context != null) {
            KeyboardUtils.hideKeyboard(emailInput, context);
        }
    }

    @Override
    public void showOption(final String value) {
        emailInput.setText(value);
        // Save follows the watcher's rule: it is enabled only if the shown text contains '@'.
        saveButton.setEnabled(emailInput.getText().toString().contains("@"));
    }

    @Override
    public void onDone() {
        // The loader covers contentView and Save is disabled, so no second submit can start until
        // onOptionsRefresh.
        loader.show(contentView);
        saveButton.setEnabled(false);
    }

    @Override
    public void onOptionsRefresh() {
        loader.hide(contentView);
        // Save is re-enabled here without re-checking the text for '@'.
        saveButton.setEnabled(true);
        Context context = getAppContext();
        if (context != null) {
            KeyboardUtils.hideKeyboard(emailInput, context);
        }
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
    public void showOptionDetails(String value) {
        // The value argument is ignored; only the activity is notified.
        listener.onEmailSaveDetails();
    }

    @Override
    public void hideOptions() {
        listener.onEmailSaved();
    }

    @Override
    public void clearOptions() {
        listener.onEmailSaveFailed();
    }

    @Override
    public String getTitle() {
        return getString(R.string.email_toolbar_text);
    }

    public void submitEmailIfAdded() {
        // Calls made while the fragment is detached are dropped instead of reaching getActivity()
        // and the listener.
        if (isAdded()) {
            submitEmail();
        }
    }
}
