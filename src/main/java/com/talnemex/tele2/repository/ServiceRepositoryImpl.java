/*
 * Repository that serves services, indents and service contents by combining a remote provider, an
 * Ivi remote source and a local AppDataSource. Reads prefer local data while it is fresh;
 * freshness comes from timestamps kept in AppPreferences, compared against lifetimes in minutes
 * read from integer resources. A cache is reported stale only when the network is available, so
 * offline callers keep getting cached data. Remote results are written back to the local store or
 * the LocalServiceCache singleton, and the matching timestamp is updated. Lookup methods filter
 * service contents by app version and paid types, then resolve the matching service ids into
 * indents or service items.
 */
package com.talnemex.tele2.repository;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.AppDataSource;
import com.talnemex.tele2.models.LocalServiceCache;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.IndentError;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.bradbury.IviContent;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.network.BradburyDataProvider;
import com.talnemex.tele2.network.IviDataSourceBase;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds no mutable state of its own; shared state lives in localDataSource, the LocalServiceCache
 * singleton and the AppPreferences timestamps, so separate instances see each other's writes.
 */
public class ServiceRepositoryImpl implements ServiceRepository {

    private final static String logTag = BradburyLogger.makeLogTag(ServiceRepositoryImpl.class);

    private final BradburyDataProvider remoteDataSource;
    private final AppDataSource localDataSource;
    /**
     * Besides billing info and indent params, this source supplies the Context that every
     * timestamp, resource and network check depends on.
     */
    private final IviDataSourceBase iviRemoteDataSource;

    public ServiceRepositoryImpl(@NonNull BradburyDataProvider remoteDataSource, @NonNull IviDataSourceBase iviRemoteDataSource, @NonNull AppDataSource localDataSource) {
        // Preconditions.checkNotNull throws NullPointerException with the given message here,
        // failing construction instead of failing at first use.
        this.remoteDataSource = Preconditions.checkNotNull(remoteDataSource, "remoteDataSource");
        this.localDataSource = Preconditions.checkNotNull(localDataSource, "localDataSource");
        this.iviRemoteDataSource = Preconditions.checkNotNull(iviRemoteDataSource, "IviRemoteDataSource");
    }

    @Override
    public List<ServiceItem> getServices() {
        // Returns whatever is stored, with no freshness check and no remote refresh.
        return localDataSource.getServices();
    }

    /*
    *   Takes indents from the cache unless filtered or stale,
    *   otherwise requests them from the remote source
     */
    private List<Indent> loadIndents(boolean filterSubscription) {
        // The cache read is gated on the subscription timestamp; when it is skipped or yields
        // nothing, getFreeIndents refreshes the subscription list and its timestamp whatever
        // filterSubscription was.
        List<Indent> iIndentsCache = null;
        if (!filterSubscription && !isIndentsCacheDirty(true)) {
            iIndentsCache = localDataSource.getIndents(true);
        }
        // An empty cached list is handled like a stale cache and leads to a remote load.
        if (CollectionUtils.isEmpty(iIndentsCache)) {
            return getFreeIndents();
        } else {
            return iIndentsCache;
        }
    }

    @Override
    public ResponseArrayApp<Indent> getIndents(boolean filterSubscription) {
        List<Indent> iIndentsCache = null;
        // Freshness and the cached list both use the subscription key (true), whichever
        // filterSubscription is passed.
        if (!isIndentsCacheDirty(true)) {
            iIndentsCache = localDataSource.getIndents(true);
        }

        if (CollectionUtils.isEmpty(iIndentsCache)) {
            // A null or unsuccessful response is returned unchanged, with nothing saved and no
            // timestamp touched, so the next call tries the remote source again.
            ResponseArrayApp<Indent> result = remoteDataSource.requestIndents(filterSubscription);
            if (result != null && result.isSuccessful()) {
                localDataSource.saveIndents(result.getResult(), filterSubscription);
                Context context = iviRemoteDataSource.getContext();
                // The save and the timestamp follow filterSubscription: for false, the indents are
                // saved with flag false and setLastNonSubscriptionIndentsUpdate is stamped.
                if (filterSubscription) {
                    AppPreferences.setLastSubscriptionIndentsUpdate(context, System.currentTimeMillis());
                } else {
                    AppPreferences.setLastNonSubscriptionIndentsUpdate(context, System.currentTimeMillis());
                }
            }
            return result;
        } else {
            // A cache hit is wrapped in a new response that carries only the result list.
            ResponseArrayApp<Indent> result = new ResponseArrayApp<>();
            result.setResult(iIndentsCache);
            return result;
        }
    }

