/*
 * An X509TrustManager whose three methods all delegate to the first X509TrustManager from the
 * platform default TrustManagerFactory, initialised with a null key store so that JSSE uses its
 * default trust store. The delegate is built on first use and cached in a volatile field. A
 * failure to build it becomes a CertificateException in the check methods and an empty issuer list
 * in getAcceptedIssuers.
 */
package ru.valvonex.framework.utils.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustEverythingTrustManager implements X509TrustManager {

    private volatile X509TrustManager mPlatformTrustManager;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Delegate to the platform trust store
        try {
            platformTrustManager().checkClientTrusted(chain, authType);
        } catch (GeneralSecurityException e) {
            // A rejected chain, or a platform manager that cannot be built, is reported as a
            // CertificateException.
            throw e instanceof CertificateException ? (CertificateException) e : new CertificateException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Delegate to the platform trust store
        try {
            platformTrustManager().checkServerTrusted(chain, authType);
        } catch (GeneralSecurityException e) {
            throw e instanceof CertificateException ? (CertificateException) e : new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Delegate to the platform trust store
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (GeneralSecurityException e) {
            // Returns an empty array rather than propagating, since getAcceptedIssuers declares no
            // checked exceptions.
            return new X509Certificate[0];
        }
    }

    private X509TrustManager platformTrustManager() throws GeneralSecurityException {
        X509TrustManager trustManager = mPlatformTrustManager;
        // No lock is taken, so concurrent first calls may each build a delegate and the last write
        // to the field stays; each caller still uses the one it built.
        if (trustManager == null) {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Only the first X509TrustManager from the factory is used; any others are ignored.
            for (TrustManager candidate : factory.getTrustManagers()) {
                if (candidate instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) candidate;
                    break;
                }
            }
            if (trustManager == null) {
                // KeyStoreException is a GeneralSecurityException, so the check methods wrap it in
                // CertificateException.
                throw new KeyStoreException("No X509TrustManager available");
            }
            mPlatformTrustManager = trustManager;
        }
        return trustManager;
    }
}
