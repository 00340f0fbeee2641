/*
 * Fetches the bill-pay context from the billpayments endpoint and turns the JSON body into a
 * BillPayConfig. The config is stored on the shared DataStore and returned inside an
 * ObjectResponse. Parsing runs in order: delivery options, accounts, payees, frequency option
 * parameters, the frequency lists built from them, termination options, then the payment history.
 * The history is filled using those frequency parameters and reordered with pending payments
 * first. On a failed call the response wraps a null profile and the stored state is not touched.
 */
package app.requests;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.data.AppState;
import app.data.json.JsonMapper;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.ui.util.UiHelper;
import support.api.ApiHelper;
import app.core.data.store.DataStore;
import app.core.data.model.BillPayState;
import app.core.api.model.option.NamedOption;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.core.api.model.billpay.Account;
import app.core.api.model.billpay.BillPayConfig;
import app.core.api.model.billpay.BillPayIpayDeliveryDay;
import app.core.api.model.billpay.BillPayIpayFrequency;
import app.core.api.model.billpay.BillPayIpayPayee;
import app.core.api.model.billpay.BillPayment;
import app.core.api.model.billpay.DeliveryInfo;
import app.core.api.model.billpay.Frequency;
import app.core.util.format.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads contextual data for Bill Pay.
 */
public class LoadBillPayRequest extends SamiCall<ApiResponse2> {

