/*
 * Loads the app's remote content and marketing configuration in two fetches. buildResult first
 * fetches content.json for the content path and preferred language and loads it into the shared
 * ResourceResolver. It then gathers device data and an optional risk score and fetches the
 * organization feature data, which it parses into the resolver's MarketingManager: feature
 * section, languages, P2P option, campaigns, organization name and an optional public key. Either
 * fetch failing returns that failed response at once. postProcess reads a result's body as a
 * SessionStatus that drives the unread-message badge and widget enabling.
 */
package app.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.talratia.tas.TAS_CLIENT_INFO;
import com.talratia.tas.atasImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppState;
import app.mobile.api.model.feature.Campaign;
import app.mobile.api.model.feature.CampaignContainer;
import app.data.feature.FeatureGroup;
import app.mobile.api.model.feature.SurveyItem;
import app.mobile.api.model.language.Language;
import app.mobile.api.model.p2p.P2pOption;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.idling.AppContext;
import e.f.b.risk.EmptyRiskProvider;
import e.f.b.risk.RiskMode;
import e.f.b.risk.RiskProvider;
import e.f.b.risk.RiskResult;
import e.f.b.risk.TalratiaRiskProvider;
import app.account.SessionStatus;
import app.sami.calls.SamiCall;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import androidx.preference.PreferenceManager;

public class LoadContentRequest extends SamiCall<ApiResponse2> {

    /**
     * Path segment placed after the content base URI and before the language segment.
     */
    public final String contentPath;

    public LoadContentRequest( String contentPath ){
        super( 1007 );
        this.timeoutMs = 104;

        this.contentPath = contentPath;
    }

    @Override
    public void postProcess( ApiResponse2 result ) throws JSONException {
        // The whole result body is parsed as the session status; a body that is not a JSON object
        // throws JSONException out of postProcess.
        final SessionStatus status = new SessionStatus( new JSONObject( result.getBody() ) );
        ResourceResolver.instance.config = status;

        //Update the number of unread messages
        App.sharedInstance.appConfig.badges.updateBadgeCount( R.id.btn_secure_email, status.unreadMessages );

        // Enable the widget when the resources enable both the widget and background sync
        if( ResourceResolver.instance.getBooleanOr( R.string.alias_is_widget_enabled, false ) && ResourceResolver.instance.getBooleanOr( R.string.alias_is_background_sync_enabled, false ) ) {

            App.sharedInstance.setWidgetEnabled( true );
        }
    }

