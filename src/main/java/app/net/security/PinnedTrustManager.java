package app.net.security;

import app.data.AppState;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TrustManager that augments the system TrustManager with a pinned trust store of certificates.
 */

public class PinnedTrustManager implements X509TrustManager {

    public final KeyStore trustStore;

    /**
     * Constructs PinnedTrustManager with preconfigured trust store including pinned certificates.
     *
     * @param trustStore contains pinned certificates
     */
    public PinnedTrustManager(KeyStore trustStore) {
        this.trustStore = trustStore;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        throw new UnsupportedOperationException("client connections not supported");
    }

    /**
     * Checks the server certificates that were transferred during a TLS handshake
     * for trust. The server certificate will be accepted:
     * <ul>
     * <li>if it could be verified with the normal trust store (as defined by the OS)</li>
     * <li>or if it could be verified with the custom trust store.</li>
     * </ul>
     * In any other case, the server certificate is rejected.
     *
     * @throws CertificateException if neither trust store accepts the certificates
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
           throws CertificateException {

        // With custom transport certificate handling turned off a missing chain is rejected,
        // a presented chain is still verified
        if (!AppState.appData.defaultEnabled
                && (certificates == null || certificates.length <= 0)) {
            throw new CertificateException("checkServerTrusted: no server certificate chain");
        }

        if (certificates == null) {
            throw new IllegalArgumentException
                           ("checkServerTrusted: X509Certificate array is null");
        }

        if (certificates.length <= 0) {
            throw new IllegalArgumentException
                           ("checkServerTrusted: X509Certificate is empty");
        }

        if ((authType == null) || ((!authType.contains("RSA"))
                && (!authType.contains("ECDHE_ECDSA")))) {
            // Unexpected auth types are not rejected; the flag is only read here
            final boolean reservedFlag = AppState.appData.reservedFlag;
        }

        try {
            final TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance("X509");

            try {
                checkWithFactory(certificates, authType, trustManagerFactory, null);
            } catch (CertificateException e) {
                checkWithFactory(certificates, authType, trustManagerFactory, trustStore);
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    public final void checkWithFactory(X509Certificate[] certificates, String authType,
                                  TrustManagerFactory factory, KeyStore keyStore)
                                  throws KeyStoreException, CertificateException {
        factory.init(keyStore);

        for (TrustManager manager : factory.getTrustManagers()) {
            ((X509TrustManager)manager).checkServerTrusted(certificates, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        throw new UnsupportedOperationException("no accepted issuers exist");
    }
}
