/*
 * Loads the ads for one video and ad block, either from a JSON-RPC ad list or from a single custom
 * VAST link, and turns VAST and VAST-VI entries into playable ads by resolving their wrapper
 * chains. loadAdvSync calls loadAndCheckAdvs, which repeats loadAdvs until an attempt needs no
 * reload, the attempts run out or the time budget is spent. Each attempt adds accepted ads to
 * mAdvs and their ids to mGoodIds, and puts rejected order ids into mExcludeOrders. Between
 * attempts both sets are copied into the two RPC contexts, so the next request carries them.
 * Urlmod extensions in a VAST chain rewrite the contexts' urlPart, and a rejected entry restores
 * the values saved at the start of the attempt.
 */
package ru.valvonex.framework.media.adv;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;

import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.BaseIviJsonRpc;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.VastHelper;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.AdvList;
import ru.valvonex.framework.model.value.AdvTimeoutParams;
import ru.valvonex.framework.model.value.PixelAudit;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.Vast;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.MraidUtils;
import ru.valvonex.framework.utils.NetworkUtils;

public class AdvLoader {
    /**
     * When a preroll wrapper URL contains either of these substrings, the request_preroll pixel
     * audits are sent.
     */
    private static final String VAST_PREROLL_SUBSTRING = "pre_roll_1";
    private static final String VAST_PREROLL_HTML_SUBSTRING = "pre_roll_html_1";
    private static final String REQUEST_PREROLL_PX_AUDIT_TITLE = "request_preroll";
    /**
     * Static, so it switches every loader at once: loadAdvs then skips the RPC call and builds one
     * "vast" entry from sVastUrl.
     */
    public static boolean sIsUseCustomVast;
    public static String sVastUrl;
    private final VersionInfo mVersionInfo;
    private final AdvBlock.Type mBlockType;
    private final RpcContext mRpcContext;
    private final PixelAudit[] mPixelAudits;
    private final RpcAdvContextFactory mRpcAdvContextFactory;
    private final IAdvDatabase.Factory mDatabaseFactory;
    private final int mVideoId;
    private final AdvProblemContext.AdvErrorListener mAdvErrorListener;
    private final RpcAdvContext mRpcAdvContext;
    /**
     * Only the keys matter. They are ids of accepted ads, sent back as serialVideoIds on the next
     * attempt.
     */
    private final SparseBooleanArray mGoodIds;
    /**
     * Order ids of rejected entries. They are sent back as excludeOrders so the server can leave
     * those orders out of the next list.
     */
    private final SparseBooleanArray mExcludeOrders;
    private final AdvTimeoutParams mAdvTimeoutParams;
    /**
     * Grows across attempts and is never cleared, so ads accepted in an earlier attempt stay in
     * the result.
     */
    private List<Adv> mAdvs = new ArrayList<>();
    /**
     * Set from the last VAST-VI entry handled. Its urlmod finality decides whether a later empty
     * VAST-VI chain is still processed or excluded.
     */
    private Vast mPreviousVast;
    /**
     * Keeps the request_preroll audit to at most one send per loader, across all attempts.
     */
    private boolean mVastRequestPixelAuditIsSent;

    public AdvLoader(VersionInfo versionInfo, RpcContext context, int videoId, AdvBlock.Type advType,
                     RpcAdvContextFactory advContextFactory, IAdvDatabase.Factory advDbFactory,
                     AdvProblemContext.AdvErrorListener advErrorListener) {
        // Delegates with null pixel audits.
        this(versionInfo, context, videoId, advType, null, advContextFactory, advDbFactory, advErrorListener);
    }

