package com.dortevik.test;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A bank's page of stubs/bank/web that a web view shows. Robolectric's web view runs no script, so this does what the
 * page does when the user presses its button or link: a form's script posts its service with the page's fields and hands
 * the reply to the app's bridge (Android.name(reply)) or loads the CustomEvent address it builds from the reply; a
 * button's onclick makes its bridge call; a link loads its address through the app's web view client; a plain form
 * posts to its action.
 */
final class BankPage {

    private static final Pattern FIELD = Pattern.compile("<(input|select|textarea)\\b([^>]*)>");
    private static final Pattern OPTION = Pattern.compile("<option[^>]*>([^<]*)");
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    private static final Pattern PRESSABLE = Pattern.compile("<(button|a)\\b([^>]*)>(.*?)</\\1>", Pattern.DOTALL);
    private static final Pattern SERVICE = Pattern.compile("securedappservices/(\\w+)\\.json");
    private static final Pattern BRIDGE_CALL = Pattern.compile("Android\\.(\\w+)\\((.*)\\)");
    private static final Pattern EVENT = Pattern.compile("'(https://CustomEvent/[^?']*)\\?'");

    /** The page each web view loaded last, which a call into it (a javascript: address) leaves in place. */
    private static final Map<WebView, String> pages = new java.util.WeakHashMap<>();

    final WebView view;
    final String url;
    private final String html;

    private BankPage(WebView view, String url, String html) {
        this.view = view;
        this.url = url;
        this.html = html;
    }

    /** The stand-in's page the web view shows, or null when it shows none of them. */
    static BankPage of(WebView view, String baseUrl) {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url != null && url.startsWith("javascript:")) { // a call into the page, which stays
            url = pages.get(view);
        } else {
            pages.put(view, url);
        }
        if (url == null || !url.startsWith(baseUrl + "/")) {
            return null;
        }
        Path file = Paths.get("stubs", "bank").resolve(Uri.parse(url).getPath().substring(1));
        try {
            return Files.isRegularFile(file) ? new BankPage(view, url, new String(Files.readAllBytes(file), StandardCharsets.UTF_8)) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields a user fills in (name, with the choices of a list), then the buttons and links, as printed. */
    List<String> describe(Map<String, String> typed) {
        List<String> out = new ArrayList<>();
        Matcher field = FIELD.matcher(html);
        while (field.find()) {
            Map<String, String> attributes = attributes(field.group(2));
            if (attributes.containsKey("name") && !"hidden".equals(attributes.get("type"))) {
                String name = attributes.get("name");
                out.add("[web field] " + name + (typed.containsKey(name) ? " = " + typed.get(name) : "")
                        + ("select".equals(field.group(1)) ? "  " + options(field.end()) : ""));
            }
        }
        Matcher pressable = PRESSABLE.matcher(html);
        while (pressable.find()) {
            out.add("[web button] " + pressable.group(3).trim());
        }
        return out;
    }

    /** The form's fields: those the app posted to the page, each list's first choice, and what the user typed. */
    Map<String, String> form(Map<String, String> typed) {
        Map<String, String> form = new LinkedHashMap<>(WebPostShadow.posted(view));
        Matcher field = FIELD.matcher(html);
        while (field.find()) {
            String name = attributes(field.group(2)).get("name");
            if ("select".equals(field.group(1)) && name != null && !form.containsKey(name) && !options(field.end()).isEmpty()) {
                form.put(name, options(field.end()).get(0));
            }
        }
        form.putAll(typed);
        return form;
    }

    /** Presses the page's button or link that shows the label, as its script would; the refusal the page shows, or null. */
    String press(String label, Map<String, String> form, AppDriver app) {
        Matcher pressable = PRESSABLE.matcher(html);
        while (pressable.find()) {
            if (!pressable.group(3).trim().equals(label)) {
                continue;
            }
            Map<String, String> attributes = attributes(pressable.group(2));
            if ("a".equals(pressable.group(1))) {
                load(attributes.get("href"));
                return null;
            }
            if (attributes.containsKey("onclick")) {
                Matcher call = BRIDGE_CALL.matcher(attributes.get("onclick").replace("&quot;", "\""));
                if (!call.find()) {
                    throw new IllegalStateException("The page's " + label + " calls no bridge: " + attributes.get("onclick"));
                }
                callBridge(call.group(1), argument(call.group(2)));
                return null;
            }
            return submit(form, app);
        }
        throw new IllegalStateException("No button or link " + label + " on the page " + url);
    }

    /** The form's submission: its script's service and answer, or a post to its action; the refusal the page shows, or null. */
    private String submit(Map<String, String> form, AppDriver app) {
        Matcher service = SERVICE.matcher(html);
        if (!service.find()) {
            Matcher action = Pattern.compile("<form\\b[^>]*action=\"([^\"]*)\"").matcher(html);
            if (!action.find()) {
                throw new IllegalStateException("The page's form sends nothing: " + url);
            }
            Uri.Builder body = new Uri.Builder();
            form.forEach(body::appendQueryParameter);
            view.postUrl(resolve(url, action.group(1)), body.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
            return null;
        }
        String reply = app.postAsPage(service.group(1), form);
        Matcher event = EVENT.matcher(html);
        Matcher call = BRIDGE_CALL.matcher(html.substring(service.end()));
        if (event.find()) {
            JsonObject answer = JsonParser.parseString(reply).getAsJsonObject();
            if (!"200".equals(answer.get("code").getAsString())) {
                return answer.get("message").getAsString(); // the page shows the refusal
            }
            Uri.Builder address = Uri.parse(event.group(1)).buildUpon();
            JsonObject message = answer.getAsJsonObject("message");
            message.keySet().forEach(key -> address.appendQueryParameter(key, message.get(key).getAsString()));
            shadowOf(view).getWebViewClient().onLoadResource(view, address.build().toString());
        } else if (call.find()) {
            callBridge(call.group(1), reply);
        }
        return null;
    }

    /** A link's address, loaded as the web view does: the app's client may take it, else the page loads. */
    private void load(String href) {
        String address = resolve(url, href);
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, address)) {
            view.loadUrl(address);
            if (client != null) {
                client.onLoadResource(view, address);
            }
        }
    }

    private void callBridge(String name, String argument) {
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) {
                try {
                    method.invoke(bridge, argument);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("The app's bridge has no " + name);
    }

    /** A call's argument: JSON.stringify({...}) gives the object's JSON text, '...' the string. */
    private static String argument(String script) {
        script = script.trim();
        if (script.startsWith("JSON.stringify(")) {
            JsonReader reader = new JsonReader(new StringReader(script.substring("JSON.stringify(".length(), script.length() - 1)));
            reader.setLenient(true); // a script's object: names unquoted, strings in single quotes
            return new Gson().toJson(JsonParser.parseReader(reader));
        }
        return script.substring(1, script.length() - 1);
    }

    private static String resolve(String page, String href) {
        return java.net.URI.create(page).resolve(href).toString();
    }

    /** The choices of the list whose tag ends at the index. */
    private List<String> options(int start) {
        List<String> options = new ArrayList<>();
        Matcher option = OPTION.matcher(html.substring(start, html.indexOf("</select>", start)));
        while (option.find()) {
            options.add(option.group(1).trim());
        }
        return options;
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(tag);
        while (attribute.find()) {
            attributes.put(attribute.group(1), attribute.group(2));
        }
        if (tag.matches("(?s).*\\stype=\"?button\\b.*")) {
            attributes.put("type", "button");
        }
        return attributes;
    }
}
