/*
 * Produces a RiskResult from the current assessment. It first checks for the -6 background status,
 * reads every item's name and value into a map, gathers removal cookies when an item named
 * malware.any appears, and optionally logs the items. Once the assessment object is obtained, a
 * finally block releases it on every exit. Any failing status becomes an ErrorResult carrying its
 * code instead of an exception.
 */
package e.f.b.risk;

import android.text.TextUtils;
import android.util.Log;

import com.talratia.tas.TAS_DRA_ITEM_INFO;
import com.talratia.tas.TAS_INT_REF;
import com.talratia.tas.TAS_OBJECT;
import com.talratia.tas.TAS_OBJECT_REF;
import com.talratia.tas.TAS_STRING_REF;
import com.talratia.tas.e_2;

import app.ui.util.UiHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * {@link RiskProvider} implementation for Talratia.
 */
public class TalratiaRiskProvider extends RiskProvider {

  /**
   * The switch map argument is ignored.
   */
  public TalratiaRiskProvider( RiskModeSwitchMap map ) {
  }

  @Override public RiskResult getRiskResult() {
    // To log anything: adb shell setprop log.tag.TalratiaUtils D
    // To turn off: adb shell setprop log.tag.TalratiaUtils ""
    HashMap<String, Integer> itemCounts = new HashMap<String, Integer>();
    // Stays null unless an item named malware.any is seen; then it holds whatever
    // getRemovalCookies returns, which may itself be null.
    Map<String, String> removalCookies = null;

    // -6: background operations did not complete in time
    int waitStatus = e_2.a( 15 * 1000 );
    // Returned before any object is obtained, so there is nothing to release.
    if( waitStatus == -6 ) {
      return new RiskResult.ErrorResult( "talratia background operations timed out" );
    }

    TAS_OBJECT scoreObject = null;
    try {

      // Get an iterable collection (list) of risk score items.
      {

        final TAS_OBJECT_REF riskAccessRef = new TAS_OBJECT_REF();
        final int riskScoreStatus = e_2.a( riskAccessRef.a() );
        // scoreObject is still null here, so the finally block releases nothing.
        if( riskScoreStatus != 0 ) {
          return new RiskResult.ErrorResult( "TasDraGetRiskAssessment() failed; retCode: " + riskScoreStatus );
        }

        scoreObject = riskAccessRef.get_value();

        final TAS_INT_REF riskItemCountRef = new TAS_INT_REF();
        final int riskItemCountStatus = e_2.a( scoreObject == null ? 0L : scoreObject.a(), riskItemCountRef.a() );
        // From here on scoreObject is set, so each early return still reaches the release in
        // finally.
        if( riskItemCountStatus != 0 ) {
          return new RiskResult.ErrorResult( "TasDraGetRiskItemCount() failed; retCode: " + riskItemCountStatus );
        }

        final int itemCount = riskItemCountRef.get_value();
        for( int itemIndex = 0; itemIndex < itemCount; itemIndex++ ) {

          TAS_DRA_ITEM_INFO riskItemInfo = new TAS_DRA_ITEM_INFO();
          int iriStatus = UiHelper.getDraItemInfo( scoreObject, itemIndex, riskItemInfo );
          if( iriStatus != 0 ) {
            // The first failing index aborts the whole result, and the counts gathered so far are
            // dropped.
            return new RiskResult.ErrorResult( "TasDraGetRiskAssessmentItemByIndex() failed on index " + itemIndex + " with code: " + iriStatus );
          }

          // Item names are map keys, so a repeated name keeps only the later value.
          itemCounts.put( riskItemInfo.getItemName(), riskItemInfo.getItemValue() );

          // if this is the malware item: then we also need to get the removal cookies
          if( "malware.any".equals( riskItemInfo.getItemName() ) ) {
            // Cookies are read from the whole assessment object; a second malware.any item would
            // replace the earlier map.
            removalCookies = getRemovalCookies( scoreObject );
          }
        }

        // Logging happens only when the TalratiaUtils tag is loggable at DEBUG; entries are
        // numbered from 1.
        if( Log.isLoggable( "TalratiaUtils", Log.DEBUG ) ) {
          // zip pairs each map entry with a number from 1 to itemCount and stops at the shorter
          // source. Numbering therefore follows HashMap order, not item index, and repeated names
          // yield fewer lines. The work runs on the computation scheduler, off the calling thread.
          rx.Observable.zip( rx.Observable.from( itemCounts.entrySet() ),
                   rx.Observable.range( 1, itemCount ),
                   new rx.functions.Func2() {
                     @Override public Object call( Object entryObject, Object itemNumberObject ) {
                       Map.Entry items = (Map.Entry) entryObject;
                       Integer itemNumber = (Integer) itemNumberObject;
                       return String.format( Locale.US, "%2d. %s = %s", itemNumber, items.getKey(), items.getValue() );
                     }
                   } )
              .startWith( "Calculated Risk Items:" )
              .subscribeOn( rx.schedulers.Schedulers.computation() )
              .observeOn( rx.schedulers.Schedulers.io() )
              .subscribe( new rx.functions.Action1() {
                @Override public void call( Object value ) {
                }
              } );
        }
      }
    }
    finally {
      if( scoreObject != null ) {
        UiHelper.releaseTasObject( scoreObject );
      }
    }

    // itemCounts is empty if the assessment reports zero items.
    return new RiskResult.SuccessResult( itemCounts, removalCookies );
  }

