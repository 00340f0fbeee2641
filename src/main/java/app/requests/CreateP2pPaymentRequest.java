/*
 * Schedules a person-to-person payment by turning a ScheduledPayment into two JSON strings,
 * payment and payee, and posting them with the session parameters to internal_p2p_payment_create.
 * The payment JSON carries amount, source account, next date, frequency and any termination limit.
 * The payee JSON is either just an existing payee id or the full details of a new payee. A
 * successful response marks the scheduled payments, payees and full data caches stale.
 * postProcess, which never inspects the result, reports a qualifying action to the rating store
 * whenever one is present.
 */
package app.requests;

import android.text.TextUtils;

import com.dortevik.App;

import api.request.P2pRequest;
import api.request.params.RequestParams;
import app.payments.model.Payee;
import app.payments.model.PaymentsState;
import app.payments.model.ScheduledPayment;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.ui.util.UiHelper;
import app.core.data.store.DataStore;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.core.api.model.response.ApiResponse2;
import app.core.util.format.DateFormatter;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a new scheduled P2P payment.
 */
public class CreateP2pPaymentRequest extends SamiCall<ApiResponse2> {

  public final ScheduledPayment payment;

  public CreateP2pPaymentRequest( ScheduledPayment payment ) {
    super( 19 );
    timeoutMs = 102;
    this.payment = payment;
  }

  @Override
  public void postProcess( ApiResponse2 result ) {
    // getStore may return null, which is checked. A non-null store is cast to RatingManager, so a
    // store of another type would throw ClassCastException.
    final RatingStore ratingStore = App.sharedInstance.getStore();
    if ( ratingStore != null ) {
      ((RatingManager) ratingStore)
          .onRatingEvent( RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED );
    }
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final P2pRequest request = new P2pRequest( params );
    final DataStore environment = App.sharedInstance.appConfig;
    // The payments state whose scheduledPayments and payees lists are marked stale after a
    // successful create.
    final PaymentsState cache = environment.journal;

    Map<String, String> call = AppState.getSessionParams( request );
    try {
      AccountSummary account = payment.getBankAccount();
      Payee payee = payment.getPayee();

      JSONObject paymentObject = new JSONObject();
      paymentObject.put( "amount", payment.getAmount() );
      paymentObject.put( "accountId", account.getAccountNumber() );
      paymentObject.put( "accountType", account.getBranchCode() );
      paymentObject.put( "date", DateFormatter.formatRequestDate( payment.getNextDate() ) );

      RecurringSchedule data = payment.getStatusInfo();
      // With no recurring schedule the payment is sent as OneTime, and no count, endDate or
      // recurrence keys are added.
      if ( data == null ) {
        paymentObject.put( "frequency", "OneTime" );
      } else {
        // Without a termination condition only frequency is sent for a recurring payment.
        if ( data.terminationCondition != null ) {
          NavigationPolicy option = data.terminationCondition;

          // The termination type picks the extra key: NUMBER adds count, END_DATE adds endDate,
          // and any other type adds neither. recurrence is still sent with the type identifier in
          // every case.
          switch ( option.type ) {
            case NUMBER:
              // The count uses a locale-independent integer format with ASCII digits and no
              // grouping. For example, 1200 is sent as "1200".
              NumberFormat formatter = NumberFormat.getIntegerInstance( Locale.ROOT );
              formatter.setGroupingUsed( false );
              String countData = formatter.format( option.value );
              paymentObject.put( "count", countData );
              break;
            case END_DATE:
              // option.value is cast to Date here, so an END_DATE option must hold a Date or a
              // ClassCastException is thrown.
              String endDate = DateFormatter.formatRequestDate( (Date) option.value );
              paymentObject.put( "endDate", endDate );
              break;
            default:
              break;
          }
          paymentObject.put( "recurrence", option.type.identifier );
        }
        paymentObject.put( "frequency", data.frequency.identifier.value );
      }

      // org.json's put with a null value removes the key, so a payment without a description is
      // sent with no memo key.
      paymentObject.put(
          "memo",
          payment.getDescription() == null ? null : payment.getDescription().toString() );

      JSONObject payeeObject = new JSONObject();
      // An existing payee is referenced by its id alone. Otherwise the names, nickname and account
      // number are sent, plus savePayee taken from isEnabled.
      if ( payee.getId() != null ) {
        payeeObject.put( "id", payee.getId().value );
      } else {
        if ( !TextUtils.isEmpty( payee.getNickname() ) ) {
          payeeObject.put( "nickname", payee.getNickname() );
        }
        payeeObject.put( "firstName", payee.getFirstName() );
        payeeObject.put( "lastName", payee.getLastName() );
        payeeObject.put( "nickname", payee.getNickname() );
        payeeObject.put( "accountNumber", payee.getAccountNumber() );
        // accountType is added only when the new payee has an account attached.
        if ( payee.getAccount() != null ) {
          payeeObject.put( "accountType", payee.getAccount().getId().value );
        }
        payeeObject.put( "savePayee", payee.isEnabled() );
      }

      // Both objects travel as JSON text inside the flat string parameter map.
      call.put( "payment", paymentObject.toString() );
      call.put( "payee", payeeObject.toString() );
    } catch ( JSONException e ) {
      // buildResult declares no checked exceptions, so the JSONException is rethrown unwrapped.
      throw sneakyThrow( e );
    }

    final ApiResponse2 result = new ApiResponse2( HttpHelper.postJsonRequest( "internal_p2p_payment_create",
        call ),
        true);
    // The caches are invalidated only on success; a failed create leaves them as they are.
    if ( result.isSuccessful() ) {
      cache.scheduledPayments.stale = true;
      cache.payees.stale = true;
      environment.getAll().stale = true;
    }
    return result;
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
    throw (T) thrown;
  }
}
