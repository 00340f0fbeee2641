package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import app.ui.util.UiHelper;
import app.idling.AnalyticsLogger;
import app.idling.AppContext;
import app.core.idling.callbacks.IdlingCallback;
import app.core.idling.options.ImageRequestOptions;
import app.account.SessionStatus;
import app.banking.service.resources.ResourceManager;
import app.crash.CrashReporter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves URI by combining base URIs and potentially relative URIs, converting URI into appropriate URLs, and converting
 * resource ID into local resources.
 */
public class ResourceResolver implements IdlingCallback, ResourceMarker {
    /**
     * Created when the class loads. The constructor reads AppContext.context and registers itself
     * there, so that context must be set before first use.
     */
    @SuppressLint("StaticFieldLeak")
    public static final ResourceResolver instance = new ResourceResolver();
    /** The same object as {@link #instance}. */
    public static final ResourceResolver INSTANCE = instance;
    /**
     * The pattern representing a localization placeholder within Android resources.
     */
    public static final Pattern placeholderPattern = Pattern.compile("%@");
    /**
     * A pattern representing an unescaped dollar sign.
     */
    public static final Pattern dollarPattern = Pattern.compile("(?<!\\\\)\\$");
    /**
     * Loaded resource set; may be null until set.
     */
    public MarketingManager resources;
    public SessionStatus config;
    /**
     * When true, text resources whose alias contains "_txt" (but not "ratio" or "index") return their key.
     */
    public boolean textKeyMode = false;
    /**
     * Selects the key returned in text key mode: 0 the alias, 2 the entry name with "alias_" shortened to "a_",
     * otherwise the entry name.
     */
    public int idMode = -1;
    /**
     * The android context to help us resolve resources into local uris or resources.
     */
    public Context context;
    /**
     * Base uris used to resolve references.
     */
    public Uri assetUri, remoteUri, localUri, webUri, staticUri, jsonUri, dataUri;
    /**
     * Base uris of the content call and of the feature (marketing) call.
     */
    public Uri baseUri, marketingUri;

    /** The marketing content and messages (the loaded campaigns). */
    public final MarketingManager profile = MarketingManager.current;
    public final MarketingManager marketing = MarketingManager.current;
    public final com.dortevik.platform.feature.marketing.MarketingContent content = MarketingManager.current.content;

    /** What the device offers; filled at start (App). */
    public final Device device = new Device();

    /** Capabilities of the device. */
    public static class Device {
        /** True when the device has biometric (fingerprint) hardware. */
        public boolean hasFingerprintSensor;
    }

    /**
     * Attaches this {@link ResourceResolver} to {@link AppContext} as a side effect.
     */
    public ResourceResolver() {
        // Builds a context configured with UiHelper.getLocale(), so string lookups follow the
        // app's locale rather than the device's.
        final Configuration config = new Configuration(AppContext.context.getResources().getConfiguration());
        config.setLocale(UiHelper.getLocale());
        context = AppContext.context.createConfigurationContext(config);

        AppContext.getInstance().resourceResolver = this;
    }

    /**
     * Only aliases of kind WEB_RESOURCE are fetched. resources must be set or this throws.
     * Execution and interruption failures are reported and swallowed.
     */
    public void fetchContentImages(final List<Integer> resourceList) {

        final List<Pair<String, ImageSource>> aliases = new ArrayList<>();
        //Obtain a list of image uris for application images.
        for (final Integer resourceId : resourceList) {
            final String alias_txt = context.getString(resourceId);
            if (resources.getImageKind(alias_txt) == MarketingManager.ImageKind.WEB_RESOURCE) {
                final Uri uri = resources.getWebUri(alias_txt);
                // The request option is chosen from the uri's last path segment, so the file name
                // decides how the image is decoded.
                final ImageRequestOptions fileType =
                        UiHelper.resolveImageType(uri.getLastPathSegment());
                aliases.add(Pair.create(alias_txt, new ImageSource(uri, fileType)));
            }
        }
        // try to fetch all the application images by passing the list of uris.
        try {
            resources.fetchImages(aliases.toArray(
                    new Pair[aliases.size()]));
        } catch (final ExecutionException | InterruptedException e) {
            CrashReporter.report(e,
                    Collections.<String, String>singletonMap("Exception fetchContentImages ",
                            ResourceResolver.class.getCanonicalName()));
        }

    }