    public AdvLoader(VersionInfo versionInfo, RpcContext context, int videoId, AdvBlock.Type advType, PixelAudit[] pixelAudits,
                     RpcAdvContextFactory advContextFactory, IAdvDatabase.Factory advDbFactory,
                     AdvProblemContext.AdvErrorListener advErrorListener) {
        mVersionInfo = versionInfo;
        mRpcContext = context;
        mVideoId = videoId;
        mBlockType = advType;
        mPixelAudits = pixelAudits;
        mRpcAdvContextFactory = advContextFactory;
        mDatabaseFactory = advDbFactory;
        mAdvErrorListener = advErrorListener;
        mAdvs = new ArrayList<>();
        mGoodIds = new SparseBooleanArray();
        mExcludeOrders = new SparseBooleanArray();
        // Supplies adv_request_wait_time for each request, number_of_attempts and the overall
        // adv_wait_time budget.
        mAdvTimeoutParams = VersionInfo.getAdvTimeoutParams(versionInfo);
        // Created once per loader. Its urlPart, serialVideoIds and excludeOrders are changed in
        // place across attempts.
        mRpcAdvContext = mRpcAdvContextFactory.create(context, videoId);
    }

    /**
     * Returns true when every entry was accepted. It returns false when the list is null or any
     * entry was rejected, which tells the caller to ask for a new list.
     */
    private boolean loadAdvs() throws JSONException, JSONRPCException {
        L.dTag("ADV", "{New loading attempt}");
        final AdvList advList;
        if (sIsUseCustomVast) {
            advList = new AdvList();
            Adv adv = new Adv();
            adv.content_type = "vast";
            adv.third_party_adv_xml_link = sVastUrl;
            advList.advs = new Adv[]{adv};
        } else {
            advList = BaseIviJsonRpc.getInstance().getAdvList(mRpcAdvContext, mDatabaseFactory.create(), mVideoId,
                    mBlockType, mAdvTimeoutParams.adv_request_wait_time);
        }
        if (advList == null) {
            return false;
        }

        // Snapshot of both urlParts before chain processing changes them, used to roll back when
        // an entry is rejected.
        final String rpcContextUrlParts = mRpcContext.urlPart;
        final String advUrlPart = mRpcAdvContext.urlPart;
        // Stays true until the first rejection in this attempt. After that, later good entries are
        // no longer added (only exclusions are recorded), because the whole list will be requested
        // again.
        boolean dontRemoveLast = true;
        L.dTag("ADV", "We load ", advList.advs.length, " advs");
        L.dTag("ADV", "Good ids: ", mGoodIds, ", exclude orders: ", mExcludeOrders);
        int advIndex = 0;
        for (Adv adv : advList.advs) {
            L.dTag("ADV", "{New advertisement}", " Type: ", adv.content_type, " Order_id: ", adv.order_id);

            if (isVastOrVastvi(adv)) {
                String vastWrapperUrl = adv.third_party_adv_xml_link;
                // Plain "vast" links are used as-is. "vast_vi" links get the current context url
                // parts appended by prepareVastUrl.
                if (!isVast(adv)) {
                    vastWrapperUrl = prepareVastUrl(vastWrapperUrl, mRpcContext.urlPart, mRpcAdvContext.urlPart);
                }
                L.d("Block context urlPart:", mRpcAdvContext.urlPart);

                if (!ArrayUtils.isEmpty(mPixelAudits) && !mVastRequestPixelAuditIsSent && mBlockType == AdvBlock.Type.PREROLL
                        && (vastWrapperUrl.contains(VAST_PREROLL_SUBSTRING) || vastWrapperUrl.contains(VAST_PREROLL_HTML_SUBSTRING))) {
                    final List<String> urls = new ArrayList<>(mPixelAudits.length);
                    for (PixelAudit pixelAudit : mPixelAudits) {
                        if (REQUEST_PREROLL_PX_AUDIT_TITLE.equals(pixelAudit.title) && !TextUtils.isEmpty(pixelAudit.link)) {
                            urls.add(pixelAudit.link);
                        }
                    }
                    // The links are passed to the presenter as model message 6129, the same
                    // message used for onVastEmpty audits.
                    Presenter.getInst().sendModelMessage(6129, urls.toArray(new String[urls.size()]));
                    mVastRequestPixelAuditIsSent = true;
                }

                final Vast vast = VastHelper.getVast(vastWrapperUrl, mAdvTimeoutParams.adv_request_wait_time, adv.order_id, adv.id, mAdvErrorListener);
                // collectVasts follows the wrapper chain from the first document. Its last element
                // is taken as the innermost, non-wrapper ad.
                final List<Vast> vasts = VastHelper.collectVasts(vast, mAdvTimeoutParams.adv_request_wait_time, adv.order_id, adv.id, mAdvErrorListener);
                L.dTag("ADV", "We have collected ", vasts.size(), " vasts");
                Vast nonWrapper = vasts.isEmpty() ? null : vasts.get(vasts.size() - 1);

                // Used only in error reports. It prefers the innermost ad id and falls back to the
                // first document's id.
                String advId = null;
                if (nonWrapper != null && !TextUtils.isEmpty(nonWrapper.adId)) {
                    advId = nonWrapper.adId;
                } else if (vast != null) {
                    advId = vast.adId;
                }

                // Filter out unsuitable
                if (nonWrapper != null && nonWrapper.wrapper) {
                    nonWrapper = null;
                    L.dTag("ADV", "Non wrapper is empty");
                }

                // The result is ignored. The call only fires onVastEmpty audits when every
                // document in the chain is empty.
                sendOnVastEmptyAudits(vasts);
                boolean isRemoveLastAdvFromList = false;
                if (isVastVi(adv)) {
                    // Если нонврапер пустой, а у предыдущего васта нет финального urlmod,
                    // исключаем заказ и перезапрашиваем рекламу
                    L.dTag("ADV", "Non wrapper vast is empty: ", VastHelper.isEmpty(nonWrapper));
                    // && binds tighter than ||. The chain is processed when the innermost ad is
                    // not empty, or when a previous VAST exists and its urlmod is not non-final.
                    // Otherwise the order is excluded.
                    if (mPreviousVast != null && !isNotFinalExtensionUrl(mPreviousVast) || !VastHelper.isEmpty(nonWrapper)) {
                        // True when the chain was cut short. The list is then truncated after this
                        // entry, for example advIndex 1 keeps 2 entries, and the loop breaks
                        // below.
                        final boolean isExclusive = processVastChain(vasts, mRpcContext, mRpcAdvContext);
                        if (isExclusive) {
                            advList.advs = removeAllAfter(advIndex + 1, advList.advs);
                            isRemoveLastAdvFromList = true;
                        }
                    } else {
                        // Откатим изменения urlPart в rpc контекстах
                        mRpcContext.urlPart = rpcContextUrlParts;
                        mRpcAdvContext.urlPart = advUrlPart;
                        mExcludeOrders.append(adv.order_id, true);
                        L.dTag("ADV", "We will add ", adv.order_id, " to excludeOrders");
                        mPreviousVast = nonWrapper;
                        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR,
                                "non wrapper vast is empty",
                                adv.third_party_adv_xml_link, adv.order_id, adv.id, advId);
                        dontRemoveLast = false;
                        advIndex++;
                        continue;
                    }
                }

                // Builds the playable ad from the innermost VAST and the web entry. The result can
                // be null, which the check below handles.
                final Adv vastNonWrapper = Vast.createAdvFromVastAdv(nonWrapper, adv);
                L.dTag("ADV", "Adv from vast: ", vastNonWrapper);
                // An ad is suitable when it is non-null, a video ad has files, and an MRAID ad is
                // both wanted for this version and has a valid URL.
                final boolean isSuitableAdv = vastNonWrapper != null
                        && (vastNonWrapper.getType() != Adv.AdvType.VIDEO || !ArrayUtils.isEmpty(vastNonWrapper.files))
                        && (vastNonWrapper.getType() != Adv.AdvType.MRAID
                        || MraidUtils.needMraid(mVersionInfo) && NetworkUtils.isUrlValid(vastNonWrapper.mraidUrl));
                if (!isSuitableAdv) {
                    // The extra CONNECTED_MRAID_SKIP report is sent only when a remote playback
                    // device is connected.
                    if (RemoteDeviceController.INSTANCE.hasConnectedDevice()) {
                        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.CONNECTED_MRAID_SKIP,
                                adv.title, adv.third_party_adv_xml_link, adv.order_id,
                                adv.id, advId);
                    }
                    // Откатим изменения urlPart в rpc контекстах
                    if (dontRemoveLast) {
                        dontRemoveLast = false;
                        mRpcContext.urlPart = rpcContextUrlParts;
                        mRpcAdvContext.urlPart = advUrlPart;
                    }

                    if (vastNonWrapper == null) {
                        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR,
                                "current vast is empty or unsuitable, skipped",
                                adv.third_party_adv_xml_link, adv.order_id,
                                adv.id, advId);
                    }

                    L.dTag("ADV", "We will add ", adv.order_id, " to excludeOrders");
                    mExcludeOrders.append(adv.order_id, true);

                } else if (dontRemoveLast) {
                    // Adds the web entry's pixel audits to the VAST-built ad before it is
                    // accepted.
                    addAudits(vastNonWrapper, adv);
                    mGoodIds.append(adv.id, true);
                    mAdvs.add(vastNonWrapper);
                }

