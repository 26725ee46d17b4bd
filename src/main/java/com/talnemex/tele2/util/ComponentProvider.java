package com.talnemex.tele2.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.MenuRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.repository.UserRepository;

/**
 * Used for provide repositories
 */
public class ComponentProvider {

    /**
     * Method for create repository using context with custom data
     * @param context current context
     * @return ContentRepository
     */
    public static ContentRepository createContextIdComponent(@NonNull Context context, int customData) {
        // Every method here builds a new RepositoryFactory on each call; customData is passed to
        // createIviRepository unchanged.
        com.google.common.base.Preconditions.checkNotNull(context, "Context");
        return new RepositoryFactory().createIviRepository(context, customData);
    }

    /**
     * Method for create context component using context
     * @param context current context
     * @return MenuRepository
     */
    public static MenuRepository createContextComponent(@NonNull Context context) {

        com.google.common.base.Preconditions.checkNotNull(context, "context");
        // Unlike the two methods taking customData, this one and createAppComponent pass only the
        // context.
        return new RepositoryFactory().createBradburyRepository(context);
    }

    /**
     * Method for create context component using context with custom data
     * @param context current context
     * @return ServiceRepository
     */
    public static ServiceRepository createContextIdHolder(@NonNull Context context, int customData) {
        com.google.common.base.Preconditions.checkNotNull(context, "context");
        // customData is passed to createSessionRepository unchanged.
        return new RepositoryFactory().createSessionRepository(context, customData);
    }

    /**
     * Method for create app component using context
     * @param context current context
     * @return UserRepository
     */
    public static UserRepository createAppComponent(@NonNull Context context) {
        com.google.common.base.Preconditions.checkNotNull(context, "Context");
        return new RepositoryFactory().createCacheRepository(context);
    }

}
