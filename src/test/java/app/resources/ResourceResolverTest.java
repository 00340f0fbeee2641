/*
 * Checks how the shared ResourceResolver singleton answers alias lookups. A value from loaded JSON
 * content wins. Otherwise the packaged resource named by the alias key is used, but only if it has
 * the getter's type; if not, the getter gives null or its default. Further tests cover the key
 * display modes, content image URIs, relative reference resolution and placeholder replacement.
 * Every test changes the one static instance, so setUp and tearDown save and restore its content
 * and reset the display modes, keeping tests from leaking into each other.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;

import com.dortevik.firstunited.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.banking.service.resources.ResourceManager;

/** The alias lookup order (loaded content, then the packaged resource of the key and type) and the URI rules. */
@RunWith(RobolectricTestRunner.class)
public class ResourceResolverTest {

    /**
     * Tests use the static instance rather than a new object, so any field they set stays set for
     * later tests unless it is restored.
     */
    private final ResourceResolver resolver = ResourceResolver.instance;
    private MarketingManager saved;

    @Before
    public void setUp() {
        // Captured before each test so tearDown can put back whatever content was installed before
        // the test ran.
        saved = resolver.resources;
    }

    @After
    public void tearDown() {
        resolver.resources = saved;
        // Both modes change what getTextValue returns, so they are reset after every test;
        // textKeyModeShowsKeysOfTextAliasesOnly changes them, and the other tests expect normal
        // text.
        resolver.textKeyMode = false;
        resolver.idMode = -1;
    }

    @Test
    public void loadedContentWinsOverThePackagedResourceOfTheKey() throws Exception {
        // Content is a JSON object with one map per value type. Each entry's name is the alias key
        // without the alias_ prefix, for example sidebar_accountsbutton_txt for
        // R.string.alias_sidebar_accountsbutton_txt.
        resolver.loadResources(new JSONObject()
                .put("strings", new JSONObject().put("sidebar_accountsbutton_txt", "My money"))
                .put("colors", new JSONObject().put("account_even_cell_backgroundcolor_txt", "#102030"))
                .put("integers", new JSONObject().put("application_timeout", 90))
                .put("booleans", new JSONObject().put("is_accounts_enabled", false)));
        assertEquals("My money", resolver.getTextValue(R.string.alias_sidebar_accountsbutton_txt));
        // A loaded color is hex text, and getColor2 returns it as the packed int that
        // Color.parseColor gives, boxed as an Integer.
        assertEquals(Integer.valueOf(Color.parseColor("#102030")), resolver.getColor2(R.string.alias_account_even_cell_backgroundcolor_txt));
        // The default 5 is ignored because the loaded 90 is present.
        assertEquals(90, resolver.getIntegerOr(R.string.alias_application_timeout, 5));
        assertFalse(resolver.getBooleanOr(R.string.alias_is_accounts_enabled, true));
        // getBoolean2 returns a Boolean, so the loaded false comes back as FALSE rather than null.
        assertEquals(Boolean.FALSE, resolver.getBoolean2(R.string.alias_is_accounts_enabled));
    }

    @Test
    public void withoutContentTheTypedGetterTakesThePackagedResourceOrItsDefault() throws Exception {
        // With no content at all, each value comes from the app's packaged resource of the same
        // key: the string, color, integer and bool checked below.
        resolver.setResources(null);
        assertEquals("Accounts", resolver.getTextValue(R.string.alias_sidebar_accountsbutton_txt));
        assertEquals(Integer.valueOf(Color.parseColor("#F5F5F5")), resolver.getColor2(R.string.alias_account_even_cell_backgroundcolor_txt));
        assertEquals(Integer.valueOf(60), resolver.getInteger2(R.string.alias_application_timeout));
        assertTrue(resolver.getBooleanOr(R.string.alias_is_accounts_enabled, false));

        // content without the key falls through as well
        resolver.loadResources(new JSONObject().put("strings", new JSONObject().put("other", "x")));
        // A strings map that lacks the key does not hide the packaged string.
        assertEquals("Accounts", resolver.getTextValue(R.string.alias_sidebar_accountsbutton_txt));

        // only a resource of the getter's type counts: is_accounts_enabled is a bool, not an integer or string
        assertNull(resolver.getInteger2(R.string.alias_is_accounts_enabled));
        // getIntegerOr falls back to its default 7 where getInteger2 gave null, because the key
        // names a bool.
        assertEquals(7, resolver.getIntegerOr(R.string.alias_is_accounts_enabled, 7));
        // The reverse holds too: a key that names a string yields no Boolean.
        assertNull(resolver.getBoolean2(R.string.alias_sidebar_accountsbutton_txt));
        assertNull(resolver.getTextValue(R.string.alias_is_accounts_enabled));
        // getText here returns its default where getTextValue gave null for the same non-text key.
        assertEquals("fallback", resolver.getText(R.string.alias_is_accounts_enabled, "fallback"));
    }