    @Override
    public ResponseArrayApp<ServiceContent> getServiceContents() {
        // A stale cache yields a new empty map, so staleness and a truly empty cache both lead to
        // the remote request below.
        Map<Integer, ServiceContent> serviceContentMap = getServiceContentMap2();
        final ResponseArrayApp<ServiceContent> result;
        if (serviceContentMap.isEmpty()) {
            result = remoteDataSource.requestServiceContentsResponse();
            if (result != null && result.isSuccessful()) {
                // Only successful responses are cached; cacheServiceContents also stamps the
                // service-content update time.
                cacheServiceContents(result.getResult());
            }
        } else {
            result = new ResponseArrayApp<>();
            // The list follows the map's iteration order and is a copy, so callers cannot change
            // the cached map through it.
            result.setResult(valuesToList(serviceContentMap));
        }

        return result;
    }

    @Override
    public List<ServiceItem> getActiveServices() {
        // Always goes to the remote source; the result is passed to saveServices even when null,
        // but the timestamp is stamped only for a non-null list.
        List<ServiceItem> result = remoteDataSource.getServices();
        localDataSource.saveServices(result);
        if (result != null) {
            AppPreferences.setLastServicesUpdate(iviRemoteDataSource.getContext(), System.currentTimeMillis());
        }
        return result;
    }

    @Override
    public List<Indent> getFreeIndents() {
        // Always requests the subscription list (true) remotely; it is saved even when null, while
        // the timestamp is set only for a non-null result.
        List<Indent> result = remoteDataSource.requestIndentList(true);
        localDataSource.saveIndents(result, true);
        if (result != null) {
            AppPreferences.setLastSubscriptionIndentsUpdate(iviRemoteDataSource.getContext(), System.currentTimeMillis());
        }
        return result;
    }

    @Override
    public ServiceItem getService(int serviceId) {
        // The loop runs at most twice: pass one has requestCount 0, so 0 < 1 holds, the counter
        // becomes 1 and both caches are refreshed; pass two sees 1 < 1 fail and breaks, returning
        // null.
        int requestCount = 0;
        do {
            // Checking indent...
            Indent indent = localDataSource.getIndent(serviceId);
            // A locally stored indent takes precedence over a stored service and is converted into
            // a ServiceItem.
            if (indent != null) {
                return new ServiceItem(indent);
            }

            // Checking stored service...
            ServiceItem service = localDataSource.getService(serviceId);
            if (service != null) {
                return service;
            }

            if (requestCount++ < 1) {
                //Refreshing cache data sources
                getActiveServices();
                getFreeIndents();
            } else {
                break;
            }
        } while (true);
        return null;
    }

    @Override
    public ResponseApp<ServiceItem> deactivateService(final int serviceId) {
        // A null response from the remote source gives a null result; any other response has its
        // indent saved locally whether or not it succeeded.
        ResponseApp<Indent> response = remoteDataSource.requestDeactivateService(serviceId);
        ResponseApp<ServiceItem> result = null;
        if (response != null) {
            result = new ResponseApp<>();
            localDataSource.saveIndent(response.getResult());
            if (response.isSuccessful()) {
                result.setResult(new ServiceItem(response.getResult()));
            } else {
                result.setError(response.getError());
                result.setException(response.getException());
            }
        }
        return result;
    }