  public LoadBillPayRequest() {
    super( 1 );
    timeoutMs = 104;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final BasicRequest request = new BasicRequest( params );

    Map<String, String> call = AppState.getSessionParams( request );
    call.put( "impl", "RALTEVIA_IPAY" );
    call.put( "supports-partial-details", "true" );

    ApiResponse2 result = new ApiResponse2( HttpHelper.postJsonRequest( "billpayments",
        call ),
        false );
    // The profile stays null unless the call succeeded, so whoever reads the ObjectResponse must
    // handle a null profile.
    BillPayConfig profile = null;

    if ( result.isSuccessful() ) {
      try {
        JSONObject data = new JSONObject( result.getBody() );
        profile = new BillPayConfig();

        // options may be missing, in which case deliveryInfo is not set. Flags missing inside it
        // read as false through optBoolean.
        if ( data.has( "options" ) ) {
          JSONObject optionsData = data.getJSONObject( "options" );
          DeliveryInfo deliveryInfo = new DeliveryInfo();
          deliveryInfo.deliverByDateModel = optionsData.optBoolean( "useDeliverByDateModel" );
          deliveryInfo.onetimeRecurringModification =
              optionsData.optBoolean( "allowOnetimeRecurringModification" );
          profile.deliveryInfo = deliveryInfo;
        }

        // acctInfo, payeeInfo and billpaymentHistory are required. getJSONArray throws
        // JSONException when any of them is missing, which aborts the whole load.
        JSONArray tempData = data.getJSONArray( "acctInfo" );
        List<Account> tempList = new ArrayList<>();

        for ( int i = 0; i < tempData.length(); ++i ) {
          JSONObject tempDataObj = tempData.getJSONObject( i );

          Account tempAcct = new Account();
          // internalId is set to null for every account from this endpoint.
          tempAcct.internalId = null;
          tempAcct.nickname = tempDataObj.getString( "nickname" );
          tempAcct.accountNumber = tempDataObj.getString( "accountnumber" );
          tempAcct.accountIdFormatted = tempDataObj.getString( "accountIDFormatted" );

          tempList.add( tempAcct );
        }
        profile.accounts = tempList;

        JSONArray payeeData = data.getJSONArray( "payeeInfo" );
        List<BillPayIpayPayee> payees = new ArrayList<>();

        for ( int i = 0; i < payeeData.length(); ++i ) {
          JSONObject tempDataObj = payeeData.getJSONObject( i );
          BillPayIpayPayee payee = new BillPayIpayPayee();
          // id and name are required; nickname, account number, formatted id and payment method
          // become null when absent.
          payee.id = tempDataObj.getString( "id" );
          payee.name = tempDataObj.getString( "name" );
          payee.nickname = UiHelper.optStringOrNull( tempDataObj, "nickname" );
          payee.accountNumber = UiHelper.optStringOrNull( tempDataObj, "accountNumber" );
          payee.accountIdFormatted = UiHelper.optStringOrNull( tempDataObj, "accountIDFormatted" );
          payee.paymentMethod = UiHelper.optStringOrNull( tempDataObj, "paymentMethod" );
          UiHelper.optStringOrNull( tempDataObj, "nextPayDate" );
          UiHelper.optStringOrNull( tempDataObj, "address1" );
          UiHelper.optStringOrNull( tempDataObj, "address2" );
          UiHelper.optStringOrNull( tempDataObj, "city" );
          UiHelper.optStringOrNull( tempDataObj, "state" );
          UiHelper.optStringOrNull( tempDataObj, "zip" );
          UiHelper.optStringOrNull( tempDataObj, "phone" );
          UiHelper.optStringOrNull( tempDataObj, "email" );

          // earliestDeliverByDate is required, since getString throws when the key is missing.
          DateFormatter.parseDate(
              tempDataObj.getString( "earliestDeliverByDate" ) );

          payees.add( payee );
        }
        profile.payees = payees;

        // Parse frequency option parameters.
        JSONObject allFreqData;
        // frequencyOptionParams maps each key to its frequencies, each with its delivery-day
        // options. It must be parsed before frequencyOptions and the history, because both read
        // profile.frequencyParams.
        if ( data.has( "frequencyOptionParams" ) ) {
          allFreqData = data.getJSONObject( "frequencyOptionParams" );

          HashMap<String, List<BillPayIpayFrequency>> allFreqHash = new HashMap<>();
          Iterator<String> iter = allFreqData.keys();

          while ( iter.hasNext() ) {
            String key = iter.next();
            JSONArray freqJsonArray = allFreqData.getJSONArray( key );

            List<BillPayIpayFrequency> freqArray = new ArrayList<>();
            for ( int i = 0; i < freqJsonArray.length(); i++ ) {
              JSONObject freqObj = freqJsonArray.getJSONObject( i );
              BillPayIpayFrequency freq = new BillPayIpayFrequency();
              freq.id = freqObj.getString( "id" );
              freq.label = freqObj.getString( "label" );

              JSONArray optionsArr = freqObj.getJSONArray( "options" );
              List<BillPayIpayDeliveryDay> optionsList = new ArrayList<>();

              for ( int j = 0; j < optionsArr.length(); j++ ) {
                JSONObject optionsObj = optionsArr.getJSONObject( j );
                BillPayIpayDeliveryDay deliveryDay = new BillPayIpayDeliveryDay();
                deliveryDay.setId( optionsObj.getString( "id" ) );
                deliveryDay.label = optionsObj.getString( "label" );
                optionsList.add( deliveryDay );
              }

              freq.options = optionsList;
              freqArray.add( freq );
            }

            allFreqHash.put( key, freqArray );
          }

          profile.frequencyParams = allFreqHash;
        }

        // Parse frequency options.
        if ( data.has( "frequencyOptions" ) ) {
          // The same array is parsed a second time instead of reusing profile.frequencyOptions, so
          // the removal below edits only the list from the second call.
          profile.frequencyOptions = ApiHelper.parseFrequencyOptions(
              data.getJSONArray( "frequencyOptions" ),
              profile.frequencyParams );

          // The recurring frequencies are the same options without "Once".
          List<Frequency> frequencyOptions = ApiHelper.parseFrequencyOptions(
              data.getJSONArray( "frequencyOptions" ),
              profile.frequencyParams );
          int removeIndex = -1;

          // removeIndex ends at the last entry whose code is Once, and only that entry is removed.
          // For example, codes Once, Weekly, Monthly become Weekly, Monthly, and a list without
          // Once is kept whole.
          for ( int j = 0; j < frequencyOptions.size(); j++ ) {
            Frequency f = frequencyOptions.get( j );
            if ( f.code.equals( "Once" ) ) {
              removeIndex = j;
            }
          }

          if ( removeIndex >= 0 ) frequencyOptions.remove( removeIndex );
          profile.recurringFrequencies = frequencyOptions;
        }

        // Parse termination options.
        if ( data.has( "terminateOptions" ) ) {
          JSONArray optionData = data.getJSONArray( "terminateOptions" );
          List<NamedOption> options = new ArrayList<>();

          for ( int i = 0; i < optionData.length(); ++i ) {
            JSONObject objData = optionData.getJSONObject( i );
            // Each termination option is mapped by JsonMapper.parseNamedOption in array order.
            NamedOption option = JsonMapper.parseNamedOption( objData );
            options.add( option );
          }

          profile.terminationOptions = options;
        }

        JSONArray payments = data.getJSONArray( "billpaymentHistory" );
        List<BillPayment> history = new ArrayList<>();

        // Whatever frequencyParams holds after the steps above; this same map is passed to
        // fillBillPayment for every payment.
        final Map<String, List<BillPayIpayFrequency>> frequencies =
            profile.frequencyParams;

        // Build the list of bill payments from the JSON data.
        for ( int i = 0; i < payments.length(); ++i ) {
          JSONObject jsonPayment = payments.getJSONObject( i );
          BillPayment payment = new BillPayment();
          ApiHelper.fillBillPayment(
              payment,
              jsonPayment,
              frequencies );

          history.add( payment );
        }

        // Pending payments first, then the others.
        List<BillPayment> single = new ArrayList<>();
        List<BillPayment> other = new ArrayList<>();

        // A stable two-list partition keeps order within the pending and the other payments. For
        // example, A done, B pending, C done, D pending becomes B, D, A, C.
        for ( BillPayment payment : history ) {
          if ( payment.pending ) {
            single.add( payment );
          } else {
            other.add( payment );
          }
        }

        List<BillPayment> fullList = new ArrayList<>();
        fullList.addAll( single );
        fullList.addAll( other );

        profile.history = fullList;

        // The profile is stored only after every section has parsed, so a JSONException earlier
        // leaves the previous BillPayState in place.
        DataStore environment = (DataStore) AppState.environment;
        environment.profile = new BillPayState( profile );
      } catch ( JSONException ex ) {
        // buildResult declares no checked exceptions, so the JSONException is rethrown unwrapped.
        throw sneakyThrow( ex );
      }
    }

    // Returned even when the call failed, wrapping the raw result with a null profile.
    return new ObjectResponse<>( result, profile );
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
    throw (T) thrown;
  }
}