  /**
   * Maps each detected_info entry's name to its removal_cookie. Returns an empty immutable map for
   * zero entries, and null when any lookup fails, discarding the pairs already read. Entries with
   * an empty name or cookie are skipped, and a repeated name keeps the last cookie.
   */
  public final Map<String, String> getRemovalCookies( TAS_OBJECT scoreObject ) {
    Map<String, String> removalCookies;
    removalCookies = new HashMap<String, String>();

    int objectReturnCode;
    final TAS_INT_REF detectedInfoCount = new TAS_INT_REF();
    objectReturnCode = e_2.a( scoreObject == null ? 0L : scoreObject.a(),
                                "detected_info",
                                detectedInfoCount.a() );
    if( objectReturnCode == 0 ) {
      final int count = detectedInfoCount.get_value();
      if( count == 0 ) {
        // Collections.emptyMap is immutable, so callers cannot add to this result.
        removalCookies = Collections.emptyMap();
      }
      else {
        for( int i = 0; i < count; i++ ) {
          final TAS_OBJECT_REF removalCookie = new TAS_OBJECT_REF();
          objectReturnCode = e_2.a( scoreObject == null ? 0L : scoreObject.a(),
                                      "detected_info",
                                      i,
                                      removalCookie.a() );
          if( objectReturnCode != 0 ) {
            removalCookies = null;
            break;
          }

          final TAS_STRING_REF name = new TAS_STRING_REF();
          objectReturnCode = UiHelper.getStringAttribute( removalCookie.get_value(),
                                                 "name",
                                                 name );
          if( objectReturnCode != 0 ) {
            removalCookies = null;
            break;
          }

          final TAS_STRING_REF cookieValue = new TAS_STRING_REF();
          objectReturnCode = UiHelper.getStringAttribute( removalCookie.get_value(),
                                                 "removal_cookie",
                                                 cookieValue );
          if( objectReturnCode != 0 ) {
            removalCookies = null;
            break;
          }

          String nameString = name.get_value();
          String cookieString = cookieValue.get_value();
          if( !TextUtils.isEmpty( nameString ) && !TextUtils.isEmpty( cookieString ) ) {
            removalCookies.put( nameString, cookieString );
          }
        }
      }
    }
    else {
      removalCookies = null;
    }
    return removalCookies;
  }
}
