/*
 * Provides the app's static HTTP and crypto helpers: AES string and resource decryption with a key
 * parsed from app resources, JSON POSTs that may carry an HMAC-SHA256 signature header, GETs with
 * query parameters, a TLS socket factory with client key material and a pinned trust manager, and
 * WebView form posts. postJsonRequest and postSignedRequest add a service version id for services
 * in versionedServices. They then open a POST through openPostConnection, which builds on
 * openSignedConnection, and hand it to readResponse, which writes the body, parses the JSON reply
 * and tags it with the sent params and target URL. Shared state comes from AppState.appData and
 * AppContext, and aesKey is computed at class initialization, so the context must exist before
 * this class is first used. Most failures, checked or not, are rethrown unwrapped through
 * rethrowUnchecked.
 */
package app.net.security;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import app.data.AppState;
import app.data.ResourceIds;
import app.data.SecurityResources;
import app.idling.AppContext;
import app.ui.util.UiHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

/**
 * Static Helpers for initiating and reading HTTP requests, WebView configuration, etc.
 */

public class HttpHelper {

    /**
     * Parses one resource string as a BigInteger in the radix given by a second resource and keeps
     * its minimal two's-complement bytes, so the key length follows the parsed value, not the
     * string length; a parse failure here fails class initialization.
     */
    public static byte[] aesKey = new BigInteger(AppContext.context.getString(
                                                 ResourceIds.aes_key_bytes),
                                                 Integer.parseInt(AppContext.context.getString(
                                                 ResourceIds.aes_bytes)))
                                                 .toByteArray();


    // The list of services participating in versioning
    public static final List<String> versionedServices = Arrays.asList(
            "createsession",
            "createtransfer",
            "onetimetransfer",
            "onetimep2ppayment",
            "pponetimebillpayment",
            "onetimepicturepayment",
            "pponetimebillpayment",
            "ppschedulebillpayment",
            "ppupdateonetimebillpayment",
            "ppupdateschedulebillpayment",
            "createbillpayment",
            "onetimebillpayment",
            "initiatetaxpayment",
            "resubmittaxpayment",
            "approvetaxpayment",
            "denytaxpayment",
            "denyretailpayment",
            "initiateretailbatchpayment",
            "createretailpayment",
            "createscheduleretailpluspayment",
            "createscheduleretailplusbatchpayment",
            "resubmitretailpayment",
            "approveretailbatchpayment",
            "updatescheduleretailplusbatchpayment",
            "submituploadedretailachfile",
            "updatescheduleretailpluspayment",
            "approveachuploadedfilebatches",
            "approveretailpayment",
            "denyretailbatchpayment",
            "resubmitretailbatchpayment",
            "createfingerprintsession",
            "createsessionwithpin",
            "createsmarttextsession",
            "internal_p2p_payment_create",
            "internal_p2p_payee_create"
    );

