/*
 * Static access point for analytics state kept in preferences through PreferencesManager. This
 * state covers the install attribution (five utm and five g fields) with the time it was last
 * stored, the current and previous page, block, collection, promo and delivery ids, and a
 * generated UUID. Writers such as setCurrentPage and setAppStartData update several keys together,
 * and readers fall back to per-key defaults when nothing is stored. Sending and enabling are
 * delegated to the GrootManager singleton, and the product helpers pick a content's purchase item,
 * preferring EST over SVOD.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import java.util.UUID;

import ru.valvonex.framework.model.AppStartData;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;

public class GrootHelper {
	private static final String PREF_GROOT_UUID = "groot_uuid";
	private static final String PREF_GROOT_TIME_TO_RESET = "groot_time_to_reset";
	/**
	 * Default attribution lifetime of seven days in milliseconds: 7 × 24 × 3600 × 1000 =
	 * 604,800,000. The 3600L makes the product long before it can grow large.
	 */
	public static final long DEFAULT_GROOT_LIFETIME = 7 * 24 * 3600L * 1000L;

	/**
	 * returns <code>true</code> if RefferData must be resetted
	 */
	static boolean isTimeToReset(VersionInfo versionInfo) {
		// A missing stored time reads as 0, so the elapsed value becomes the whole current time
		// and a reset is reported for any ordinary lifetime.
		long timeLoaded = PreferencesManager.getInst().get(PREF_GROOT_TIME_TO_RESET, 0L);
		long cookieLifetime;

		// cookie_lifetime is in hours, and -1 or a missing VersionInfo selects the seven-day
		// default. Example: 24 hours gives 24 × 3600 × 1000 = 86,400,000 ms.
		if (versionInfo == null || versionInfo.cookie_lifetime == -1) {
			cookieLifetime = DEFAULT_GROOT_LIFETIME;
		} else {
			// Casting to long before multiplying keeps large hour counts from overflowing int.
			cookieLifetime = (long) versionInfo.cookie_lifetime * 3600L * 1000L;
		}

		long currentTime = System.currentTimeMillis();
		// The comparison is strict: at exactly the lifetime boundary no reset is reported yet.
		return currentTime - timeLoaded > cookieLifetime;
	}

	private static void setResetTime() {
		PreferencesManager.getInst().put(PREF_GROOT_TIME_TO_RESET, System.currentTimeMillis());
	}

	/**
	 * Stores attribution only when it differs from what is already stored. Identical data leaves
	 * both the fields and the reset time untouched, so repeating the same attribution does not
	 * extend its lifetime.
	 */
	static void setAppStartData(AppStartData referData) {
		// The stored value is rebuilt from preferences, with empty strings for missing keys, and
		// compared through AppStartData.equals.
		final AppStartData existingReferData = getAppStartData();

		if (existingReferData == null || !existingReferData.equals(referData)) {
			// A null referData passes null as the value for every one of the ten keys.
			setAppStartParam("$utm_campaign", referData == null ? null : referData.getUtmCampaign());
			setAppStartParam("$utm_source", referData == null ? null : referData.getUtmSource());
			setAppStartParam("$utm_term", referData == null ? null : referData.getUtmTerm());
			setAppStartParam("$utm_medium", referData == null ? null : referData.getUtmMedium());
			setAppStartParam("$utm_content", referData == null ? null : referData.getUtmContent());

			setAppStartParam("$g_campaign", referData == null ? null : referData.getGCampaign());
			setAppStartParam("$g_source", referData == null ? null : referData.getGSource());
			setAppStartParam("$g_term", referData == null ? null : referData.getGTerm());
			setAppStartParam("$g_medium", referData == null ? null : referData.getGMedium());
			setAppStartParam("$g_content", referData == null ? null : referData.getGContent());

			// The reset clock restarts only when the attribution actually changed; isTimeToReset
			// measures the lifetime from this moment.
			setResetTime();
		}
	}

	public static AppStartData getAppStartData() {
		// Argument order, five utm values and then five g values each as campaign, source, term,
		// medium, content, must match the ten-argument AppStartData constructor.
		return new AppStartData(
			getAppStartParam("$utm_campaign"),
			getAppStartParam("$utm_source"),
			getAppStartParam("$utm_term"),
			getAppStartParam("$utm_medium"),
			getAppStartParam("$utm_content"),

			getAppStartParam("$g_campaign"),
			getAppStartParam("$g_source"),
			getAppStartParam("$g_term"),
			getAppStartParam("$g_medium"),
			getAppStartParam("$g_content")
		);
	}

	public static void setAppStartParam(String key, String value) {
		PreferencesManager.getInst().put(key, value);
	}

	public static String getAppStartParam(String key) {
		// Missing keys read as an empty string, not null.
		return PreferencesManager.getInst().get(key, "");
	}

	private static final String PREF_GROOT_REF_PAGE = "PREF_GROOT_REF_PAGE";
	private static final String PREF_GROOT_CURRENT_PAGE = "PREF_GROOT_CURRENT_PAGE";
	private static final String PREF_GROOT_COLLECTION_ID = "PREF_GROOT_COLLECTION_ID";
	private static final String PREF_GROOT_BLOCK_ID = "PREF_GROOT_BLOCK_ID";
	private static final String PREF_GROOT_TRACK_PAGE_VIEW_NEEDED = "PREF_GROOT_TRACK_PAGE_VIEW_NEEDED";
	public static final String PREF_GROOT_MAIN_PROMO_ID = "PREF_GROOT_MAIN_PROMO_ID";
	public static final String PREF_GROOT_PULL_DELIVERY_ID = "PREF_GROOT_PULL_DELIVERY_ID";
	public static final String PREF_GROOT_PULL_DELIVERY_TYPE_ID = "PREF_GROOT_PULL_DELIVERY_TYPE_ID";

	public static void setCurrentBlockId(String blockId) {
		PreferencesManager.getInst().put(PREF_GROOT_BLOCK_ID, blockId);
	}

	/**
	 * Raises the page-view flag and shifts pages: the old current page becomes the ref page before
	 * the new page is stored. Calling twice with the same page makes both values equal.
	 */
	public static void setCurrentPage(String page) {
		setTrackPageViewIsNeeded(true);
		// Must run before the next put, otherwise the ref page would receive the new page instead
		// of the previous one.
		PreferencesManager.getInst().put(PREF_GROOT_REF_PAGE, getCurrentPage());
		PreferencesManager.getInst().put(PREF_GROOT_CURRENT_PAGE, page);
	}

	public static void setCollectionId(String collectionId) {
		PreferencesManager.getInst().put(PREF_GROOT_COLLECTION_ID, collectionId);
	}

	public static void setTrackPageViewIsNeeded(boolean trackPageViewIsNeeded) {
		PreferencesManager.getInst().put(PREF_GROOT_TRACK_PAGE_VIEW_NEEDED, trackPageViewIsNeeded);
	}
	
	public static void setCurrentMainPromoId(int id){
		PreferencesManager.getInst().put(PREF_GROOT_MAIN_PROMO_ID, id);
	}
	
	public static void setDeliverId(String deliverId){
		PreferencesManager.getInst().put(PREF_GROOT_PULL_DELIVERY_ID, deliverId);
	}

	public static void setDeliverTypeId(int deliverTypeId){
		PreferencesManager.getInst().put(PREF_GROOT_PULL_DELIVERY_TYPE_ID, deliverTypeId);
	}

	/**
	 * Block, current page, ref page and collection ids read as null when unset.
	 */
	public static String getCurrentBlockId() {
		return PreferencesManager.getInst().get(PREF_GROOT_BLOCK_ID, null);
	}

	public static String getCurrentPage() {
		return PreferencesManager.getInst().get(PREF_GROOT_CURRENT_PAGE, null);
	}

	public static String getRefPage() {
		return PreferencesManager.getInst().get(PREF_GROOT_REF_PAGE, null);
	}

	public static String getCollectionId() {
		return PreferencesManager.getInst().get(PREF_GROOT_COLLECTION_ID, null);
	}

	public static boolean getTrackPageViewIsNeeded() {
		return PreferencesManager.getInst().get(PREF_GROOT_TRACK_PAGE_VIEW_NEEDED, false);
	}

	/**
	 * Numeric ids read as 0 when unset, while the delivery id below reads as an empty string.
	 */
	public static int getCurrentMainPromoId() {
		return PreferencesManager.getInst().get(PREF_GROOT_MAIN_PROMO_ID, 0);
	}
	
	public static String getCurrentDeliverId() {
		return PreferencesManager.getInst().get(PREF_GROOT_PULL_DELIVERY_ID, "");
	}

	public static int getCurrentDeliveryTypeId() {
		return PreferencesManager.getInst().get(PREF_GROOT_PULL_DELIVERY_TYPE_ID, 0);
	}

	public static void enable() {
		GrootManager.getInstance().enable();
	}

	public static void disable(){
		GrootManager.getInstance().disable();
	}

	/**
	 * Both calls go through the manager, which drops data while disabled and buffers it until
	 * initialization finishes.
	 */
	public static void trackGroot(GrootData grootData) {
		GrootManager.getInstance().sendData(grootData);
	}

	public static void trackMetrics(GrootData grootData) {
		GrootManager.getInstance().sendMetrics(grootData);
	}

	/**
	 * Creates a random UUID on the first call, or when the stored one is empty, and persists it so
	 * later calls return the same value.
	 */
	public static String getGrootUUID() {
		String uuid = PreferencesManager.getInst().get(PREF_GROOT_UUID, null);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			PreferencesManager.getInst().put(PREF_GROOT_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * Requires a non-null contentInfo. It looks up the EST product first and falls back to SVOD,
	 * returning null when there are no products or neither type is present; the result is the
	 * chosen product's own paid type.
	 */
	public static ContentPaidType getPaidType(ShortContentInfo contentInfo) {
		ContentPaidType paidType = null;
		// The no-argument getProduct only serves as a check that any products exist.
		if (contentInfo.getProduct() != null) {
			IPurchaseItem product = contentInfo.getProduct(ContentPaidType.EST);
			if (product != null) {
				paidType = product.getPaidType();
			} else {
				product = contentInfo.getProduct(ContentPaidType.SVOD);
				if (product != null) {
					paidType = product.getPaidType();
				}
			}
		}
		return paidType;
	}

	/**
	 * Same EST-then-SVOD choice as getPaidType, but returns the purchase item itself; null if none
	 * is found.
	 */
	public static IPurchaseItem getProduct(ShortContentInfo contentInfo) {
		IPurchaseItem product = null;
		if (contentInfo.getProduct() != null) {
			product = contentInfo.getProduct(ContentPaidType.EST);
			if (product == null) {
				product = contentInfo.getProduct(ContentPaidType.SVOD);
			}
		}
		return product;
	}
}