    @Override
    public ResponseApp<ServiceItem> activateService(ServiceItem serviceItem) {
        ResponseApp<Indent> response = remoteDataSource.requestActivateService(serviceItem);
        ResponseApp<ServiceItem> result = null;
        if (response != null) {
            // Offline mode is cleared as soon as the remote source returns any response,
            // successful or not.
            localDataSource.setOfflineMode(false);
            result = new ResponseApp<>();
            if (response.isSuccessful()) {
                result.setResult(new ServiceItem(response.getResult()));
            } else {
                result.setError(response.getError());
                result.setException(response.getException());
            }
        }
        return result;
    }

    /**
     * Looks up an indent by service id: locally only when not restricted to the current
     * subscription and the subscription cache is fresh, otherwise by a linear scan of the list
     * from loadIndents; returns null when nothing matches.
     */
    private Indent findIndent(int serviceId, boolean inActualSubscription) {
        Indent indent = null;
        if (!inActualSubscription && !isIndentsCacheDirty(true)) {
            indent = localDataSource.getIndent(serviceId);
        }

        if (indent == null) {
            List<Indent> indents = loadIndents(inActualSubscription);
            if (!CollectionUtils.isEmpty(indents)) {
                for (Indent item : indents) {
                    if (item.getServiceId() == serviceId) {
                        return item;
                    }
                }
            }
        }
        return indent;
    }

    @Override
    public Indent getCachedIndent(int serviceId) {
        // Always queries the remote source; the local store is updated only when an indent comes
        // back.
        Indent ind = remoteDataSource.requestIndent(serviceId);
        if (ind != null) {
            localDataSource.saveIndent(ind);
        }
        return ind;
    }

    @Override
    public List<Indent> getPendingIndents() {
        List<Indent> result = null;
        // Uses the non-subscription timestamp and the non-subscription list (false), unlike the
        // subscription-based methods above.
        if (!isIndentsCacheDirty(false)) {
            result = localDataSource.getIndents(false);
        }

        if (CollectionUtils.isEmpty(result)) {
            // The remote list is saved even when null; its timestamp is stamped only for a
            // non-null list.
            result = remoteDataSource.requestIndentList(false);
            localDataSource.saveIndents(result, false);
            if (result != null) {
                AppPreferences.setLastNonSubscriptionIndentsUpdate(iviRemoteDataSource.getContext(), System.currentTimeMillis());
            }
        }
        return result;
    }