    /**
     * Loaded resources win over packaged ones. Falls back to a packaged color of the same name,
     * and returns null when neither exists.
     */
    public Integer getColor2(final int resourceId) {
        final String resource_alias  = context.getString(resourceId);
        if (resources != null) {
            final Integer result = resources.colors.get(resource_alias);

            if (result != null) {
                return result;
            }
        }

        final String type = "color";
        final int id = getResourceId(type, resource_alias);
        return id != 0 ? context.getResources().getColor(id) : null;
    }

    /**
     * Same lookup order as getColor2, for integers.
     */
    public Integer getInteger2(final int resourceId) {
        final String resource_alias  = context.getString(resourceId);
        if (resources != null) {
            final Integer result = resources.integers.get(resource_alias);

            if (result != null) {
                return result;
            }
        }

        final String type = "integer";
        final int id = getResourceId(type, resource_alias);
        return id != 0 ? context.getResources().getInteger(id) : null;
    }

    /**
     * Same lookup order; the packaged fallback also returns null when nothing matches.
     */
    public Boolean getBoolean2(final int resourceId) {
        final String resource_alias  = context.getString(resourceId);
        if (resources != null) {
            final Boolean result = resources.booleans.get(resource_alias);

            if (result != null) {
                return result;
            }
        }

        return getBooleanResource(resource_alias);
    }

    /**
     * Unlike the typed getters, this needs resources to be set. Without a loaded uri, returns a
     * packaged drawable uri only when useDefaults is true and one exists; otherwise returns
     * Uri.EMPTY.
     */
    public Uri getContentImageUri(final String key, boolean useDefaults) {
        Uri resolvedUri = resources.uris.get(key);

        int imageId = getResourceId("drawable", key);
        if (resolvedUri == null) {
            if (imageId == 0 || !useDefaults) {
                resolvedUri = Uri.EMPTY;
            } else {
                resolvedUri = UiHelper.getResourceUri(context, imageId);
            }
        }
        return resolvedUri;
    }

    /**
     * Like getBoolean2, but returns defaultValue instead of null.
     */
    public boolean getBooleanOr(final int resourceId, final boolean defaultValue) {
        final String resource_alias  = context.getString(resourceId);
        if (resources != null) {
            final Boolean assetsResult = resources.booleans.get(resource_alias);

            if (assetsResult != null) {
                return assetsResult;
            }
        }
        final String type = "bool";
        final int id = getResourceId(type, resource_alias);
        return id != 0 ? context.getResources().getBoolean(id) : defaultValue;
    }

    /**
     * Returns 0 when the app package has no resource of that type and name; callers treat 0 as not
     * found.
     */
    public int getResourceId(final String resourceType, final String key) {
        return context.getResources().getIdentifier(key, resourceType, context.getPackageName());
    }

    /**
     * Loaded drawable first. With useDefaults, a loaded non-web uri is opened through the content
     * resolver. If that yields nothing or fails, a packaged drawable of the same name is tried.
     * Returns null when all of these miss.
     */
    public Drawable getContentImageDrawable(final String key, boolean useDefaults) {
        Drawable resolvedDrawable = resources.drawables.get(key);
        if (resolvedDrawable == null && useDefaults) {
            final Uri uri = resources.uris.get(key);
            // Web URLs are not opened here; only local uris are read directly.
            if (uri != null && !Patterns.WEB_URL.matcher(uri.toString()).matches()) {

                try (final InputStream inputStream =
                            context.getContentResolver().openInputStream(uri)) {
                    if (inputStream != null) {
                        final Drawable drawable = Drawable
                                .createFromResourceStream(AppContext.context.getResources(), null, inputStream,
                                        null);
                        if (drawable != null) {
                            return drawable;
                        }
                    }
                } catch (final Exception e) {
                    CrashReporter.report(e,
                            Collections.<String, String>singletonMap("Exception getContentImageDrawable ",
                                    ResourceResolver.class.getCanonicalName()));
                }
            }

            final int resourceId = getResourceId("drawable", key);

            if (resourceId != 0) {
                resolvedDrawable = context.getResources().getDrawable(resourceId);
            }
        }
        return resolvedDrawable;
    }

