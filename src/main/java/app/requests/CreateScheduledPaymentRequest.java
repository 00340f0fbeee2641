/*
 * Schedules a bill payment to an existing payee template by posting flat string parameters to
 * ppschedulebillpayment. The Payment's payee id, account number, formatted amount, optional
 * recurrence, start date, non-business-day option and memo are copied into the session parameter
 * map. A successful response marks the contacts data stale. postProcess reports a qualifying
 * action to the rating store when one is present, without looking at the result.
 */
package app.requests;

import com.dortevik.App;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import support.api.ApiHelper;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.model.payee.Payment;
import app.core.api.model.response.ApiResponse2;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.Date;
import java.util.Map;

/**
 * Creates a new scheduled payment.
 */
public class CreateScheduledPaymentRequest extends SamiCall<ApiResponse2> {

  public final Payment schedule;

  public CreateScheduledPaymentRequest( Payment schedule ) {
    super( 3 );
    this.schedule = schedule;
    timeoutMs = 102;
  }

  @Override
  public void postProcess( ApiResponse2 result ) {
    final RatingStore ratingStore = App.sharedInstance.getStore();
    // The store is cast to RatingManager, so a store of another type would throw
    // ClassCastException.
    if ( ratingStore != null ) {
      ((RatingManager) ratingStore)
          .onRatingEvent( RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED );
    }
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final BasicRequest request = new BasicRequest( params );

    Map<String, String> call = AppState.getSessionParams( request );
    call.put( "template_id", schedule.payee.id );
    call.put( "accountnumber", schedule.account.getAccountNumber() );
    call.put( "amount", MoneyParser.formatAmount( schedule.amount ) );

    // Without a recurrence, no frequency, terminatecondition or limit keys are sent.
    if ( schedule.recurrence != null ) {
      RecurringSchedule data = schedule.recurrence;

      if ( data.terminationCondition != null ) {
        NavigationPolicy terminationOption = data.terminationCondition;
        // The termination type is sent as the code ApiHelper.terminationCode maps it to.
        call.put(
                "terminatecondition",
                ApiHelper.terminationCode( terminationOption.type ) );

        // A limit key is added only for END_DATE or NUMBER with a non-null value. For example,
        // NUMBER with value 12 sends untiltotalpayments as "12" through String.valueOf. Other
        // types send only terminatecondition.
        if ( terminationOption.type == NavigationPolicy.TerminationType.END_DATE &&
            terminationOption.value != null ) {
          call.put(
              "untilbutnotafterdate",
              DateFormatter.formatRequestDate( (Date) terminationOption.value ) );
        } else if ( terminationOption.type == NavigationPolicy.TerminationType.NUMBER
                && terminationOption.value != null ) {
          call.put(
              "untiltotalpayments",
              String.valueOf( terminationOption.value ) );
        }
      }

      call.put(
          "frequency",
          schedule.recurrence.frequency.identifier.value );
    }

    // The start date uses formatDate, while the end date above uses formatRequestDate.
    call.put(
        "startingdate",
        DateFormatter.formatDate( schedule.date ) );
    call.put(
        "nonbusinessdayoption",
        schedule.nonBusinessDayOption.option );
    call.put(
        "memo",
        schedule.memo );

    final ApiResponse2 result = new ApiResponse2( HttpHelper.postJsonRequest( "ppschedulebillpayment",
        call ),
        true);
    // Only a successful schedule invalidates the contacts data.
    if ( result.isSuccessful() ) {
      App.sharedInstance.appConfig.contacts.stale = true;
    }
    return result;
  }
}
