/*
 * Four int ids are blank finals assigned once in the static initializer, so they are read at run
 * time and cannot label switch cases.
 */
package app.data;

/**
 * Raw resource ids of the bundled TLS key material.
 */
public final class SecurityResources {

    public static final int app_ssl_private_key;

    public static final int key_password_encrypted;

    public static final int key_store_password_encrypted;

    public static final int trusted_server_certs;

    static {
        app_ssl_private_key = 2131689493;
        key_password_encrypted = 2131689494;
        key_store_password_encrypted = 2131689495;
        trusted_server_certs = 2131689498;
    }

}