    /**
     * Resolves the given reference against the web base uri.
     *
     * @return the resolved web uri
     */
    public Uri getWebUri(final String reference) {
        return resolveUri(webUri, reference);
    }

    /**
     * Requires resources to be set.
     */
    public MarketingManager.ImageKind getResourceType(final String alias_txt) {
        return resources.getImageKind(alias_txt);
    }

    /**
     * Like getInteger2, but returns fallback instead of null.
     */
    public int getIntegerOr(final int resourceId, final int fallback) {
        final String resource_alias  = context.getString(resourceId);
        if (resources != null) {
            final Integer result = resources.integers.get(resource_alias);

            if (result != null) {
                return result;
            }

        }
        final String type = "integer";
        final int id = getResourceId(type, resource_alias);
        return id != 0 ? context.getResources().getInteger(id) : fallback;
    }

    /**
     * Returns the url for a resource based on the given reference, which may be a relative or absolute URI.
     * If the given reference is null or empty, the Uri will be {@link Uri#EMPTY}.
     *
     * @param uri the uri to resolve with the local uri of this resolver.
     * @return The local url for the given reference.
     */
    public Uri getLocalUri(final String uri) {
        return resolveUri(localUri, uri);
    }

    /**
     * In textKeyMode, aliases containing "_txt" return a key instead of text, except those
     * containing "ratio" or "index". Otherwise the order is loaded string, then packaged string,
     * then defaultText.
     */
    public String getText(final int resourceId) {
        return getTextValue(resourceId);
    }

    public String getText(final int resourceId, final String defaultText) {

        final String alias = context.getString(resourceId);
        if (textKeyMode && alias.contains("_txt") && !alias.contains("ratio")
                && !alias.contains("index")) {
            return getResourceKey(resourceId);
        }

        final String resource_alias = context.getString(resourceId);
        if (resources != null) {
            final String result = resources.strings.get(resource_alias);

            if (result != null) {
                return result;
            }
        }

        return lookupString(resource_alias, defaultText);
    }

    /**
     * Same as getText, with null as the last fallback.
     */
    public String getTextValue(final int resourceId) {

        final String alias = context.getString(resourceId);
        if (textKeyMode && alias.contains("_txt") && !alias.contains("ratio")
                && !alias.contains("index")) {
            return getResourceKey(resourceId);
        }
        return getTextByKey(context.getString(resourceId));
    }

    public String getTextByKey(final String key) {
        if (resources != null) {
            final String result = resources.strings.get(key);

            if (result != null) {
                return result;
            }
        }

        return lookupString(key, null);
    }

    /**
     * Returns a url for a json resource by appending the reference with a ".json" suffix to the json base uri.
     *
     * @return The url for the given reference.
     */
    public Uri getJsonUri(final String reference) {
        // Example: base path /c with reference "menu" gives /c/menu.json.
        return Uri.withAppendedPath(jsonUri, reference + ".json");
    }

    /**
     * Example entry alias_home_txt: idMode 2 gives a_home_txt, idMode 0 gives the text the
     * resource holds, and any other mode (the default -1) gives alias_home_txt. replace shortens
     * every "alias_", not only a leading one.
     */
    public final String getResourceKey(final int resourceId) {
        return idMode != 0 ? idMode != 2 ? context.getResources().getResourceEntryName(resourceId)
                : context.getResources().getResourceEntryName(resourceId).replace("alias_", "a_") :
                context.getString(resourceId);
    }

    /**
     * A null reference returns the static base itself, whereas resolveUri would give Uri.EMPTY. An
     * empty string still gives Uri.EMPTY.
     */
    public Uri getStaticUri(final String reference) {
        return reference == null ? staticUri : resolveUri(staticUri, reference);
    }

    /**
     * Logs whether the new set is non-null, then replaces it. A null set is accepted, after which
     * the typed getters fall back to packaged resources.
     */
    public synchronized void setResources(final MarketingManager resources) {
        AnalyticsLogger.instance.logEvent("sami_resources_initialized", "valid_sami_resources",String.valueOf(resources != null));
        this.resources = resources;
        if (resources instanceof ResourceManager) {
            MarketingManager.current.resourceManager = (ResourceManager) resources;
        }
    }

