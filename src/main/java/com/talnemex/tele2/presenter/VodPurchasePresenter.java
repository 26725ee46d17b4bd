/*
 * Decides which purchase or subscription screen to show for a serial episode. handleVodItem first
 * makes sure the item has paid types, loading them when missing, and then handlePaidContent starts
 * one of two chains. The isAvodOrSvod chain loads the indent and a service and ends in
 * showServiceState; the isEstOrTvod chain loads the indent and billing info and ends in
 * showBillingState. Each chain maps an Observable of a repository through a Func class that reads
 * this presenter's package-private context and serviceRepository, and a nested subscriber receives
 * the result. Showing payment options starts one more chain that loads the VodItem before the view
 * gets the payment params.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.PaymentOptionsView;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.List;

import rx.Observable;

public class VodPurchasePresenter extends BasePresenter {

	/**
	 * Package-private so that IndentFunc can log under this presenter's tag.
	 */
	static final String logTag = BradburyLogger.makeLogTag(VodPurchasePresenter.class);

	// Params
	@NonNull
	final Context context;

	// Repository
	@NonNull
	final ServiceRepository serviceRepository;

	/**
	 * Used only by loadVodItem, for the item shown with payment options.
	 */
	@NonNull
	private final ContentRepository mediaRepository;

	@NonNull
	private final PaymentOptionsView view;

	public VodPurchasePresenter(@NonNull Context context,
	                            @NonNull ServiceRepository serviceRepository,
	                            @NonNull ContentRepository mediaRepository,
	                            @NonNull PaymentOptionsView view) {
		this.context = Preconditions.checkNotNull(context, "context");
		this.serviceRepository = Preconditions.checkNotNull(serviceRepository, "service repositories");
		this.mediaRepository = Preconditions.checkNotNull(mediaRepository, "media repository");
		this.view = Preconditions.checkNotNull(view, "view");
	}

	public void handleVodItem(@NonNull VodItemInfo item) {
		// Items that are not a serial with an episode are ignored entirely.
		boolean vodContent = item.isSerialWithEpisode();
		if (vodContent) {
			if (hasPaidTypes(item)) {
				handlePaidContent(item);
			} else {
				// The paid types come back through PaidTypesSubscriber, which calls
				// handlePaidContent again with a rebuilt item.
				subscribe(loadPaidTypes(item), new PaidTypesSubscriber(item));
			}
		}
	}

	private boolean hasPaidTypes(@NonNull VodItemInfo item) {
		// An empty array counts as missing, so both null and a length of zero trigger the lookup.
		return item.paidTypes != null && item.paidTypes.length != 0;
	}

	private void handlePaidContent(@NonNull VodItemInfo item) {
		// Checked in the same order as in IndentFunc, so the chain chosen here and the indent
		// lookup agree.
		if (VodParamUtils.isAvodOrSvod(item.paidTypes)) {
			subscribe(loadServiceInfo(item), new ServiceSubscriber(item));
		} else if (VodParamUtils.isEstOrTvod(item.paidTypes)) {
			subscribe(loadBillingInfo(item), new BillingSubscriber(item));
		} else {
			BradburyLogger.logWarning(logTag, " Don't know paid type content");
		}
	}

	private Observable<Pair<Indent, ServiceItem>> loadServiceInfo(@NonNull VodItemInfo item) {
		// The indent is fetched first so that ServiceItemFunc can pair the chosen service with it.
		return loadIndent(item).map(ServiceItemFunc.create(VodPurchasePresenter.this, item));
	}

	private Observable<Indent> loadIndent(@NonNull VodItemInfo item) {
		return Observable.just(serviceRepository)
				.map(IndentFunc.create(VodPurchasePresenter.this, item));
	}

	/**
	 * Maps the indent status to a screen. Active or pending-off shows details, suspended shows the
	 * indent, processing shows payment info, off offers the service, and any other status shows an
	 * alert. With no indent the service is offered; a null service in either offer case shows
	 * nothing.
	 */
	private void showServiceState(Indent indent, ServiceItem service, @NonNull VodItemInfo item) {
		if (indent != null) {
			if (indent.isStatusOn() || indent.isStatusPendingOff()) {
				view.showVodInfoDetails(item);
			} else if (indent.isStatusSuspend()) {
				view.showVodIndentDetails(item, indent);
			} else if (indent.isStatusProcessing()) {
				view.showPaymentInfo(indent.getErrorMessage(), indent.getConnectButtonTitle(), indent.getId());
			} else if (indent.isStatusOff()) {
				if (service != null) {
					view.showVodService(item, service);
				}
			} else {
				view.showPaymentMessage(indent.getAlertStatusDialogTitle(), indent.getId());
			}
		} else {
			if (service != null) {
				view.showVodService(item, service);
			}
		}
	}

	@CheckResult
	@NonNull
	private Observable<Pair<Indent, BillingInfoIvi>> loadBillingInfo(@NonNull VodItemInfo item) {
		return loadIndent(item).map(BillingInfoFunc.create(VodPurchasePresenter.this, item));
	}

	/**
	 * Works like showServiceState, except that suspended and off statuses both lead to payment
	 * options. Without an indent, the billing info alone decides: bought content shows details,
	 * content with purchase variants shows options, and anything else is only logged.
	 */
	private void showBillingState(Indent indent, BillingInfoIvi billing, @NonNull VodItemInfo item) {
		if (indent != null) {
			if (indent.isStatusOn() || indent.isStatusPendingOff()) {
				view.showVodInfoDetails(item);
			} else if (indent.isStatusSuspend() || indent.isStatusOff()) {
				showPaymentOptions(item, billing.getAllPaymentParams());
			} else if (indent.isStatusProcessing()) {
				view.showPaymentInfo(indent.getErrorMessage(), indent.getConnectButtonTitle(), indent.getId());
			} else {
				view.showPaymentMessage(indent.getAlertStatusDialogTitle(), indent.getId());
			}
		} else if (billing != null) {
			if (billing.isBought()) {
				view.showVodInfoDetails(item);
			} else if (billing.hasPurchaseVariants()) {
				showPaymentOptions(item, billing.getAllPaymentParams());
			} else {
				BradburyLogger.logWarning(logTag, " We have some problems with billingIvi info " + billing);
			}
		}
	}

	private void showPaymentOptions(@NonNull VodItemInfo item, List<PaymentParameterIvi> billInfo) {
		// The payment params wait in VodItemSubscriber until the VodItem is loaded, since the view
		// needs both.
		subscribe(loadVodItem(item), new VodItemSubscriber(billInfo));
	}

	@CheckResult
	@NonNull
	private Observable<VodItem> loadVodItem(@NonNull VodItemInfo item) {
		return Observable.just(mediaRepository)
				        .map(VodItemFunc.create(item));
	}

	@CheckResult
	@NonNull
	private Observable<String[]> loadPaidTypes(@NonNull VodItemInfo item) {
		return Observable.just(serviceRepository)
				        .map(PaidTypesFunc.create(item));
	}

	// ------------------ Subscribers ---------------

	private final class PaidTypesSubscriber extends CrashReportingSubscriber<String[]> {

		@NonNull
		private final VodItemInfo vodItemInfo;

		private PaidTypesSubscriber(@NonNull VodItemInfo vodItemInfo) {
			this.vodItemInfo = vodItemInfo;
		}

		@Override
		public void onNext(String[] paidTypes) {
			super.onNext(paidTypes);
			// Builds a copy instead of changing the original item, then routes it as if the paid
			// types had been there from the start.
			final VodItemInfo item = new VodItemInfo.Builder()
					                         .copyFrom(vodItemInfo)
					                         .paidTypes(paidTypes)
					                         .build();
			handlePaidContent(item);
		}
	}

	private final class ServiceSubscriber extends CrashReportingSubscriber<Pair<Indent, ServiceItem>> {

		@NonNull
		private final VodItemInfo vodItemInfo;

		private ServiceSubscriber(@NonNull VodItemInfo vodItemInfo) {
			this.vodItemInfo = vodItemInfo;
		}

		@Override
		public void onNext(Pair<Indent, ServiceItem> holderInfo) {
			BradburyLogger.logDebug(logTag, " ServiceSubscriber holderInfo: " + (holderInfo == null ? "holder null!" : holderInfo.toString()));
			// A null pair comes from ServiceItemFunc when no msisdn is stored, and nothing is
			// shown.
			if (holderInfo != null) {
				Indent i = holderInfo.first;
				ServiceItem service = holderInfo.second;
				showServiceState(i, service, vodItemInfo);
			}
		}
	}

	private final class BillingSubscriber extends CrashReportingSubscriber<Pair<Indent, BillingInfoIvi>> {

		@NonNull
		private final VodItemInfo vodItemInfo;

		private BillingSubscriber(@NonNull VodItemInfo vodItemInfo) {
			this.vodItemInfo = vodItemInfo;
		}

		@Override
		public void onNext(Pair<Indent, BillingInfoIvi> holderInfo) {
			// A null pair means BillingInfoFunc got no billing info, and nothing is shown.
			if (holderInfo != null) {
				Indent i = holderInfo.first;
				BillingInfoIvi billing = holderInfo.second;
				showBillingState(i, billing, vodItemInfo);
			}
		}
	}

	private class VodItemSubscriber extends CrashReportingSubscriber<VodItem> {

		private final List<PaymentParameterIvi> payments;

		private VodItemSubscriber(List<PaymentParameterIvi> payments) {
			this.payments = payments;
		}

		@Override
		public void onNext(VodItem vodItem) {
			// Nothing is shown when no VodItem is found for the content id.
			if (vodItem != null) {
				view.showVodPaymentOptions(vodItem, payments);
			}
		}
	}
}
