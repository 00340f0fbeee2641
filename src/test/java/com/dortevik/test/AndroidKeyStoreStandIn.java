/*
 * Registers a JCA provider named AndroidKeyStore that offers a key store and an RSA key pair
 * generator, both backed by one static map from alias to key pair. Generator creates real RSA
 * pairs with the JDK's SunRsaSign provider and files each under the alias from the
 * KeyGenParameterSpec. Store serves those pairs back, the private half as the key and the public
 * half in a minimal certificate. install must run before the app touches the key store, and it
 * empties the map so each test starts with no keys.
 */
package com.dortevik.test;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: the key pairs the app generates under an alias are
 * kept in memory (RSA, as the app asks for), and their private halves decrypt without a user's fingerprint; Robolectric's
 * biometric prompt stands for the fingerprint itself.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by Generator, Store and every test in the JVM. Insertion order keeps aliases listed
     * in generation order, and a second pair under the same alias replaces the first.
     */
    static final Map<String, KeyPair> PAIRS = new LinkedHashMap<>();

    public AndroidKeyStoreStandIn() {
        // The provider name is what callers pass to getInstance, so it must match exactly.
        super("AndroidKeyStore", "1.0", "stand-in for the device's AndroidKeyStore");
        // JCA creates these classes reflectively by name, so they must stay public and static and
        // keep a no-argument constructor.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Makes the key store known to the JVM, empty. */
    public static void install() {
        PAIRS.clear();
        // removeProvider does nothing if no such provider is installed, so only one instance stays
        // registered. addProvider appends at the lowest priority, so RSA generation reaches
        // Generator only when the caller names the AndroidKeyStore provider.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        /**
         * Used when the spec gives no positive key size.
         */
        private int size = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            size = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // The cast throws ClassCastException for any other parameter type, and the app's spec
            // is what carries the alias.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            // A size of zero or less, which is what a spec without one reports, keeps the current
            // size.
            size = spec.getKeySize() > 0 ? spec.getKeySize() : size;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // Naming SunRsaSign pins the JDK's own RSA implementation instead of depending on
                // provider order.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(size);
                KeyPair pair = rsa.generateKeyPair();
                // If only the int overload of initialize was called, alias is still null and the
                // pair is filed under a null key, which LinkedHashMap allows.
                PAIRS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                // Checked lookup failures, such as a JVM without SunRsaSign, are rethrown
                // unchecked because generateKeyPair cannot declare them.
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored, and an unknown alias gives null.
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // The chain is just the one certificate built below, or null for an unknown alias.
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[]{c};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = PAIRS.get(alias);
            // A new certificate object is built on each call around the stored pair, and
            // getPublicKey returns the pair's public half.
            return pair == null ? null : new Certificate("X.509") {
                @Override
                public byte[] getEncoded() {
                    return pair.getPublic().getEncoded();
                }

                @Override
                public void verify(PublicKey key) {
                }

                @Override
                public void verify(PublicKey key, String sigProvider) {
                }

                @Override
                public String toString() {
                    return "certificate of " + alias;
                }

                @Override
                public PublicKey getPublicKey() {
                    return pair.getPublic();
                }
            };
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Reports the moment of the call, not the moment the pair was generated.
            return PAIRS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Entries come only from Generator, and importing keys or certificates is refused.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            PAIRS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(PAIRS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return PAIRS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return PAIRS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a key entry, so the certificate-entry queries below never match.
            return PAIRS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