    /**
     * Reads the whole raw resource, decrypts it with the provider's default "AES" transformation
     * and decodes the plaintext in the platform default charset; the try-with-resources closes the
     * resource stream on every path.
     */
    public static String decryptRawResource(Resources r, int resourceId) {
        try (InputStream encrypted = r.openRawResource(resourceId)) {
            byte[] initialBytes = readAllBytes(encrypted);
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] transformedBytes = cipher.doFinal(initialBytes);
            return new String(transformedBytes);
        } catch (Throwable t) {
            // rethrowUnchecked never returns normally; the throw only lets the compiler see that
            // this branch ends.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Base64 flag 0 is the default decoding; malformed Base64 surfaces as a RuntimeException and
     * passes through unchanged, while checked cipher exceptions are wrapped in a RuntimeException.
     */
    public static String decryptBase64(String base64Encoded) {
        try {
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] initialBytes = Base64.decode(base64Encoded, 0);
            byte[] transformedBytes = cipher.doFinal(initialBytes);
            return new String(transformedBytes);
        } catch (RuntimeException t) {
            throw t;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inverse of decryptBase64: the string is encoded in the platform default charset, encrypted,
     * and Base64-encoded with NO_WRAP so the result has no line breaks.
     */
    public static String encryptBase64(String string) {
        try {
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] initialBytes = string.getBytes();
            byte[] transformedBytes = cipher.doFinal(initialBytes);
            return Base64.encodeToString(transformedBytes,Base64.NO_WRAP);
        } catch (RuntimeException t) {
            throw t;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds serviceversion_id to the caller's map itself, so the map must be mutable; this request
     * carries no signature header.
     */
    public static Map<String, String> postJsonRequest(String service, Map<String, String> params) {
        if (versionedServices.contains(service)) {
            params.put("serviceversion_id", AppState.appData.getServiceVersionId());
        }
        final HttpURLConnection connection = openPostConnection(
                AppContext.getInstance().resourceResolver.getJsonUri(service).toString(), null);
        return readResponse(service, new JSONObject(params).toString(), connection);
    }

    /**
     * Appends the fixed path to cmsRoute as-is, so cmsRoute is expected without a trailing slash.
     */
    public static String getSsoUrl() {
        return AppState.appData.cmsRoute +  "/mobile/ffdcsso";
    }

    // Build a connection to a URL with a signature header if present.
    public static HttpURLConnection openSignedConnection(String url, String mSignature)
            throws IOException {
        final URL urlObj = new URL(url);
        final HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setConnectTimeout(5000);
        // Connect timeout is fixed at 5000 ms; the read timeout comes from the https_read_timeout
        // entry of httpConfig.
        conn.setReadTimeout(AppContext.getInstance().httpConfig.getInt("https_read_timeout"));
        conn.setDoInput(true);
        // A null signature leaves the header off, which is how unsigned posts and GETs reuse this
        // method.
        if (mSignature != null) {
            conn.setRequestProperty("m-signature", mSignature);
        }
        return conn;
    }

    // Send a signed HTTP post request.
    public static Map<String, String> postSignedRequest(
            String service,
            Map<String, String> stuff,
            SecretKey key) {
        try {
            // As in postJsonRequest, the caller's map is changed in place.
            if (versionedServices.contains(service)) {
                stuff.put("serviceversion_id", AppState.appData.getServiceVersionId());
            }
            // This exact string is both signed below and sent as the body by readResponse, so the
            // server can verify the bytes it receives.
            final String params = new JSONObject(stuff).toString();
            final String org = AppState.appData.org;
            final String did = AppState.appData.getDid();
            // Milliseconds since the epoch; it goes into both the signed text and the header so
            // the server can rebuild the text.
            final String timestamp = String.valueOf(new Date().getTime());
            // For example org "org1", device "dev1" and service "createsession" give
            // "org1|T|dev1|createsession|{...}", where T is the timestamp and the JSON params come
            // last.
            final String text = String.format(Locale.US, "%s|%s|%s|%s|%s", org, timestamp,
                    did, service, params);
            final Mac mac;
            try {
                mac = Mac.getInstance("HmacSHA256");
                mac.init(key);
            } catch (NoSuchAlgorithmException e) {
                // JVMs are always required to support HmacSHA256
                throw new AssertionError("jvm does not support desired digest algorithm");
            }
            // The MAC covers the UTF-8 bytes of the joined text, matching the UTF-8 body written
            // in readResponse.
            final byte[] bytes = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            final Formatter formatter = new Formatter();
            // Formatter treats each negative byte as unsigned, so every byte becomes two lowercase
            // hex digits and the 32-byte MAC becomes 64 characters.
            for (byte b : bytes) {
                formatter.format("%02x", b);
            }
            // Header value is the hex MAC, a semicolon, then the timestamp.
            final String mSignature = formatter.toString() + ";" + timestamp;
            final HttpURLConnection connection = openPostConnection(
                    AppContext.getInstance().resourceResolver.getJsonUri(service).toString(),
                    mSignature);
            return readResponse(service, params, connection);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }


    /**
     * Builds an unsigned GET: each entry is percent-encoded into the query, and readResponse gets
     * null params, so no body is written.
     */
    public static Map<String, String> fetchWithQuery(Uri url,
            Map<String, String> parameters) throws IOException {
        final Uri.Builder builder = url.buildUpon();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        final HttpURLConnection conn = openSignedConnection(builder.build().toString(), null);
        conn.setRequestMethod("GET");
        conn.connect();
        // The connection's URL is used instead of the url argument, so target_url in the result
        // includes the query string.
        return readResponse(conn.getURL().toString(), null, conn);
    }

    // Build an SSL socket factory from the key material in the BKS files:
    // - the client certificate used to identify this app to the server
    // - the pinned server certificates used by PinnedTrustManager
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            Resources r = AppContext.context.getResources();

            // The BKS key store holds the client key that identifies the app; its password is
            // decrypted from a raw resource.
            KeyStore ks = KeyStore.getInstance("BKS");
            String ksPass =
                    decryptRawResource(r, SecurityResources.key_store_password_encrypted);
            try (InputStream ksIn = r.openRawResource(SecurityResources.app_ssl_private_key)) {
                ks.load(ksIn, ksPass.toCharArray());
            }
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            // The private-key password is a separate encrypted resource from the key store
            // password.
            kmf.init(ks, decryptRawResource(r, SecurityResources.key_password_encrypted)
                             .toCharArray());

            KeyStore ts = KeyStore.getInstance("BKS");
            try (InputStream tsIn = r.openRawResource(SecurityResources.trusted_server_certs)) {
                // The trust store of pinned server certificates is opened with the key store
                // password.
                ts.load(tsIn, ksPass.toCharArray());
            }

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // PinnedTrustManager first checks the chain against the system trust store and only on
            // failure against the pinned store.
            sslContext.init(
                    kmf.getKeyManagers(), new TrustManager[]{new PinnedTrustManager(ts)},
                    new SecureRandom()
            );

            return sslContext.getSocketFactory();
        } catch (IOException | GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Add application context params, such as "session".
     * Convert the map of query params to a Uri encoded query string
     *
     * @param queryParams map of query structure as params.
     * @return bytes of the encoded query string.
     */
    public static byte[] encodeQueryParams(Map<String, String> queryParams) {
        // Copies the caller's map so it stays unchanged; the four context params below replace any
        // caller entries with the same keys.
        final Map<String, String> params = new HashMap<>(queryParams);

        params.put("webview_route", AppState.appData.webviewRoute);
        params.put("olddid", AppState.appData.getAndroidId());
        params.put("osversion", Build.VERSION.RELEASE);
        params.put("session", AppState.appData.session.path);

        // Building from an empty Uri makes getEncodedQuery return only the "k=v&k2=v2" part; key
        // order follows HashMap iteration, not the caller's order. With four entries always added,
        // the query is never null.
        final Uri.Builder builder = Uri.EMPTY.buildUpon();

        for (Map.Entry<String, String> entry: params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        final String query = builder.build().getEncodedQuery();
        // The encoded query is ASCII after percent-encoding, so the default charset does not
        // change the bytes.
        return query.getBytes();
    }

    public static void postParamsToWebView(WebView myWebView,
                                    String appPath,
                                    Map<String, String> params) {
        // WebView posts the bytes as a form-encoded body to appPath.
        myWebView.postUrl(appPath, encodeQueryParams(params));
    }

    /**
     * Given an {@link InputStream}, read the stream in its entirety.
     *
     * @param stream an {@link InputStream}
     * @return a byte array containing the bytes from the input stream, in order.
     * @throws IOException passed from input stream.
     */
    public static byte[] readAllBytes(InputStream stream) throws IOException {
        // Closing the buffered wrapper also closes the caller's stream; data is copied in
        // 8192-byte chunks until read signals the end.
        try (InputStream bis = new BufferedInputStream(stream);
             ByteArrayOutputStream contents = new ByteArrayOutputStream()) {
            final byte[] buf = new byte[8192];

            for (int len; (len = bis.read(buf)) > 0;) {
                contents.write(buf, 0, len);
            }
            return contents.toByteArray();
        }
    }

    /**
     * Read JSON object of String values from an input stream
     *
     * @param url target stored in the result
     * @param params JSON encoded params for posting
     * @param connection an open connection to read from
     * @return the fetched object
     */
    public static Map<String, String> readResponse(
            String url,
            final String params,
            HttpURLConnection connection) {
        try {
            // Captured before disconnect so the end-of-request log in finally can still use it.
            final String connectionUrl = connection.getURL().toString();
            final String reply;
            try {
                // 7000 and 7001 mark the start and the end of the request
                UiHelper.getLogSink().logMessage(7000, connectionUrl);
                // Null or empty params means no body is written, which the GET path relies on.
                if (!TextUtils.isEmpty(params)) {
                    try (BufferedOutputStream os
                                 = new BufferedOutputStream(connection.getOutputStream())) {
                        os.write(params.getBytes(StandardCharsets.UTF_8));
                        os.flush();
                    }
                }

                // For an error HTTP status getInputStream throws an IOException, which propagates
                // after the finally block runs.
                reply = new String(
                        readAllBytes(connection.getInputStream()),
                        StandardCharsets.UTF_8);
            } finally {
                // Runs on success and failure, so the connection is always released and the end
                // marker logged.
                connection.disconnect();
                UiHelper.getLogSink().logMessage(7001, connectionUrl);
            }
            // The reply must be a JSON object; initial_params and target_url then overwrite any
            // same-named keys, and initial_params is null for GETs.
            final Map<String, String> map = UiHelper.toStringMap(new JSONObject(reply));
            map.put("initial_params", params);
            map.put("target_url", url);
            return map;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Given a URL, establish a cached HttpURLConnection
    public static HttpURLConnection openCachedConnection(String urlString) {
        // Returns an already connected connection; it is not disconnected here, so the caller owns
        // it.
        URL obj;
        try {
            obj = new URL(urlString);
            HttpURLConnection conn;
            conn = (HttpURLConnection) obj.openConnection();
            // Enabling caches with a max-stale of Integer.MAX_VALUE seconds lets an installed
            // response cache serve a stored copy however old; identity encoding asks for an
            // uncompressed body.
            conn.setUseCaches(true);
            conn.addRequestProperty("Cache-Control", "max-stale=2147483647");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            return conn;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Given a URL, establish an HttpURLConnection
    public static HttpURLConnection openPostConnection(String urlString,
            String mSignature) {
        // connect is called here, so readResponse only has to stream the body and read the reply.
        try {
            final HttpURLConnection conn = openSignedConnection(urlString, mSignature);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Only a post has a body to stream; a GET in streaming mode fails on the JVM's HttpURLConnection.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8;");
            conn.connect();
            return conn;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Starts from AppState's base params; encodeQueryParams then adds the context params before
     * posting.
     */
    public static void postSessionToWebView(WebView myWebView, final String appPath) {
        postParamsToWebView(myWebView, appPath, AppState.getBaseParams());
    }

    /**
     * Sends the given bytes unchanged, with none of the context params added by
     * postParamsToWebView.
     */
    public static void postBytesToWebView(WebView myWebView,
                                          String appPath, byte[] postUrl) {
        myWebView.postUrl(appPath, postUrl);
    }

    // Rethrows any throwable without wrapping it, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased to Throwable, so a checked exception escapes without being
        // declared; callers write "throw rethrowUnchecked(t)" so the compiler sees the branch end.
        throw (T) thrown;
    }
}
