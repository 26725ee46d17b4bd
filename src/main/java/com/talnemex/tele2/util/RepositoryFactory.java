/*
 * Builds repository objects by wiring new network clients from ServiceFactory to the shared
 * LocalMediaDataSource instance. Every method creates new client objects on each call, so a caller
 * that wants to reuse a repository has to keep the returned object.
 */
package com.talnemex.tele2.util;

import android.content.Context;

import com.talnemex.tele2.db.LocalMediaDataSource;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.MediaRepository;
import com.talnemex.tele2.repository.MenuRepositoryImpl;
import com.talnemex.tele2.repository.MenuRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.repository.ServiceRepositoryImpl;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.repository.UserRepositoryImpl;

public class RepositoryFactory extends UtilBase{

    /**
     * serviceId only reaches createIviService; the Bradbury client and the local data source do
     * not depend on it.
     */
    public ContentRepository createIviRepository(Context context, int serviceId) {
        return new MediaRepository(ServiceFactory.createIviService(context, serviceId), ServiceFactory.createBradburyService(context), LocalMediaDataSource.getInstance(context));
    }

    public MenuRepository createBradburyRepository(Context context) {
        return new MenuRepositoryImpl(ServiceFactory.createBradburyService(context));
    }

    /**
     * Takes the same three dependencies as createIviRepository, but ServiceRepositoryImpl receives
     * the Bradbury client first and the ivi client second.
     */
    public ServiceRepository createSessionRepository(Context context, int serviceId) {
        return new ServiceRepositoryImpl(ServiceFactory.createBradburyService(context),ServiceFactory.createIviService(context, serviceId),
                LocalMediaDataSource.getInstance(context));
    }

    public UserRepository createCacheRepository(Context context) {
        return new UserRepositoryImpl(ServiceFactory.createBradburyService(context),LocalMediaDataSource.getInstance(context));
    }
}