    public Boolean getBooleanValue(final int id) {
        return getBooleanResource(context.getString(id));
    }

    // Looks up a string resource of the app's package by name.
    public final String lookupString(final String resource, final String defaultText) {
        final String type = "string";
        final int id = getResourceId(type, resource);
        return id != 0 ? context.getResources().getString(id) : defaultText;
    }

    public synchronized void loadResources(final JSONObject json) throws JSONException {
        // Parsing finishes before the swap, so a JSONException leaves the current resources in
        // place.
        setResources(new ResourceManager(json));
    }

    /**
     * Returns the Uri created by resolving the given content reference against the given base uri.
     * If the given content is already an absolute URI, it is returned without change.
     * If the given reference is empty or null, this method returns {@link Uri#EMPTY}.
     *
     * @param baseUri The base Uri to be used to resolve the input Uri.
     * @param input   the input Uri to be resolved.
     * @return If input is null or empty, {@link Uri#EMPTY}.
     * If input is absolute, returns the URI it is.
     */
    public static Uri resolveUri(final Uri baseUri, final String input) {

        // Null or empty input gives Uri.EMPTY, not the base.
        if (TextUtils.isEmpty(input)) {
            return Uri.EMPTY;
        }

        final Uri inputUri = Uri.parse(input);
        // An input with a scheme is returned unchanged and the base is ignored.
        if (inputUri.isAbsolute()) {
            return inputUri;
        }

        final String strPath = inputUri.getEncodedPath();
        final String strQuery = inputUri.getEncodedQuery();
        final String strAuth = inputUri.getEncodedAuthority();
        final Uri.Builder builder = baseUri.buildUpon();

        // A reference such as "//h/p" keeps only the base scheme; authority, path and query all
        // come from the input.
        if (!TextUtils.isEmpty(strAuth)) {
            builder
                    .encodedAuthority(strAuth)
                    .encodedPath(strPath)
                    .encodedQuery(strQuery);
        } else if (!TextUtils.isEmpty(strPath)) {
            // A rooted path replaces the whole base path.
            if (strPath.startsWith("/")) {
                builder.encodedPath(strPath);
            } else {
                // Drops the base's last segment unless its path ends in "/": base /a/b plus c/d
                // gives /a/c/d, base /a/b/ gives /a/b/c/d. Segments like ".." are appended as is,
                // not collapsed.
                final LinkedList<String> list = new LinkedList<>(baseUri.getPathSegments());
                if (!baseUri.getPath().endsWith("/") && list.size() > 0) {
                    list.removeLast();
                }

                list.addAll(inputUri.getPathSegments());

                builder.path(null);
                for (final String s : list) {
                    builder.appendPath(s);
                }
            }
            // With a path, the input's query replaces the base query, clearing it when the input
            // has none.
            builder.encodedQuery(strQuery);
        } else if (!TextUtils.isEmpty(strQuery)) {
            // A query-only reference keeps the base path.
            builder.encodedQuery(strQuery);
        }

        final String strFragment = inputUri.getEncodedFragment();
        // The fragment always comes from the input, so the base fragment never survives.
        builder.encodedFragment(strFragment);
        return builder.build();
    }

    public Uri getDataUri(final String path) {
        return resolveUri(dataUri, path);
    }

    /**
     * Packaged defaults are always allowed as a fallback here.
     */
    public Drawable getDrawable2(int resourceId) {
        final String resource_alias  = context.getString(resourceId);
        return getContentImageDrawable(resource_alias, true);
    }

    /**
     * Returns null, not false, when no bool resource has this name.
     */
    public final Boolean getBooleanResource(final String resource) {
        final String type = "bool";
        final int id = getResourceId(type, resource);
        if (id != 0) {
            return context.getResources().getBoolean(id);
        }
        return null;
    }

    public String getWebUriString(final int resourceId) {
        // The reference is the text from getTextValue, so in textKeyMode the key itself is
        // resolved against the base.
        return getWebUri(getTextValue(resourceId)).toString();
    }