    @Test
    public void textKeyModeShowsKeysOfTextAliasesOnly() {
        resolver.textKeyMode = true;
        // With textKeyMode on, a text alias returns the alias resource's own name instead of its
        // text.
        assertEquals("alias_sidebar_accountsbutton_txt", resolver.getTextValue(R.string.alias_sidebar_accountsbutton_txt));
        resolver.idMode = 2;
        // idMode changes the form of the shown key: with 2 it is a_sidebar_accountsbutton_txt, and
        // with 0 it is the bare key without the alias_ prefix.
        assertEquals("a_sidebar_accountsbutton_txt", resolver.getTextValue(R.string.alias_sidebar_accountsbutton_txt));
        resolver.idMode = 0;
        assertEquals("sidebar_accountsbutton_txt", resolver.getTextValue(R.string.alias_sidebar_accountsbutton_txt));
        // The bool getter ignores textKeyMode, so the packaged value is still read.
        assertTrue(resolver.getBooleanOr(R.string.alias_is_accounts_enabled, false));
    }

    @Test
    public void contentImagesComeFromTheLoadedUriThenThePackagedDrawable() throws Exception {
        // An images entry maps an image name to an object whose uri field holds the remote
        // address.
        resolver.setResources(new ResourceManager(new JSONObject().put("images",
                new JSONObject().put("banner", new JSONObject().put("uri", "https://cdn.example/b.png")))));
        assertEquals(Uri.parse("https://cdn.example/b.png"), resolver.getContentImageUri("banner", true));
        assertEquals(MarketingManager.ImageKind.WEB_RESOURCE, resolver.getResourceType("banner"));
        // The second argument allows the packaged drawable as a fallback; with false, an image
        // that exists only as a packaged drawable gives Uri.EMPTY.
        assertEquals(Uri.EMPTY, resolver.getContentImageUri("a2a_add_account_button_img", false));
        // With true, the result is a resource URI whose last path segment is the drawable's
        // numeric id.
        assertEquals(String.valueOf(R.drawable.a2a_add_account_button_img),
                resolver.getContentImageUri("a2a_add_account_button_img", true).getLastPathSegment());
        // A name found neither in content nor among the drawables gives Uri.EMPTY even with the
        // fallback allowed.
        assertEquals(Uri.EMPTY, resolver.getContentImageUri("no_such_image", true));
    }

    @Test
    public void referencesResolveAgainstTheBaseLikeRelativeLinks() {
        // The base has both a file name and a query, so the cases below show which parts a
        // reference keeps and which it replaces.
        Uri base = Uri.parse("https://bank.example/app/pages/index.html?x=1");
        // A bare file name replaces the last path segment and drops the base query.
        assertEquals("https://bank.example/app/pages/help.html", ResourceResolver.resolveUri(base, "help.html").toString());
        // When the base path ends in a slash, the reference is appended below it.
        assertEquals("https://bank.example/app/pages/a/b", ResourceResolver.resolveUri(Uri.parse("https://bank.example/app/pages/"), "a/b").toString());
        // A leading slash keeps only the scheme and host, and the reference's own query comes
        // along.
        assertEquals("https://bank.example/root?q=2", ResourceResolver.resolveUri(base, "/root?q=2").toString());
        // A query-only reference keeps the whole base path and swaps just the query.
        assertEquals("https://bank.example/app/pages/index.html?y=3", ResourceResolver.resolveUri(base, "?y=3").toString());
        // A reference starting with two slashes keeps the base scheme but takes a new host.
        assertEquals("https://other.example/p", ResourceResolver.resolveUri(base, "//other.example/p").toString());
        // A reference with its own scheme is returned unchanged.
        assertEquals("mailto:help@bank.example", ResourceResolver.resolveUri(base, "mailto:help@bank.example").toString());
        // Empty and null references both give Uri.EMPTY, not the base.
        assertEquals(Uri.EMPTY, ResourceResolver.resolveUri(base, ""));
        assertEquals(Uri.EMPTY, ResourceResolver.resolveUri(base, null));

        // jsonUri is saved and put back by hand because tearDown does not restore it.
        Uri savedJson = resolver.jsonUri;
        resolver.jsonUri = Uri.parse("https://bank.example/sami/securedappservices");
        // getJsonUri appends a slash, the name and .json to jsonUri.
        assertEquals("https://bank.example/sami/securedappservices/accounts.json", resolver.getJsonUri("accounts").toString());
        resolver.jsonUri = savedJson;
    }

    @Test
    public void placeholderTakesTheReplacementLiterally() {
        // Only the first %@ is replaced, and the dollar sign in the replacement is copied as-is.
        assertEquals("Pay $5.00 now, %@", ResourceResolver.replacePlaceholder("Pay %@ now, %@", "$5.00").toString());
        // A null argument leaves the text, placeholder included, unchanged.
        assertEquals("Hello %@", ResourceResolver.applyPlaceholders("Hello %@", null).toString());
    }
}