    @Override
    public ApiResponse2 buildResult( RequestParams reqParams ){
        try {
            final ResourceResolver resolver = ResourceResolver.instance;

            BasicRequest context = new BasicRequest( reqParams );

            //Retrieve the android content
            Uri contentPath = MarketingManager.current.contentUri.buildUpon()
                    .appendEncodedPath( this.contentPath ).appendEncodedPath( UiHelper.getLanguagePreference() ).appendEncodedPath( "content.json" ).build();
            Map<String, String> body = HttpHelper.fetchWithQuery( contentPath, Collections.<String, String>emptyMap() );
            ApiResponse2 response = new ApiResponse2( body, false );
            // A failed content fetch returns its own response before anything is loaded, so
            // resources and marketing state are left unchanged.
            if( !response.isSuccess() ) {
                return response;
            }

            JSONObject token = new JSONObject( response.getBody() );

            resolver.loadResources( token );


            //Apply the default resource values
            resolver.setResources( MarketingManager.current.resourceManager );


            // The feature URI comes from MarketingManager.current, the same manager whose content
            // URI was used above.
            Uri marketingPath = MarketingManager.current.orgFeatureUri;


            final Context appContext = App.sharedInstance;

            // Retrieve the risk results
            Map<String, Integer> riskResults;
            // When Talratia is disabled, no SDK call is made and the score is sent as "{}".
            if( resolver.getBooleanValue( R.string.alias_is_talratia_enabled ) ) {

                RiskMode mode = RiskMode.AUTONOMOUS_WITH_SERVICE;
                RiskProvider provider = new TalratiaRiskProvider( null );
                TAS_CLIENT_INFO info = new TAS_CLIENT_INFO();
                info.setVendorId( appContext.getString( R.string.talratia_vendor_id ) );
                info.setClientId( appContext.getString( R.string.talratia_client_id ) );
                info.setComment( appContext.getString( R.string.talratia_comment ) );
                info.setClientKey( appContext.getString( R.string.talratia_client_key ) );
                try {
                    // Any return code other than the two accepted values throws, and the catch
                    // below turns that into a fallback to the empty provider; an exception from
                    // the SDK call itself takes the same path.
                    int code = atasImpl.TasInitializeImpl( appContext, info, 32, false, null );
                    if( code != -9 && code != 0 ) {
                        throw new RuntimeException( "talratia SDK failed initialization with code - " + code );
                    }
                } catch( Exception e ) {
                    e.getMessage();
                    e.printStackTrace();
                    // Fall back to the empty provider when initialization fails
                    provider = new EmptyRiskProvider( null );
                }
                RiskResult result;
                try {
                    result = provider.getRiskResult();
                } finally {
                    // Make sure to call .d() even if exception is thrown
                    com.talratia.tas.e_2.d();
                }
                // Any result that is not a SuccessResult, including null, yields an empty map.
                riskResults = result instanceof RiskResult.SuccessResult ? ( (RiskResult.SuccessResult) result ).itemCounts : Collections.<String, Integer>emptyMap();
            } else {



                riskResults = Collections.emptyMap();
            }

            String serviceVersionId = App.sharedInstance.getString( R.string.marketing_messages_serviceversionid );

            // Assemble the device data
            Map<String, String> deviceData = new HashMap<>();
            deviceData.put( "did", AppState.appData.getDid() );
            deviceData.put( "os_version", AppState.appData.osVersion );
            // Manufacturer and model are joined by one space, so manufacturer M and model X1 give
            // "M X1".
            deviceData.put( "device_model", Build.MANUFACTURER + " " + Build.MODEL );
            // The risk counts are serialized as a JSON object, so a map holding a=1 is sent as
            // {"a":1}.
            deviceData.put( "score", new JSONObject( riskResults ).toString() );
            deviceData.put( "serviceversion_id", serviceVersionId );

            // Make the request
            body = HttpHelper.fetchWithQuery( marketingPath, deviceData );
            response = new ApiResponse2( body, false );
            // A failed feature fetch returns after resources were already loaded, so the resolver
            // keeps the new content while the marketing data stays as before.
            if( !response.isSuccess() ) {
                return response;
            }

            String json = response.getBody();
            JSONObject data = new JSONObject( json );

            // The manager filled below is the resolver's resources field, so the parsed data lands
            // wherever the resolver points after setResources.
            final MarketingManager marketingManager = resolver.resources;
            // uptimeMillis counts from boot and pauses in deep sleep, so lastUpdated is comparable
            // only with other uptime readings from the same boot.
            marketingManager.lastUpdated = SystemClock.uptimeMillis();
            // The FEATURE section is required: getJSONObject throws JSONException when its key is
            // missing, which ends the load before languages and campaigns are parsed.
            marketingManager.loadSection( data.getJSONObject( MarketingManager.Section.FEATURE.key ), MarketingManager.Section.FEATURE );

            // Parse the app languages
            JSONArray jLanguages = data.getJSONArray( "appLanguages" );
            ArrayList<Language> languages = new ArrayList<>( jLanguages.length() );
            for( int i = 0; i < jLanguages.length(); i++ ) {
                JSONObject languageJ = jLanguages.getJSONObject( i ).getJSONObject( "language" );
                languages.add( new Language( languageJ ) );
            }
            marketingManager.languages = languages;

            // Use the received P2P options, else the ones from the resources
            Map<String, String> settings = marketingManager.settings;
            JSONObject p2pOptions;
            // The options key name is looked up in string resources; received settings win, and
            // otherwise the resource text is parsed as the options.
            if( !settings.containsKey( AppContext.getInstance().context.getString( R.string.alias_p2poptions ) ) ) {
                p2pOptions = new JSONObject( ResourceResolver.instance.getTextValue( R.string.alias_p2poptions ) );
            } else {
                p2pOptions = new JSONObject( marketingManager.settings.get( AppContext.getInstance().context.getString( R.string.alias_p2poptions ) ) );
            }
            // Only the first key of the options object is used, so {"full":{...}} gives key full;
            // an empty object has no first key, and keys().next() throws NoSuchElementException.
            String p2pKey = p2pOptions.keys().next();
            JSONObject p2pOptionJ = p2pOptions.getJSONObject( p2pKey );
            marketingManager.p2pOption = new P2pOption( p2pKey, p2pOptionJ );

            if( data.isNull( "messages" ) ) {
                new ArrayList<>( 0 );
            } else {
                JSONArray jSurveys = data.getJSONArray( "messages" );
                ArrayList<SurveyItem> surveys = new ArrayList<>();
                for( int i = 0; i < jSurveys.length(); i++ ) {
                    JSONObject surveyJ = jSurveys.getJSONObject( i );
                    SurveyItem survey = new SurveyItem();
                    UiHelper.optStringOrNull( surveyJ, "survey_id" );
                    surveys.add( survey );
                }
            }

            JSONObject item;
            ArrayList<Campaign> list;
            ArrayList<FeatureGroup> LowerList;
            // A null or missing campaign list keeps the existing container and only creates an
            // empty one when none exists, while a present list always replaces the container.
            if( data.isNull( "campaign_marketingmessages" ) ) {

                final CampaignContainer container = marketingManager.campaignContainer;
                if( container == null ) {
                    marketingManager.campaignContainer = new CampaignContainer();
                }
            } else {

                final CampaignContainer container = new CampaignContainer();
                // The new container is installed before its campaigns are parsed, so a
                // JSONException midway leaves it attached without the parsed campaigns.
                marketingManager.campaignContainer = container;

                JSONArray jCampaigns = data.getJSONArray( "campaign_marketingmessages" );
                list = new ArrayList<>();
                for( int i = 0; i < jCampaigns.length(); i++ ) {

                    item = jCampaigns.getJSONObject( i );
                    Campaign campaign = new Campaign();
                    UiHelper.optStringOrNull( item, "campaign_external_id" );

                    // marketingmessages is required in each campaign and filename_link in each
                    // message; the other message fields are optional.
                    JSONArray jMessages = item.getJSONArray( "marketingmessages" );
                    LowerList = new ArrayList<>();
                    for( int k = 0; k < jMessages.length(); k++ ) {
                        JSONObject marketingItemJ = jMessages.getJSONObject( k );

                        FeatureGroup marketingItem = new FeatureGroup();
                        marketingItem.filenameLink = marketingItemJ.getString( "filename_link" );
                        marketingItem.filenameUrl = UiHelper.optStringOrNull( marketingItemJ, "filename_url" );
                        marketingItem.screenReaderText = UiHelper.optStringOrNull( marketingItemJ, "screen_reader_text" );
                        // optBoolean and optInt fall back to false and 0 when the keys are
                        // missing.
                        marketingItem.closable = marketingItemJ.optBoolean( "is_closable" );
                        marketingItem.messageId = marketingItemJ.optInt( "message_id" );

                        marketingItemJ.optBoolean( "use_images_url" );

                        FeatureGroup.Placement placement;
                        // String.valueOf turns a missing value into "null", which avoids a
                        // NullPointerException in the switch and falls to UNKNOWN; matching is
                        // exact and case-sensitive, so "sidebar" here gives UNKNOWN while
                        // "Sidebar" gives SIDEBAR.
                        switch( String.valueOf( UiHelper.optStringOrNull( marketingItemJ, "placement" ) ) ) {
                            case "Sidebar":
                                placement = FeatureGroup.Placement.SIDEBAR;
                                break;
                            case "PreLogin":
                                placement = FeatureGroup.Placement.PRE_LOGIN;
                                break;
                            case "Feature Specific":
                                placement = FeatureGroup.Placement.FEATURE_SPECIFIC;
                                break;
                            default:
                                placement = FeatureGroup.Placement.UNKNOWN;
                        }
                        marketingItem.placement = placement;

                        // Feature names map to channels the same way, so an unlisted spelling such
                        // as "Transfer" falls to UNKNOWN because only "transfer" matches.
                        switch( String.valueOf( UiHelper.optStringOrNull( marketingItemJ, "feature" ) ) ) {
                            case "mainoptions":
                                marketingItem.channel = FeatureGroup.DepositChannel.MAIN_OPTIONS;
                                break;
                            case "accounts":
                                marketingItem.channel = FeatureGroup.DepositChannel.ACCOUNTS;
                                break;
                            case "banner":
                                marketingItem.channel = FeatureGroup.DepositChannel.BANNER;
                                break;
                            case "sidebar":
                                marketingItem.channel = FeatureGroup.DepositChannel.SIDEBAR;
                                break;
                            case "transfer":
                                marketingItem.channel = FeatureGroup.DepositChannel.TRANSFERS;
                                break;
                            case "remotedeposit":
                                marketingItem.channel = FeatureGroup.DepositChannel.RDC;
                                break;
                            case "P2P":
                                marketingItem.channel = FeatureGroup.DepositChannel.FULL_P2P;
                                break;
                            case "billpay":
                                marketingItem.channel = FeatureGroup.DepositChannel.BILL_PAY;
                                break;
                            case "picturepay":
                                marketingItem.channel = FeatureGroup.DepositChannel.PICTURE_PAY;
                                break;
                            case "a2a":
                                marketingItem.channel = FeatureGroup.DepositChannel.A2A;
                                break;
                            case "c2c":
                                marketingItem.channel = FeatureGroup.DepositChannel.C2C;
                                break;
                            case "ip2p":
                                marketingItem.channel = FeatureGroup.DepositChannel.INTERNALP2P;
                                break;
                            case "cards":
                                marketingItem.channel = FeatureGroup.DepositChannel.CARDS;
                                break;
                            case "businesspayments":
                                marketingItem.channel = FeatureGroup.DepositChannel.BUSINESS;
                                break;
                            case "approvals":
                                marketingItem.channel = FeatureGroup.DepositChannel.APPROVALS;
                                break;
                            default:
                                marketingItem.channel = FeatureGroup.DepositChannel.UNKNOWN;
                        }


                        LowerList.add( marketingItem );
                    }

                    campaign.messages = LowerList;
                    list.add( campaign );
                }

                container.campaigns = list;
            }

            if( marketingManager != null ) {
                String organizationName = "";
                // A missing or null preferred name leaves the organization name as the empty
                // string rather than null.
                if( !data.isNull( "organization_preferred_name" ) ) {
                    organizationName = data.optString( "organization_preferred_name" );
                }
                marketingManager.organizationName = organizationName;
            }


            //Store the public key when one is provided
            if( data.has( "pbkey" ) ) {
                // A present pbkey replaces the stored SamiPubKey through apply(), which writes
                // asynchronously; without the key, any earlier value stays in place.
                PreferenceManager.getDefaultSharedPreferences( App.sharedInstance.getApplicationContext() ).edit().putString( "SamiPubKey", data.getString( "pbkey" ) ).apply();
            }

            // On success the marketing response is returned, not the content response.
            return response;
        } catch( JSONException | IOException jsonError ) {
            // Checked parse and I/O errors leave as the same exception objects, unwrapped, even
            // though buildResult declares no checked exceptions.
            throw sneakyThrow( jsonError );
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