                // The for-each loop still iterates the original array after advList.advs is
                // reassigned, so this break is what stops later entries.
                if (isRemoveLastAdvFromList) {
                    break;
                }

                // Stores the first document of the chain, not the innermost one.
                mPreviousVast = vast;
            } else {
                // Non-VAST entries are rejected only when they are video without files. All others
                // are accepted while no rejection has happened yet.
                if (adv.getType() == Adv.AdvType.VIDEO && ArrayUtils.isEmpty(adv.files)) {
                    mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VIDEO_NOFILES,
                            "adv video has empty files, skipped",
                            adv.third_party_adv_xml_link, adv.order_id,
                            adv.id, null);

                    L.dTag("ADV", "We will add ", adv.order_id, " to excludeOrders");
                    mExcludeOrders.append(adv.order_id, true);

                    dontRemoveLast = false;
                } else if (dontRemoveLast) {
                    mGoodIds.append(adv.id, true);
                    mAdvs.add(adv);
                }
            }
            advIndex++;
        }

        if (!dontRemoveLast) {
            L.dTag("ADV", "We will reload advs");
        }

        return dontRemoveLast;
    }

    /**
     * Returns false for a null or empty list, or when any document has content. Otherwise it
     * collects every non-empty onVastEmpty track from all documents and sends them, and returns
     * true even if none were collected.
     */
    private static boolean sendOnVastEmptyAudits(List<Vast> vasts) {
        if (vasts == null || vasts.isEmpty()) return false;

        for (Vast vast : vasts) {
            if (!VastHelper.isEmpty(vast)) {
                return false;
            }
        }

        L.dTag("ADV", "We will be sending onVastEmpty extension");
        List<String> onVastEmptyAudits = new ArrayList<>();
        for (Vast vast : vasts) {
            if (vast.extensionTracks != null && vast.extensionTracks.onVastEmpty != null) {
                for (String audit : vast.extensionTracks.onVastEmpty) {
                    if (!AdvStatistics.isAuditEmpty(audit)) {
                        onVastEmptyAudits.add(audit);
                    }
                }
            }
        }

        if (!onVastEmptyAudits.isEmpty()) {
            Presenter.getInst().sendModelMessage(6129, onVastEmptyAudits.toArray(new String[onVastEmptyAudits.size()]));
        }

        return true;
    }

    /**
     * Combines each of the five pixel-audit arrays of the web entry into the matching array of the
     * VAST-built ad.
     */
    private static void addAudits(Adv vast, Adv advFromWeb) {
        vast.px_audit = ArrayUtils.concat(vast.px_audit, advFromWeb.px_audit);
        vast.px_audit_25 = ArrayUtils.concat(vast.px_audit_25, advFromWeb.px_audit_25);
        vast.px_audit_50 = ArrayUtils.concat(vast.px_audit_50, advFromWeb.px_audit_50);
        vast.px_audit_75 = ArrayUtils.concat(vast.px_audit_75, advFromWeb.px_audit_75);
        vast.px_audit_100 = ArrayUtils.concat(vast.px_audit_100, advFromWeb.px_audit_100);
    }

    private AdvList loadAndCheckAdvs() throws JSONException, JSONRPCException, TimeoutException {
        final long startTime = System.currentTimeMillis();
        // At least one attempt is made: number_of_attempts 0 still gives 1.
        final int attempts = Math.max(mAdvTimeoutParams.number_of_attempts, 1);
        for (int i = 0; i < attempts; i++) {
            if (loadAdvs()) break;
            // Checked only after a failed attempt. If 3000 ms have passed and adv_wait_time is
            // 3000, a TimeoutException is thrown instead of retrying.
            if (System.currentTimeMillis() - startTime >= mAdvTimeoutParams.adv_wait_time) {
                throw new TimeoutException();
            }
            // SparseBooleanArray keys are read in ascending order. The boolean values are ignored.
            final int[] goodIdsArray = new int[mGoodIds.size()];
            for (int index = 0; index < goodIdsArray.length; index++) {
                goodIdsArray[index] = mGoodIds.keyAt(index);
            }
            final int[] excludeOrdersArray = new int[mExcludeOrders.size()];
            for (int index = 0; index < excludeOrdersArray.length; index++) {
                excludeOrdersArray[index] = mExcludeOrders.keyAt(index);
            }
            // Both contexts get the same array instance.
            mRpcContext.serialVideoIds = goodIdsArray;
            mRpcAdvContext.serialVideoIds = goodIdsArray;
            mRpcAdvContext.excludeOrders = excludeOrdersArray;
        }
        // If every attempt fails without a timeout, this still returns the ads collected so far.
        return new AdvList(mBlockType, mAdvs.toArray(new Adv[mAdvs.size()]));
    }

    /**
     * Gives each loaded ad its own RpcAdvContext built from the main context and the ad's id.
     * Every ad shares the exclusion array from the last attempt.
     */
    public AdvList loadAdvSync() throws Exception {
        final AdvList result = loadAndCheckAdvs();
        for (int i = 0; i < result.advs.length; i++) {
            result.advs[i].rpcAdvContext = mRpcAdvContextFactory.create(mRpcContext, result.advs[i].id);
            result.advs[i].rpcAdvContext.excludeOrders = mRpcAdvContext.excludeOrders;
        }

        L.dTag("ADV", "We have loaded ", result.advs.length, " advs");
        return result;
    }

    /**
     * Appends url mods to the vast request url. If the result has no '?', the first '&amp;' becomes '?'.
     *
     * @param vastRequestUrl      original vast request url
     * @param contextUrlPart      url part which was set in context
     * @param contextAdvUrlPart   url part which was set in {@link RpcAdvContext}
     * @return prepared vast request url
     */
    public static String prepareVastUrl(String vastRequestUrl, String contextUrlPart, String contextAdvUrlPart) {
        // Example: "vast.xml" with "&a=12" and a null block part gives "vast.xml&a=12". That has
        // no '?', so the result becomes "vast.xml?a=12". A URL that already has '?' only gets the
        // parts appended.
        StringBuilder vastUrlModBuilder = new StringBuilder();
        vastUrlModBuilder.append(vastRequestUrl);
        L.d("Url: ", vastRequestUrl, " Context UrlMod: ", contextUrlPart, " BlockUrlMod: ", contextAdvUrlPart);
        if (!TextUtils.isEmpty(contextUrlPart)) {
            vastUrlModBuilder.append(contextUrlPart);
        }
        if (!TextUtils.isEmpty(contextAdvUrlPart)) {
            vastUrlModBuilder.append(contextAdvUrlPart);
        }

        String vastUrlMod = vastUrlModBuilder.toString();
        if (!vastUrlMod.contains("?")) {
            vastUrlMod = vastUrlMod.replaceFirst("&", "?");
        }

        L.d(vastUrlMod);

        return vastUrlMod;
    }

    private static boolean isVastOrVastvi(Adv adv) {
        return isVast(adv) || isVastVi(adv);
    }

    private static boolean isVast(Adv adv) {
        return "vast".equalsIgnoreCase(adv.content_type);
    }

    private static boolean isVastVi(Adv adv) {
        return "vast_vi".equalsIgnoreCase(adv.content_type);
    }

    /**
     * Compares prepareVastUrl output with a fixed expected string and throws RuntimeException on
     * mismatch.
     */
    public static void test() {
        String actualVastRequestUrl;
        String extectedVastRequestUrl = "vast.xml?a=12&cb=123";
        actualVastRequestUrl = prepareVastUrl("vast.xml?cb=123", "&a=12", null);
        if (!extectedVastRequestUrl.equals(actualVastRequestUrl)) {
            throw new RuntimeException("Wrong method");
        }
    }

    /**
     * Keeps the first count entries. count must not exceed the array length, or System.arraycopy
     * throws ArrayIndexOutOfBoundsException. At its call site count is advIndex + 1.
     */
    private static Adv[] removeAllAfter(int count, Adv[] advs) {
        if (advs == null) return null;
        final Adv[] newAds = new Adv[count];
        System.arraycopy(advs, 0, newAds, 0, count);
        return newAds;
    }

    /**
     * Removes from position index until the list has index elements. An index at or past the size
     * changes nothing.
     */
    private static void removeAllAfter(int index, List<?> list) {
        while (index < list.size()) {
            list.remove(index);
        }
    }

    private static boolean isNotFinalExtensionUrl(Vast vast) {
        // True only when an extUrl exists and its isFinal is empty or "false". A missing extUrl,
        // or any other value such as "true", gives false.
        return vast != null && vast.extUrl != null && (TextUtils.isEmpty(vast.extUrl.isFinal) || "false".equals(vast.extUrl.isFinal));
    }

    /**
     * Walks the chain, applying each urlmod to the contexts. It returns true when the chain is
     * cut, and the list is then trimmed in place.
     */
    private static boolean processVastChain(List<Vast> vasts, RpcContext context, RpcAdvContext advContext) {
        if (vasts == null || vasts.isEmpty()) {
            return false;
        }

        int index = 0;
        Vast previous = null;
        for (Vast vast : vasts) {
            // Обрываем цепочку, если текущий васт пустой, а у предыдущего urlmod не финальный
            if (previous != null && VastHelper.isEmpty(vast) && isNotFinalExtensionUrl(previous)) {
                L.dTag("Urlmod", "Current vast is empty. Previous in chain has non final urlmod");
                removeAllAfter(index, vasts);
                return true;
            }
            if (vast == null) {
                continue;
            }
            if (vast.extUrl != null) {
                // The urlmod is applied before the finality check, so a final document's urlmod
                // still takes effect.
                processExtensionUrl(vast.extUrl, context, advContext);
                if ("true".equals(vast.extUrl.isFinal)) {
                    L.dTag("Urlmod", "Vast urlmod is final. Remove all vasts after index ", index);
                    removeAllAfter(index + 1, vasts);
                    return true;
                }
            } else if (vast.vastAdv.exclusive) {
                removeAllAfter(index + 1, vasts);
                return true;
            }
            index++;
            previous = vast;
        }

        L.dTag("Urlmod", "Processing vast chain return false");
        return false;
    }

    /**
     * Scope 0 targets the RpcContext and any other scope the RpcAdvContext. Method 0 replaces
     * urlPart and any other method appends, for example "&a=1" plus "&b=2" gives "&a=1&b=2".
     */
    private static void processExtensionUrl(Vast.ExtensionUrl extensionUrl, RpcContext context, RpcAdvContext advContext) {
        L.ee("Extension url. Url part: ", extensionUrl.urlPart, " Scope: ", extensionUrl.scope, " Method: ", extensionUrl.method);
        if (extensionUrl.scope == 0) {
            if (extensionUrl.method == 0) {
                context.urlPart = extensionUrl.urlPart;
            } else {
                context.urlPart += extensionUrl.urlPart;
            }
        } else {
            if (extensionUrl.method == 0) {
                advContext.urlPart = extensionUrl.urlPart;
            } else {
                advContext.urlPart += extensionUrl.urlPart;
            }
        }
    }
}
