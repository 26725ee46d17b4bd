/*
 * Builds RpcContext values for API calls and RpcAdvContext values for advertising calls. The
 * int-watchid overload reads the current user from UserController and passes it to the User
 * overload. That overload turns a missing user into id 0 and a null session before calling the
 * field-filling overload. The advertising overload copies an existing context and adds id lists
 * from an IAdvDatabase.
 */
package ru.valvonex.framework.model;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class RpcContextFactory {
    public static RpcContext create(int appVersion, int castAppVersion, int castSubsiteId, int uid, String session, int watchid) {
        final RpcContext rpcContext = new RpcContext();

        rpcContext.device = BaseUtils.getDeviceModel();
        rpcContext.baseAppVersion = appVersion;
        rpcContext.castAppVersion = castAppVersion;
        rpcContext.castSubsiteId = castSubsiteId;
        // uid always comes from BaseUtils, not from the uid argument; that argument goes to
        // iviuid, where 0 means no user: 0 gives null, 42 gives "42".
        rpcContext.uid = BaseUtils.getUid();
        rpcContext.iviuid = uid == 0 ? null : String.valueOf(uid);
        rpcContext.session = session;
        rpcContext.contentid = watchid;

        return rpcContext;
    }
    
    public static RpcContext create(int appVersion, int castAppVersion, int castSubsiteId, User user, int watchid) {
        return create(appVersion,
                castAppVersion,
                castSubsiteId,
                user != null ? user.id : 0,
                user != null ? user.getSession() : null,
                watchid);
    }

    public static RpcContext create(int appVersion, int castAppVersion, int castSubsiteId, int watchid) {
        final User user = UserController.getInstance().getCurrentUser();
        return create(appVersion, castAppVersion, castSubsiteId, user, watchid);
    }

    public static RpcAdvContext create(RpcContext rpcContext,
                                       int advVideoId,
                                       IAdvDatabase advDatabase) {
        // Null arguments fail fast with a junit AssertionFailedError instead of a
        // NullPointerException later.
        Assert.assertNotNull("rpcContext == null : 40281A81542A640701542A6407170000", rpcContext);
        Assert.assertNotNull("advDatabase == null : 40281A81542A640701542A65F3060001", advDatabase);

        final RpcAdvContext context = new RpcAdvContext();
        context.device = rpcContext.device;
        context.baseAppVersion = rpcContext.baseAppVersion;
        context.castAppVersion = rpcContext.castAppVersion;
        context.actualAppVersion = rpcContext.actualAppVersion;
        context.castSubsiteId = rpcContext.castSubsiteId;
        context.actualSubsiteId = rpcContext.actualSubsiteId;
        context.uid = rpcContext.uid;
        context.session = rpcContext.session;
        context.watchid = rpcContext.watchid;
        context.advVideoId = advVideoId;

        // The id lists are looked up by the source context's watchid; exceptions from getIds
        // propagate to the caller.
        context.campaignIds = advDatabase.getIds(rpcContext.watchid, "campaign_id");
        context.orderIds = advDatabase.getIds(rpcContext.watchid, "order_id");
        context.videoIds = advDatabase.getIds(rpcContext.watchid, "id");

        // Failures in the previous-value lookups are swallowed, so the context is still returned,
        // with only the prev fields set before the failure.
        try {
            context.prevSites = advDatabase.getPrevious("site");
            context.prevCampaigns = advDatabase.getPrevious("campaign_id");
            context.prevOrders = advDatabase.getPrevious("order_id");
            context.prevVideos = advDatabase.getPrevious("id");
        } catch (Exception e) {
            L.e(e);
        }
        return context;
    }
}
