/*
 * Turns response status codes into dialogs on a BaseDialogActivity, passing each one a fragment
 * and a string-resource tag. For the generic failure codes it also sends the status and message to
 * CrashReporter under the given locale key before showing an info dialog; for 402 it shows a price
 * dialog built from the given price. Codes outside each switch produce no dialog and no report.
 */
package com.talnemex.tele2.util;

import android.content.pm.ActivityInfo;

import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.BaseDialogActivity;
import com.talnemex.tele2.activities.LivePlayerActivity;
import com.talnemex.tele2.fragments.AlertStatusWithButtonFragment;
import com.talnemex.tele2.fragments.AuthConfirmFragment;
import com.talnemex.tele2.fragments.ModalErrorFragment;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

public class ResponseDialogHandler {

	/**
	 * Shows a status dialog with a button under the processing tag, built from the given title,
	 * button text and icon.
	 */
	public static void showProcessingDialog(BaseDialogActivity activity, String title, String buttonTitle, int iconId) {
		activity.showDialog(AlertStatusWithButtonFragment
				.newInstance(title, buttonTitle, iconId),
				activity.getString(R.string.frag_tag_processing_status));
	}

	/**
	 * Handles error statuses 400,402,409,500 by showing the matching dialog.
	 */
    public static void handleErrorStatus(BaseDialogActivity activity, int statusCode,
            int price, String localeKey, String message) {
        switch (statusCode) {
        	case 400:
            case 409:
            case 500:
                // nullToEmpty keeps a null message from appearing as the text null in the report.
                String errorMessage = com.google.common.base.Strings.nullToEmpty(message);
                CrashReporter.getInstance(activity).reportMessage(localeKey, errorMessage + "( statusCode: "+statusCode+")");
                activity.showDialog(AuthConfirmFragment
                                .createInfoType4(),
                        activity.getString(R.string.frag_tag_modal_error));
                break;
            case 402:
                activity.showDialog(ModalErrorFragment
                        .createPurchasePriceError(price),
                        activity.getString(R.string.frag_tag_purchase_error));
                // The orientation lock applies only on phone layouts and only in the live player;
                // other activities keep their orientation.
                if (activity instanceof LivePlayerActivity) {
                	if (activity.getResources().getBoolean(R.bool.isPhone)) {
                		/* For phone set portrait orientation only if dialog is shown from LivePlayerActivity */
                		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
                	}
                }
                break;
        }
    }

	/**
	 * Handles PURCHASE statuses 400,402,409,500,202
	 * 
	 */
	public static void handlePurchaseStatus(BaseDialogActivity activity, int statusCode,
			int price,boolean isRent, String localeKey, String message) {
		String errorMessage;
		switch (statusCode){
			// Here 202 shares the failure path, so an accepted status still reports and shows the
			// info dialog.
			case 202:
			case 400:
			case 409:
			case 500:
				errorMessage = com.google.common.base.Strings.nullToEmpty(message);
				CrashReporter.getInstance(activity).reportMessage(localeKey, errorMessage+"( statusCode:"+statusCode+")");
				activity.showDialog(AuthConfirmFragment
								.createInfoType3(),
						activity.getString(R.string.frag_tag_purchase_error));
				break;
			// No report is sent for 402; isRent is passed to the rent-price dialog along with the
			// price.
			case 402:
				activity.showDialog(ModalErrorFragment
								.createRentPriceError(price, isRent),
						activity.getString(R.string.frag_tag_modal_error));
				break;
		}
	}
}
