/*
 * A confirmation screen for three kinds of payment: buying or renting a video described by a
 * PaymentParameterIvi, or connecting a service whose fields are copied from a ServiceItem. The
 * factory methods store the kind under ARG_TYPE, and onViewCreated reads it back to fill the
 * poster, title, description and confirm text. onActivityCreated requires the host activity to
 * implement BuyActions and builds the PaymentPresenter; onResume and onPause then call its
 * onPrevClick and onSeekEnd. Button clicks go to the presenter, and its PaymentDataView callbacks
 * are turned into BuyActions calls on the host, with metrics events added on some paths.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.PaymentScreen;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.presenter.PaymentPresenter;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.SnackbarUtils;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;
import com.talnemex.tele2.util.loader.ImageLoader;

public class BuyFragment extends BaseLoaderFragment
		implements View.OnClickListener,
		PaymentScreen.PaymentDataView {
	private final static String LOG_TAG3     = BradburyLogger.makeLogTag(BuyFragment.class);

	private static final String ARG_PRICE    = "argPrice";
	private static final String ARG_TYPE     = "argType";
	private static final String ARG_TITLE    = "extraTitle";
	private static final String ARG_KIND     = "extraKind";

	/**
	 * Screen kinds stored under ARG_TYPE; any other value, including the -1 read when arguments
	 * are missing, only logs a warning in onViewCreated and onConfirmClicked.
	 */
	public static final int TYPE_BUY    = 0;
	public static final int TYPE_RENT   = 1;
	public static final int TYPE_SET    = 2;

	private PaymentScreen.PaymentListener presenter;

	private ImageLoader imageLoader;

	private ImageView poster;
	private TextView titleView;
	private TextView descriptionView;
	private View contentView;
	private BuyActions actions;
    private PaymentParameterIvi paymentParameter;
	private int purchaseType;

	public static BuyFragment newBuyInstance(final PaymentParameterIvi paymentParamIvi, final String title, final int kind){
		return createInstance(paymentParamIvi, TYPE_BUY, title, kind);
	}
	public static BuyFragment newRentInstance(final PaymentParameterIvi price, final String title, final int kind) {
		return createInstance(price, TYPE_RENT, title, kind);
	}

	/**
	 * With a null serviceItem no arguments are set, so onViewCreated reads purchaseType as -1 and
	 * the screen only logs a warning.
	 */
	public static BuyFragment newServiceInstance(ServiceItem serviceItem) {
		final BuyFragment buyFragment = new BuyFragment();
		if (serviceItem != null) {
			final Bundle args = new Bundle();
			// These literal keys are read back in setupServiceView, onConfirmClicked,
			// showPaymentFailure and the private getters, so the spellings must match.
			args.putInt("argServiceId", serviceItem.getId());
			args.putInt(ARG_TYPE, TYPE_SET);
			args.putBoolean("argServiceTrial", serviceItem.isTrial());
			args.putString("argServiceConnectTitle", serviceItem.getTitle());
			args.putString("argServiceAppMetricTitle", serviceItem.getAppMetricTitle());
			args.putString("argConnectionDescPrice", serviceItem.getConnectionDescription());
			args.putString("argConnectionBtn", serviceItem.getConnectionBtn());
			args.putString("argServiceTitle", serviceItem.getTitle());
			// True only for service id 1; setupServiceView uses it to pick the TV poster instead
			// of the video poster.
			args.putBoolean("argServiceTv", serviceItem.getId() == 1 ? true : false);
			args.putInt("argServicePrice", serviceItem.getPrice());
			buyFragment.setArguments(args);
		}
		return buyFragment;
	}

	/**
	 * Shared by the buy and rent factories; the parcelable is read back in onViewCreated as
	 * paymentParameter and later handed to the presenter.
	 */
	private static BuyFragment createInstance(final PaymentParameterIvi param, final int screenType , final String title , final int kind) {
		final Bundle args = new Bundle();
		args.putParcelable(ARG_PRICE, param);
		args.putInt(ARG_TYPE, screenType);
		args.putString(ARG_TITLE, title);
		args.putInt(ARG_KIND, kind);
		final BuyFragment fragment = new BuyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_buy, container, false);
	}

	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Created before the setup methods below, which load the poster through it.
		imageLoader = new GlideImageLoader(Glide.with(this));
		// Bind everything
		poster          = (ImageView) v.findViewById(R.id.buy_poster);
		titleView       = (TextView) v.findViewById(R.id.buy_title);
		descriptionView = (TextView) v.findViewById(R.id.buy_description);
		contentView     = v.findViewById(R.id.buy_content);
		final TextView buttonOk   = (TextView) v.findViewById(R.id.btn_buy_confirm);
		final View buttonCancel   = v.findViewById(R.id.btn_buy_cancel);

		// Setup listeners
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		// Missing arguments give -1, which matches no TYPE_* value.
		purchaseType = getArguments() != null ? getArguments().getInt(ARG_TYPE, -1) : -1;
		// Must be read here, before onActivityCreated passes it to the PaymentPresenter; service
		// screens store no ARG_PRICE, so it is null for them.
		paymentParameter  = getArguments() != null ? (PaymentParameterIvi) getArguments().getParcelable(ARG_PRICE) : null;

		// Init views
		if (purchaseType == TYPE_BUY) {
			setupBuyView(buttonOk);
		} else if (purchaseType == TYPE_RENT) {
			setupRentView(buttonOk);
		} else if (purchaseType == TYPE_SET) {
			setupServiceView(buttonOk);
		} else {
			BradburyLogger.logWarning(LOG_TAG3, " Unknown view typePurchase: " + purchaseType);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity = getActivity();
		// Stops early when the host cannot receive results, because every callback below calls
		// actions without a null check.
		if (!BuyActions.class.isInstance(activity))
			throw new IllegalArgumentException(" Activity must implement OnBuyActions");
		actions = (BuyActions) activity;

		// The presenter exists only from here on, so onResume, onPause and the click handlers
		// depend on onActivityCreated having run first.
		this.presenter = new PaymentPresenter(ComponentProvider.createContextIdHolder(getActivity(), VodParamUtils.getDefaultAppVersion(getActivity())), this, paymentParameter);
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

	private void setupBuyView(final TextView confirm) {
		// Without a payment parameter the views keep their layout defaults.
		if (paymentParameter != null) {
			imageLoader.loadResource(R.drawable.img_video, poster);
			titleView.setText(getString(R.string.buy_info_purchase_title, paymentParameter.getQuality()));
			descriptionView.setText(getString(R.string.buy_info_description, paymentParameter.getUserPrice()));
			confirm.setText(getString(R.string.yes));
		}
	}

	private void setupRentView(final TextView confirm) {
		if (paymentParameter != null) {
			imageLoader.loadResource(R.drawable.img_video, poster);
			titleView.setText(getString(R.string.buy_info_rent_title, paymentParameter.getQuality()));
			descriptionView.setText(getString(R.string.buy_info_description, paymentParameter.getUserPrice()));
			confirm.setText(getString(R.string.button_yes));
		}
	}

	/**
	 * Missing arguments or a missing service id (read as -1) route to showEmptyState instead of
	 * filling the views.
	 */
	private void setupServiceView(final TextView confirm) {
	    final Bundle args = getArguments();
	    if (args != null) {
	    	final int id = args.getInt("argServiceId", -1);
	    	if (id  == -1) {
	    		showEmptyState();
            } else {
	    		final String title = args.getString("argServiceConnectTitle", "");
	    		imageLoader.loadResource(args.getBoolean("argServiceTv", false) ? R.drawable.img_tv : R.drawable.img_video, poster);
	    		titleView.setText(title);
	    		final String connectionDesc = args.getString("argConnectionDescPrice", "");
	    		final String connectionBtn = args.getString("argConnectionBtn", "");
				// Sent each time the service view is set up, that is on every onViewCreated, using
				// the connect title.
				MetricsTracker.sendMessageEvent(getActivity(), title);
	    		// An empty or missing button text falls back to the button_connect string.
	    		confirm.setText(TextUtils.isEmpty(connectionBtn) ? getString(R.string.button_connect) : connectionBtn);
	    		descriptionView.setText(connectionDesc);
            }
        } else {
	        showEmptyState();
        }
	}


	@Override
	public void showProgress() {
		showLoaderOver(contentView);
	}

	@Override
	public void hideProgress() {
		hideLoaderOver(contentView);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in onViewCreated are expected; any other view just logs
		// a warning.
		switch (v.getId()) {
			case R.id.btn_buy_confirm:
				onConfirmClicked();
				break;
			case R.id.btn_buy_cancel:
				presenter.onPayCancel();
				break;
			default:
				BradburyLogger.logWarning(LOG_TAG3, " Click missed btn: " + v);
				break;
		}
	}

	public void onConfirmClicked() {
		// Buy and rent pay with the parameter given at construction; a service screen first logs a
		// subscription event, then passes the stored service id (-1 if arguments are missing) to
		// onPlanSelected.
		if (purchaseType == TYPE_BUY || purchaseType == TYPE_RENT) {
			presenter.onPayClick();
		} else if(purchaseType == TYPE_SET) {
			MetricsTracker.sendPurchaseSubscriptionEvent(getActivity(), getServiceMetricTitle(), isTrialService());
			presenter.onPlanSelected(getArguments() != null ? getArguments().getInt("argServiceId", -1) : -1);
		} else {
			BradburyLogger.logWarning(LOG_TAG3, " Unknown view typePurchase: " + purchaseType);
		}
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public void onDone() {
		actions.onPurchaseCompleted();
	}

	@Override
	public void showPaymentIndent(final Indent indent) {
		// The purchase/rent metrics event is sent only for buy and rent, using the title and kind
		// from the arguments (defaults "" and -1).
		if (purchaseType == TYPE_BUY || purchaseType == TYPE_RENT) {
			MetricsTracker.sendPurchaseRentEvent(getActivity(), getExtraTitle(), getExtraKind());
		}
		actions.onPaymentIndent(indent);
	}

	@Override
	public void showPaymentFailure(com.talnemex.tele2.models.app.Error failedError, PaymentParameterIvi paramIvi) {
		if (purchaseType == TYPE_SET) {
			// For a service, when the error payload passes the class check against Indent, its
			// price and service title are reported; otherwise the stored service price (0 if
			// absent) and an empty name are reported.
			if (failedError.getError() != null && failedError.getError().getClass().isAssignableFrom(Indent.class)) {
				final Indent indent = (Indent) failedError.getError();
				actions.onServiceFailure(failedError.getStatusCode(), indent.getPrice(), indent.getServiceDescription().getTitle());
			} else {
				final int price = getArguments() != null ? getArguments().getInt("argServicePrice", 0) : 0;
				actions.onServiceFailure(failedError.getStatusCode(), price, "");
			}
        } else {
			// Buy and rent failures report the user price from paymentParameter (0 when it is
			// null) and the rent flag from the parameter supplied with the failure.
			final int price = paymentParameter != null ? paymentParameter.getUserPrice() : 0;
			actions.onPaymentFailure(failedError.getStatusCode(), price, paramIvi.isRent());
        }
    }

	@Override
	public void showEmptyState() {
		actions.onServiceConnected();
	}

	@Override
	public void showOption(String option) {
		// Skipped when the fragment is detached or has no view, because the snackbar needs a view
		// to attach to.
		if (isAdded() && getView() != null) {
			SnackbarUtils.showServiceSuspended(getView(), option);
		}
	}

	@Override
	public void showPaymentParams(final String min_phone_len, final String phone_format, final int status_code) {
		actions.onPaymentParams(min_phone_len, phone_format, status_code);
	}

    @Override
    public void hideEmptyState() {
        // Always throws; showEmptyState hands over to the host through onServiceConnected rather
        // than showing an error view here.
        throw new UnsupportedOperationException( " Method hideError open another fragment ");
    }

    @Override
    public void showPaymentError(int typePurchase, Throwable throwable) {
		// Forwards both the type reported by the presenter and this screen's own purchaseType.
		actions.onPaymentError(typePurchase, purchaseType, throwable);
    }

	/**
	 * Host callbacks; the activity must implement this interface, which onActivityCreated
	 * enforces.
	 */
	public interface BuyActions {
		void onPurchaseCompleted();
        void onServiceConnected();
        void onServiceFailure(int statusCode, int userPrice, String serviceName);
        void onPaymentError(int type, int kind, Throwable throwable);
		void onPaymentFailure(int statusCode, int userPrice, boolean isRent);
		void onPaymentIndent(Indent indent);
		void onPaymentParams(String min_phone_len, String phone_format, int status_code);
    }

	private boolean isTrialService() {
		return getArguments() != null ? getArguments().getBoolean("argServiceTrial", false) : false;
	}

	private String getServiceMetricTitle() {
		// getString without a default can return null when the key is absent, while missing
		// arguments give "".
		return getArguments() != null ? getArguments().getString("argServiceAppMetricTitle") : "";
	}

	private String getExtraTitle() {
		return getArguments() != null ? getArguments().getString(ARG_TITLE, "") : "";
	}

	private int getExtraKind() {
		return getArguments() != null ? getArguments().getInt(ARG_KIND, -1) : -1;
	}
}