    public String getLocalUriString(final int resourceId) {
        return getLocalUri(getTextValue(resourceId)).toString();
    }

    public String getDataUriString(final int resourceId) {
        return getDataUri(getTextValue(resourceId)).toString();
    }

    /**
     * Replace the first occurrence of the pattern "%@" with the given replacement string,
     * escaping any unescaped '$' with "\\$". Note that "$" is treated in a special way
     * in Java regex replacements.
     *
     * @param originalCharSequence       the text containing the placeholder.
     * @param twoPassreplacementString a 'raw' String to replace the placeholder.
     * @return the string with the first placeholder replaced.
     */
    /** The same as {@link #replacePlaceholder}; a null replacement leaves the text as it is. */
    public static CharSequence applyPlaceholders(final String text, final CharSequence replacement) {
        return replacement == null ? text : replacePlaceholder(text, replacement);
    }

    public static CharSequence replacePlaceholder(final CharSequence originalCharSequence,
                                                   final CharSequence twoPassreplacementString) {
        // Example: replacement "$5" becomes "\$5", so replaceFirst inserts a literal "$5" instead
        // of reading group 5. A dollar already preceded by a backslash is left alone.
        final CharSequence onePassReplacementString =
                dollarPattern.matcher(twoPassreplacementString).replaceAll("\\\\\\$");
        return placeholderPattern.matcher(originalCharSequence)
                .replaceFirst(onePassReplacementString.toString());
    }

    public static ResourceResolver getInstance() {
        return instance;
    }

    public Boolean getBoolean(final int resourceId) {
        return getBoolean2(resourceId);
    }

    public boolean getBoolean(final int resourceId, final boolean defaultValue) {
        return getBooleanOr(resourceId, defaultValue);
    }

    public boolean resolveBoolean(final int resourceId) {
        return getBooleanOr(resourceId, false);
    }

    public boolean resolveBoolean(final int resourceId, final boolean defaultValue) {
        return getBooleanOr(resourceId, defaultValue);
    }

    /** A link reference resolved against the web base uri (absolute links stay as they are). */
    public Uri resolveUri(final String reference) {
        return resolveUri(webUri, reference);
    }

    public Integer getColor(final int resourceId) {
        return getColor2(resourceId);
    }

    public Integer getIntegerColor(final int resourceId) {
        return getColor2(resourceId);
    }

    /** The colour as an int; 0 (transparent) when nothing resolves. */
    public int getColor2R(final int resourceId) {
        final Integer color = getColor2(resourceId);
        return color != null ? color : 0;
    }

    public int getColorValue(final int resourceId) {
        return getColor2R(resourceId);
    }

    public int getAlphaColor(final int resourceId) {
        return getColor2R(resourceId);
    }

    /** The colour, or null when nothing resolves. */
    public Integer resolveColor(final int resourceId) {
        return getColor2(resourceId);
    }

    public Integer getInteger(final int resourceId) {
        return getInteger2(resourceId);
    }

    public int getInteger(final int resourceId, final int fallback) {
        return getIntegerOr(resourceId, fallback);
    }

    public Integer getIntegerValue(final int resourceId) {
        return getInteger2(resourceId);
    }

    public int getInt(final int resourceId) {
        return getIntegerOr(resourceId, 0);
    }

    public String getString(final int resourceId) {
        return getTextValue(resourceId);
    }

    public String resolveString(final int resourceId) {
        return getTextValue(resourceId);
    }

    public String getWebUrl(final int resourceId) {
        return getWebUriString(resourceId);
    }

    public String getDataUrl(final int resourceId) {
        return getDataUriString(resourceId);
    }

    public String getLocalUrl(final int resourceId) {
        return getLocalUriString(resourceId);
    }

    public String resolveUrl(final int resourceId) {
        return getWebUriString(resourceId);
    }

    public Uri resolveImageUrl(final String reference) {
        return getStaticUri(reference);
    }

    public Drawable getDrawable(final int resourceId) {
        return getDrawable2(resourceId);
    }

    public SessionStatus getConfig() {
        return config;
    }

    public MarketingManager getResourceSet() {
        return resources;
    }
}