    @Override
    public ServiceContent getServiceContent(int serviceId) {
        // When the cache is stale the map is empty, get returns null, and the full list is
        // fetched, cached and scanned; null is returned if no item has this service id.
        ServiceContent result = getServiceContentMap2().get(serviceId);
        if (result == null) {
            List<ServiceContent> serviceContents = remoteDataSource.requestServiceContents();
            cacheServiceContents(serviceContents);
            if (serviceContents != null) {
                for (ServiceContent item : serviceContents) {
                    if (item.getServiceId() == serviceId) {
                        result = item;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public ResponseApp<Indent> cancelIndent(final int indentId) {
        // Whatever response arrives is returned to the caller; only the local copy of the indent
        // is updated here.
        ResponseApp<Indent> result = remoteDataSource.requestCancelIndent(indentId);
        if (result != null) {
            if (result.getResult() != null) {
                localDataSource.saveIndent(result.getResult());
            } else if (result.getError() != null && result.getError().getError() instanceof IndentError) {
                IndentError err = (IndentError) result.getError().getError();
                if (err.getError() != null) {
                    localDataSource.saveIndent(err.getError());
                }
            }
        }
        return result;
    }

    @Override
    public ResponseApp<Indent> payForService(PaymentParameterIvi param) {
        // param is dereferenced directly, so it must not be null; the returned indent is saved
        // whenever present, regardless of the success flag.
        ResponseApp<Indent> result = remoteDataSource.requestBuyIviContent2(param.getAppVersion(),
                param.getUserPrice(), param.getQuality(), param.getIviContentId(), param.getType());
        if (result != null && result.getResult() != null) {
            localDataSource.saveIndent(result.getResult());
        }
        return result;
    }

    @Override
    public Indent getIndent(int serviceId) {
        Indent indent = null;
        // Locally the id is matched through getIndentByCode; the fallback below compares it with
        // getIviContentId of each pending indent.
        if (!isIndentsCacheDirty(false)) {
            indent = localDataSource.getIndentByCode(serviceId);
        }

        if (indent == null) {
            // getPendingIndents may itself answer from the non-subscription cache or refresh it
            // remotely.
            List<Indent> indents = getPendingIndents();
            if (indents != null) {
                for (Indent item : indents) {
                    if (item.getIviContentId() == serviceId) {
                        return item;
                    }
                }
            }
        }
        return indent;
    }

    @Override
    public Indent getIndentWithParams(final int appVersion, String[] paidTypesInput) {
        // With filterSubscription false, findIndent may answer from the local indent cache.
        return getSubscriptionIndent(appVersion, paidTypesInput, false);
    }

    @Override
    public Indent getSubscriptionIndent(final int appVersion, String[] paidTypesInput, boolean filterSubscription) {
        // A null paid-types array becomes empty, so paidTypePredicate matches nothing, no service
        // id is collected and the method returns null.
        final String[] paidTypes = (paidTypesInput != null) ? paidTypesInput : new String[0];
        BradburyLogger.logDebug(logTag, "0) getIndentByPaidTypes() called with: " +
                "appVersion = [" + appVersion + "], " +
                "paidTypesInput = [" + Arrays.toString(paidTypesInput) + "]");

        Map<Integer, ServiceContent> serviceContentMap = getServiceContentMap2();

        List<ServiceContent> serviceContents = new ArrayList<>();
        // Same stale-or-empty handling as getServiceContents, but a failed response adds nothing
        // and the method returns null.
        if (serviceContentMap.isEmpty()) {
            List<ServiceContent> response = remoteDataSource.requestServiceContents();
            cacheServiceContents(response);
            if (response != null) {
                serviceContents.addAll(response);
            }
        } else {
            serviceContents.addAll(serviceContentMap.values());
        }
        BradburyLogger.logDebug(logTag, " 1) serviceContents:" + serviceContents.isEmpty());

        List<Integer> serviceIds = new ArrayList<>();

        if (!serviceContents.isEmpty()) {
            // Matches the requested app version by numeric equality, skipping null entries.
            Predicate<Integer> appVersionPredicate = new Predicate<Integer>() {
                @Override
                public boolean apply(Integer t) {
                    return t != null && com.google.common.primitives.Ints.compare(appVersion, t) == 0;
                }
            };
            // Matches a string equal to any requested paid type; null entries never match.
            Predicate<String> paidTypePredicate = new Predicate<String>() {
                @Override
                public boolean apply(String t) {
                    if (t != null) {
                        for (String paidType : paidTypes) {
                            if (paidType.equals(t)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };
            for (ServiceContent content : serviceContents) {
                IviContent ivi = content.getIviContent();
                if (ivi != null) {
                    // Both lists are dereferenced without a null check, so any content with an
                    // IviContent must provide non-null appVersions and paidTypes.
                    List<Integer> appVersions = ivi.getAppVersions();
                    List<String> paidTypesList = ivi.getPaidTypes();

                    Integer resultItem = Iterators.tryFind(appVersions.iterator(), appVersionPredicate).orNull();
                    String resultType = Iterators.tryFind(paidTypesList.iterator(), paidTypePredicate).orNull();

                    // A service qualifies only when both match: for appVersion 3 and paid types
                    // [A], a content with versions [2, 3] and types [B, A] is added, one with
                    // versions [2] is not.
                    if (resultItem != null && resultType != null) {
                        serviceIds.add(content.getServiceId());
                    }
                }
            }

            BradburyLogger.logDebug(logTag, " 2) serviceIds:" + serviceIds.isEmpty());

            if (!serviceIds.isEmpty()) {
                // The first service id, in content iteration order, that resolves to an indent
                // wins; each findIndent call may trigger a remote load.
                for (Integer serviceId : serviceIds) {
                    Indent indent = findIndent(serviceId, filterSubscription);
                    BradburyLogger.logDebug(logTag, " 3) final indent :" + ((indent == null) ? "null" : indent.toString()));
                    if (indent != null) {
                        return indent;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<Indent> getIndentList() {
        return localDataSource.getIndents(true);
    }

    @Override
    public List<ServiceItem> getServicesForChannel(String tvId) {
        // A null tvId becomes an empty string, which then matches only contents whose id list
        // contains an empty string.
        tvId = com.google.common.base.Strings.nullToEmpty(tvId);
        List<ServiceItem> result = null;
        // After a possible refresh, the singleton map is read directly, so its entries are used
        // even if the timestamp is still stale.
        if (getServiceContentMap2().isEmpty()) {
            cacheServiceContents(remoteDataSource.requestServiceContents());
        }

        Map<Integer, ServiceContent> serviceContentMap = LocalServiceCache.getInstance().getServiceContentMap();
        if (!serviceContentMap.isEmpty()) {
            Collection<ServiceContent> values = serviceContentMap.values();
            List<ServiceContent> fitlered = new ArrayList<>(values.size());
            for (ServiceContent item : values) {
                List<String> ids = item.getTvIds();
                if (!CollectionUtils.isEmpty(ids)) {
                    if (ids.contains(tvId)) {
                        fitlered.add(item);
                    }
                }
            }
            List<ServiceItem> services = new ArrayList<>();
            if (!CollectionUtils.isEmpty(fitlered)) {
                for (ServiceContent item : fitlered) {
                    // Each getService call may refresh services and free indents remotely before
                    // giving up on an id.
                    ServiceItem service = getService(item.getServiceId());
                    if (service != null) {
                        services.add(service);
                    }
                }
            }
            // No match at all yields null rather than an empty list.
            if (!CollectionUtils.isEmpty(services)) {
                result = services;
            }
        }
        return result;
    }

    @Override
    public List<ServiceItem> getServicesForIndent(final int appVersion) {
        Map<Integer, ServiceContent> serviceContentMap = getServiceContentMap2();
        List<ServiceItem> result = null;
        // After caching, the map is reread from the singleton because the earlier value is an
        // unrelated empty map.
        if (serviceContentMap.isEmpty()) {
            cacheServiceContents(remoteDataSource.requestServiceContents());
            serviceContentMap = LocalServiceCache.getInstance().getServiceContentMap();
        }

        Set<Map.Entry<Integer, ServiceContent>> services = serviceContentMap.entrySet();
        if (!services.isEmpty()) {
            Predicate<Integer> appVersionPredicate = new Predicate<Integer>() {
                @Override
                public boolean apply(Integer t) {
                    return t != null && com.google.common.primitives.Ints.compare(appVersion, t) == 0;
                }
            };
            List<Integer> serviceIds = new ArrayList<>();
            for (Map.Entry<Integer, ServiceContent> service : services) {
                ServiceContent serviceContent = service.getValue();
                IviContent ivi = serviceContent.getIviContent();

                if (ivi != null) {
                    List<Integer> appVersionList = ivi.getAppVersions();
                    // appVersionList is dereferenced directly, so a content with an IviContent
                    // must supply a non-null version list.
                    Integer resultItem = Iterators.tryFind(appVersionList.iterator(), appVersionPredicate).orNull();
                    if (resultItem != null) {
                        serviceIds.add(serviceContent.getServiceId());
                    }
                }
            }

            // An empty list is returned when ids matched but none resolved to a service; null when
            // no id matched.
            if (!serviceIds.isEmpty()) {
                List<ServiceItem> serviceItems = new ArrayList<>();
                for (Integer serviceId : serviceIds) {
                    ServiceItem item = getService(serviceId);
                    if (item != null) {
                        serviceItems.add(item);
                    }
                }
                result = serviceItems;
            }
        }
        return result;
    }

    @Override
    public BillingInfoIvi getBillingInfo(int quality) {
        // Passed straight through with no caching.
        return iviRemoteDataSource.getBillingInfo(quality);
    }


    @Override
    public String[] getIndentParams(int quality, int indentType) {
        // indentType 1 maps to the true flag for the local lookup; any other value, such as 2,
        // maps to false.
        List<String> listResult = localDataSource.getServiceNames(quality, indentType == 1);
        if (CollectionUtils.isEmpty(listResult)) {
            listResult = iviRemoteDataSource.getIndentParams(quality, indentType);
        }
        // Null is returned when neither the local nor the remote source yields any name.
        return !CollectionUtils.isEmpty(listResult) ? listResult.toArray(new String[listResult.size()]) : null;
    }


    private <K, T> List<T> valuesToList(Map<K, T> data) {
        return new ArrayList<T>(data.values());
    }

    /**
     * A null list is ignored with no timestamp; a non-null list, even an empty one, is added to
     * the singleton and stamps the update time.
     */
    private void cacheServiceContents(List<ServiceContent> data) {
        if (data != null) {
            LocalServiceCache.getInstance().addServiceContent(data);
            AppPreferences.setLastServiceContentUpdate(iviRemoteDataSource.getContext(), System.currentTimeMillis());
        }
    }

    private Map<Integer, ServiceContent> getServiceContentMap2() {
        // A stale cache yields a new empty map, which callers treat as a cache miss.
        return !isServiceContentCacheDirty() ?
                LocalServiceCache.getInstance().getServiceContentMap() : new HashMap<Integer, ServiceContent>();
    }

    /**
     * Reports whether the chosen indent cache has outlived its lifetime; a false result keeps
     * callers on cached data.
     */
    private boolean isIndentsCacheDirty(boolean subscription) {
        Context context = iviRemoteDataSource.getContext();
        long lastSuccessful = (subscription) ? AppPreferences.getLastSubscriptionIndentsUpdate(context) : AppPreferences.getLastNonSubscriptionIndentsUpdate(context);
        long currentTime = System.currentTimeMillis();
        long diffInMillis = currentTime - lastSuccessful;
        int lifeCache = context.getResources().getInteger(R.integer.life_cache_indents_minutes);
        // toMinutes truncates: with a hypothetical 30-minute lifetime, 29 minutes 59 seconds
        // counts as 29 and stays fresh, while 45 minutes is stale.
        boolean dirty = TimeUnit.MILLISECONDS.toMinutes(diffInMillis) >= lifeCache;
        BradburyLogger.logDebug(logTag, "  >- isDirtyIndentsCache -<  lastSuccessful: " + lastSuccessful + " currentTime: " + currentTime + " diffInMinute: " + TimeUnit.MILLISECONDS.toMinutes(diffInMillis) + " subs: " + subscription + " lifeCache: " + lifeCache + " dirty: " + dirty);
        // Without network the cache is never reported stale, so readers keep the cached data
        // instead of failing remotely.
        return dirty && NetworkUtils2.isNetworkAvailable(context);
    }

    /**
     * Same rule as isIndentsCacheDirty, but using the service-content timestamp and its own
     * lifetime resource.
     */
    private boolean isServiceContentCacheDirty() {
        Context context = iviRemoteDataSource.getContext();
        long lastSuccessful = AppPreferences.getLastServiceContentUpdate(context);
        long currentTime = System.currentTimeMillis();
        long diffInMillis = currentTime - lastSuccessful;
        int lifeCache = context.getResources().getInteger(R.integer.life_cache_services_content_minutes);
        boolean dirty = TimeUnit.MILLISECONDS.toMinutes(diffInMillis) >= lifeCache;
        BradburyLogger.logDebug(logTag, "  >- isDirtyServiceContentCache -<  lastSuccessful: " + lastSuccessful + " currentTime: " + currentTime + " diffInMinute: " + TimeUnit.MILLISECONDS.toMinutes(diffInMillis) + " lifeCache:" + lifeCache + " dirty: " + dirty);
        return dirty && NetworkUtils2.isNetworkAvailable(context);
    }
}
