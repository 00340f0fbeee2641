package app.resources;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;

import com.dortevik.platform.feature.marketing.MarketingContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import app.banking.service.resources.ResourceManager;
import app.data.feature.FeatureGroup;
import app.data.model.features.FeatureSection;
import app.mobile.api.model.feature.Campaign;
import app.mobile.api.model.feature.CampaignContainer;
import app.mobile.api.model.language.Language;
import app.mobile.api.model.p2p.P2pOption;

/**
 * The server content: texts, colours, numbers, switches and images by key, the marketing data of
 * the feature call, and the base uris of the route.
 *
 * <p>Content format: {"strings": {key: text}, "colors": {key: "#RRGGBB"}, "integers": {key: n},
 * "booleans": {key: bool}, "images": {key: {"uri": uri, "kind": ImageKind name}}}; every part is
 * optional.
 */
public class MarketingManager {

    /** How an image key is served. */
    public enum ImageKind {
        RESOURCE, SVG, TINTED_SVG, WEB_RESOURCE, STATE_LIST
    }

    /** Sections of the feature call. */
    public enum Section {
        FEATURE("feature");

        public final String key;

        Section(String key) {
            this.key = key;
        }
    }

    /** The route configuration and, once loaded, the content ({@link #resourceManager}). */
    public static final MarketingManager current = new MarketingManager();

    public final Map<String, String> strings = new HashMap<>();
    public final Map<String, Integer> colors = new HashMap<>();
    public final Map<String, Integer> integers = new HashMap<>();
    public final Map<String, Boolean> booleans = new HashMap<>();
    public final Map<String, Uri> uris = new HashMap<>();
    public final Map<String, Drawable> drawables = new HashMap<>();
    public final Map<String, ImageKind> imageKinds = new HashMap<>();

    /** The loaded content; null until the content call succeeded. */
    public ResourceManager resourceManager;

    public Uri contentUri, orgFeatureUri, imageUri, htmlUri, samiUri, baseInterfaceUri, webViewUri;

    /** Uptime of the last feature load. */
    public long lastUpdated;
    /** Uptime when this content was created; a change tells screens the session content changed. */
    public long sessionTime = android.os.SystemClock.uptimeMillis();

    public List<Language> languages = new ArrayList<>();
    /** Values of the feature section, objects and arrays as JSON text. */
    public Map<String, String> settings = new HashMap<>();
    public P2pOption p2pOption;
    public CampaignContainer campaignContainer;
    public String organizationName;
    public final FeatureGroups featureGroups = new FeatureGroups();
    public final MessageStore messageStore = new MessageStore();
    /** The same store as {@link #messageStore}. */
    public final MessageStore marketing = messageStore;
    public final MarketingContent content = new MarketingContent(this);

    public MarketingManager() {
    }

    public MarketingManager(JSONObject json) throws JSONException {
        final JSONObject texts = json.optJSONObject("strings");
        for (String key : keys(texts)) {
            strings.put(key, texts.getString(key));
        }
        final JSONObject colorValues = json.optJSONObject("colors");
        for (String key : keys(colorValues)) {
            colors.put(key, Color.parseColor(colorValues.getString(key)));
        }
        final JSONObject numbers = json.optJSONObject("integers");
        for (String key : keys(numbers)) {
            integers.put(key, numbers.getInt(key));
        }
        final JSONObject switches = json.optJSONObject("booleans");
        for (String key : keys(switches)) {
            booleans.put(key, switches.getBoolean(key));
        }
        final JSONObject images = json.optJSONObject("images");
        for (String key : keys(images)) {
            final JSONObject image = images.getJSONObject(key);
            uris.put(key, Uri.parse(image.getString("uri")));
            imageKinds.put(key, ImageKind.valueOf(image.optString("kind", ImageKind.WEB_RESOURCE.name())));
        }
    }

    private static List<String> keys(JSONObject json) {
        final List<String> keys = new ArrayList<>();
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        return keys;
    }

    /**
     * Stores the values of a feature-call section: every value as text in {@link #settings}, and
     * switches, numbers and texts also in the typed maps.
     */
    public void loadSection(JSONObject section, Section kind) throws JSONException {
        for (String key : keys(section)) {
            final Object value = section.get(key);
            settings.put(key, String.valueOf(value));
            if (value instanceof Boolean) {
                booleans.put(key, (Boolean) value);
            } else if (value instanceof Integer) {
                integers.put(key, (Integer) value);
            } else if (value instanceof String) {
                strings.put(key, (String) value);
            }
        }
    }

    /** The kind of an image key; keys the content does not name are packaged resources. */
    public ImageKind getImageKind(String key) {
        final ImageKind kind = imageKinds.get(key);
        return kind == null ? ImageKind.RESOURCE : kind;
    }

    public Uri getImageUri(String key) {
        return uris.get(key);
    }

    public Uri getWebUri(String key) {
        return getImageUri(key);
    }

    /** The integer of an alias string (server content first, then packaged). */
    public Integer getInt(int aliasId) {
        return ResourceResolver.instance.getInteger2(aliasId);
    }

    public boolean getBooleanOr(int aliasId, boolean fallback) {
        return ResourceResolver.instance.getBooleanOr(aliasId, fallback);
    }

    /**
     * Downloads and decodes the given images in parallel and keeps them under their keys.
     */
    @SuppressWarnings("unchecked")
    public void fetchImages(Pair<String, ImageSource>... images) throws ExecutionException, InterruptedException {
        final ExecutorService executor = Executors.newFixedThreadPool(4);
        try {
            final List<Future<Pair<String, Drawable>>> results = new ArrayList<>();
            for (Pair<String, ImageSource> image : images) {
                results.add(executor.submit(new TypedDrawableDecoder(image.first, image.second.uri,
                        app.idling.AppContext.context.getResources().getDisplayMetrics().densityDpi,
                        image.second.type)));
            }
            for (Future<Pair<String, Drawable>> result : results) {
                final Pair<String, Drawable> decoded = result.get();
                if (decoded.second != null) {
                    synchronized (drawables) {
                        drawables.put(decoded.first, decoded.second);
                    }
                }
            }
        } finally {
            executor.shutdown();
        }
    }

    /** The languages the content offers, as entries (code, label) for the language setting. */
    public List<app.data.language.LanguageEntry> getLanguageEntries() {
        final List<app.data.language.LanguageEntry> entries = new ArrayList<>();
        for (Language language : languages) {
            entries.add(new app.data.language.LanguageEntry(language));
        }
        return entries;
    }

    /** Every message of every loaded campaign. */
    public List<FeatureGroup> allMessages() {
        final List<FeatureGroup> messages = new ArrayList<>();
        if (campaignContainer != null && campaignContainer.campaigns != null) {
            for (Campaign campaign : campaignContainer.campaigns) {
                if (campaign.messages != null) {
                    messages.addAll(campaign.messages);
                }
            }
        }
        return messages;
    }

    /** The sections of feature groups that a logout disables. */
    public static class FeatureGroups {
        public final List<FeatureSection> sections = new ArrayList<>();
    }

    /** Selects the campaign messages of a channel. */
    public class MessageStore {

        /**
         * The enabled messages of the channel; with checkReadable only those not yet viewed or
         * hidden.
         */
        public List<FeatureGroup> getMessages(FeatureGroup.DepositChannel channel, boolean checkReadable) {
            final List<FeatureGroup> messages = new ArrayList<>();
            for (FeatureGroup message : allMessages()) {
                if (message.channel == channel && message.enabled
                    && !(checkReadable && (message.viewed || message.doNotShowAgain))) {
                    messages.add(message);
                }
            }
            return messages;
        }
    }
}
