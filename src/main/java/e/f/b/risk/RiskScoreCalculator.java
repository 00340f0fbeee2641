/*
 * Runs a device risk assessment through the e_2 calls and returns its results as lines of text,
 * recording the latest failure in lastError. calcRiskScore2 picks a path from forceRecalc and mode
 * and makes that path's start-up calls. It then calls collectRiskScores, preceded by
 * recalcDraIfNeeded2 except on the forced path. collectRiskScores formats each item with
 * describeItem and adds appendMalwareAppNames output for the item named malware.any. logEnabled is
 * read throughout to add extra lines and longer item text. getInstance hands out one lazily
 * created shared instance.
 */
package e.f.b.risk;

import com.talratia.tas.TAS_DRA_ITEM_INFO;
import com.talratia.tas.TAS_INT_REF;
import com.talratia.tas.TAS_OBJECT;
import com.talratia.tas.TAS_OBJECT_REF;
import com.talratia.tas.TAS_STRING_REF;
import com.talratia.tas.e_2;

import app.ui.util.UiHelper;
import app.crash.CrashReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RiskScoreCalculator {

    public static int sequence = 0;
    /**
     * Set on the first getInstance call and returned by later ones; because it is public and
     * non-final, it can also be replaced directly.
     */
    public static RiskScoreCalculator instance = null;
    /**
     * Cleared at the start of each calculation path and of collectRiskScores, then set to a
     * message on failure, so after a run it holds the latest failure or null.
     */
    public String lastError = null;
    /**
     * When true, extra progress lines are added and describeItem switches to its long format.
     */
    public boolean logEnabled = false;
    /**
     * Checked before mode, so when it is set the forced path runs whatever the mode is.
     */
    public boolean forceRecalc = false;
    public boolean autoRecalc = false;
    /**
     * Only MANUAL is tested; AUTONOMOUS, AUTONOMOUS_WITH_SERVICE and an unset null value all take
     * the autonomous path.
     */
    public CalcMode mode;
    public RiskScoreCalculator() {

    }

    /**
     * A null object is passed on as handle 0L rather than dereferenced.
     */
    public final void releaseObject( TAS_OBJECT scoreObject ) {
        e_2.d( scoreObject == null ? 0L : scoreObject.a() );
    }

    /**
     * Obtains an assessment object through the reference, looks up the item named malware.any in
     * it, reads that item's last calculated time and measures its age in minutes, then releases
     * the object. It adds at most one line, when logging is on, and signals each failure by
     * throwing, which the caller turns into a null result.
     */
    public final void recalcDraIfNeeded2( ArrayList<String> riskArray ) throws Exception {

        TAS_OBJECT_REF refScoreObject = new TAS_OBJECT_REF();
        TAS_OBJECT scoreObject = null;
        TAS_DRA_ITEM_INFO itemInfo;
        long lastCalculated = 0;
        Date xdate = null;
        int status = e_2.a( refScoreObject.a() );
        int tasRetCode = 0;
        // No object has been obtained yet, so nothing needs releasing before throwing.
        if( status != 0 ) {
            String msg = "recalcDraIfNeeded() - TasDraGetRiskAssessment() failed; retCode: ";
            throw new Exception( String.format( msg + "%s", status ) );
        }

        scoreObject = refScoreObject.get_value();
        itemInfo = new TAS_DRA_ITEM_INFO();
        tasRetCode = e_2.a( scoreObject == null ? 0L : scoreObject.a(),
                            "malware.any",
                            TAS_DRA_ITEM_INFO.a( itemInfo ),
                            itemInfo );
        // The object is released before throwing, so it is not left held when the exception
        // leaves.
        if( tasRetCode != 0 ) {
            UiHelper.releaseTasObject( scoreObject );
            throw new Exception( "recalcDraIfNeeded() - TasDraGetRiskAssessmentItemByName() failed on \"malware.any\"" );
        }

        // getLastCalculated() must return a date; without one the assessment is released and an
        // exception is thrown.
        xdate = itemInfo.getLastCalculated();
        if( xdate == null ) {
            UiHelper.releaseTasObject( scoreObject );
            throw new Exception( "recalcDraIfNeeded() - no last calculated date for \"malware.any\"" );
        }
        lastCalculated = xdate.getTime();

        if( logEnabled ) {
            String msg = "Previous calculation of \"malware.any\": %s; Recalc? %s";
            riskArray.add( String.format( msg, xdate, "No" ) );
        }
        //calculate how long in min. between last calc. and now:
        long now = System.currentTimeMillis();
        // Converts milliseconds to minutes: a date 150000 ms old gives 150000 / 60000 = 2.5.
        double diff = (double) ( now - lastCalculated ) / 60000;
        String msg = "TasDraGetRiskAssessment() : After Getting Risk Score for 'malware.any' ";
        String diffTip = "Last calc: %d  (\"%s\")  Diff from now: %5.2f min.";
        String.format( msg + diffTip, lastCalculated, xdate, diff );

        // This release status is checked, unlike those on the error paths above, so a non-zero
        // code throws even though all reading succeeded.
        tasRetCode = UiHelper.releaseTasObject( scoreObject );
        if( tasRetCode != 0 ) {
            throw new Exception( String.format( "recalcDraIfNeeded() - TasDraReleaseRiskAssessment() failed; retCode: %s",
                                                tasRetCode ) );
        }
    }

    /**
     * Returns the collected lines, or null after recording lastError and reporting the exception
     * to CrashReporter. The manual-mode start-up failure is the one case that sets lastError
     * without reporting.
     */
    public List<String> calcRiskScore2() {

        if( forceRecalc ) {
            ArrayList<String> riskArray = new ArrayList<String>();
            // This header line is added whether or not logEnabled is set, unlike on the other two
            // paths.
            riskArray.add( "Calc DRA - \"Force Recalc\"" );

            lastError = null;
            try {

                long startTime = System.currentTimeMillis();

                // force recalculation
                e_2.b( 1 );

                long endTime = System.currentTimeMillis();
                // Elapsed seconds: 2345 ms gives 2.345, which %2.3f shows as 2.345.
                double duration = (double) ( endTime - startTime ) / 1000;
                String msg = "Execution time of TasDraRecalcRiskAssessment(TAS_DRA_FORCE_RECALC): %2.3f sec.";
                riskArray.add( String.format( msg, duration ) );

                // collectRiskScores catches its own exceptions, so a failed collection still
                // returns the list here, with lastError set.
                collectRiskScores( riskArray );

                return riskArray;

            } catch( Exception e ) {
                Map<String, String> parms = Collections.singletonMap( "Exception forceCalcRiskScore ", this.getClass().getCanonicalName() );
                CrashReporter.logException( e, parms );
                lastError = String.format( "forceCalcRiskScore() - Exception: %s", e.getMessage() );
                e.printStackTrace();
                return null;
            }
        }
        else if( mode == CalcMode.MANUAL ) {
            ArrayList<String> riskArray = new ArrayList<String>();
            if( logEnabled ) {
                riskArray.add( "Calc DRA - \"Manual mode\"" );
            }
            lastError = null;
            int tasRetCode = 0;
            String WhatException = "TasStartBackgroundOps()";
            try {

                tasRetCode = e_2.c();
                // A non-zero start status ends this path with null and no CrashReporter entry.
                if( tasRetCode != 0 ) {
                    lastError = "TasStartBackgroundOps() failed; retCode: " + tasRetCode;
                    return null;
                }

                // -6: background operations are still running
                tasRetCode = e_2.a( 0 );
                // Makes up to five more calls passing 5000 and stops at the first that returns 0.
                // If all five are non-zero, i ends at 5 and the path carries on regardless.
                if( tasRetCode == -6 ) {
                    int i = 0;
                    int numberOfPings = 5;
                    int msPerPing = 5000;
                    for( i = 0; i < numberOfPings; i++ ) {
                        tasRetCode = e_2.a( msPerPing );
                        if( tasRetCode == 0 ) {
                            break;
                        }
                    }
                    if( logEnabled ) {
                        // i counts the calls that did not return 0: success on the third extra
                        // call leaves i = 2, giving 2 x 5 = 10 seconds.
                        int totalSec = i * ( msPerPing / 1000 );
                        String msg = "Waited: %d x 5 = %d sec. for Background operations to complete";
                        riskArray.add( String.format( msg, i, totalSec ) );
                    }
                }
                else {
                    if( logEnabled ) {
                        riskArray.add( "Bacground operations are inactive" );
                    }
                }

                // recalcDraIfNeeded2 throws on any failure, which lands in the catch below and
                // makes the result null.
                recalcDraIfNeeded2( riskArray );
                collectRiskScores( riskArray );

                return riskArray;
            } catch( Exception e ) {
                Map<String, String> parms = Collections.singletonMap( "Exception calcRiskScore4AutonomousMode ", this.getClass().getCanonicalName() );
                CrashReporter.logException( e, parms );
                lastError = String.format( "calcRiskScore4AutonomousMode() - Exception while calling %s; %s", WhatException, e.getMessage() );
                e.printStackTrace();
                return null;
            }
        }
        else {
            ArrayList<String> riskArray = new ArrayList<String>();
            if( logEnabled ) {
                riskArray.add( "Calc DRA - \"Autonomous mode\"" );
            }
            lastError = null;
            int tasRetCode = 0;
            try {
                // One call passing 15000; only -6 is treated as failure, and any other non-zero
                // code proceeds.
                tasRetCode = e_2.a( 15000 );
                if( tasRetCode == -6 ) {
                    // Thrown so that the shared catch records lastError and returns null.
                    throw new RuntimeException( "talratia background operations timed out" );
                }
                if( logEnabled ) {
                    riskArray.add( "Background operations are inactive" );
                }
                recalcDraIfNeeded2( riskArray );
                collectRiskScores( riskArray );
                return riskArray;

            } catch( Exception e ) {
                Map<String, String> parms = Collections.singletonMap( "Exception calcRiskScore4AutonomousMode ", this.getClass().getCanonicalName() );
                CrashReporter.logException( e, parms );
                lastError = String.format( "calcRiskScore4AutonomousMode() - Exception: %s", e.getMessage() );
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Reads the count of detected_info entries on the item's object, then reads each entry's name
     * and removal_cookie strings, adding one "Name: ..., Removal_cookie: ..." line per entry. Any
     * non-zero status ends the method quietly and keeps the lines already added. Exceptions go to
     * CrashReporter but leave lastError untouched.
     */
    public final void appendMalwareAppNames( TAS_DRA_ITEM_INFO itemInfo, ArrayList riskArray ) {

        TAS_OBJECT_REF refObject = null;
        TAS_INT_REF propSize;
        TAS_STRING_REF name = null;
        TAS_STRING_REF removalCookie = null;
        String WhatException = "";
        int tasRetCode = 0;
        try {
            propSize = new TAS_INT_REF();
            TAS_OBJECT itemObject = itemInfo.getItemObject();
            tasRetCode = e_2.a( itemObject == null ? 0L : itemObject.a(),
                                "detected_info",
                                propSize.a() );
            if( tasRetCode != 0 ) {
                return;
            }

            int namesCount = propSize.get_value();
            // With no entries, a note is added only when logging is on.
            if( namesCount == 0 ) {
                if( logEnabled ) {
                    riskArray.add( "No Additional Risk Score details available." );
                }
                return;
            }

            for( int i = 0; i < namesCount; i++ ) {
                refObject = new TAS_OBJECT_REF();
                WhatException = "TasObGetCollectionObjectPropertyItem()";
                // The item object is fetched again on each pass rather than reused.
                itemObject = itemInfo.getItemObject();
                tasRetCode = e_2.a( itemObject == null ? 0L : itemObject.a(),
                                    "detected_info",
                                    i,
                                    refObject.a() );
                if( tasRetCode != 0 ) {
                    return;
                }

                name = new TAS_STRING_REF();
                WhatException = "TasObGetScalarStringProperty()";
                tasRetCode = UiHelper.getStringAttribute( refObject.get_value(), "name", name );
                if( tasRetCode != 0 ) {
                    return;
                }

                removalCookie = new TAS_STRING_REF();
                tasRetCode = UiHelper.getStringAttribute( refObject.get_value(),
                                                     "removal_cookie",
                                                     removalCookie );
                if( tasRetCode != 0 ) {
                    return;
                }
                // Both strings must be non-null and non-empty; an entry missing either is skipped
                // without stopping the loop.
                if( name.get_value() != null &&
                    name.get_value().length() > 0 &&
                    removalCookie.get_value() != null &&
                    removalCookie.get_value().length() > 0 ) {
                    String msg = "Name: %s, Removal_cookie: %s";
                    riskArray.add( String.format( msg, name.get_value(), removalCookie.get_value() ) );
                }
            }
        } catch( Exception e ) {
            Map<String, String> parms = Collections.singletonMap( "Exception getMalwareAppNames ", this.getClass().getCanonicalName() );
            CrashReporter.logException( e, parms );
            String msg = "getMalwareAppNames() - Exception while calling %s; %s";
            String.format( msg, WhatException, e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * Reads the current assessment and appends one describeItem line per item in index order,
     * followed by the malware app lines right after the malware.any item, then releases the
     * object. A failed status only records lastError and does not stop the work, so lastError ends
     * as the last failure seen.
     */
    public final void collectRiskScores( ArrayList<String> riskArray ) {

        TAS_OBJECT_REF refScoreObject = new TAS_OBJECT_REF();
        TAS_OBJECT scoreObject = null;
        TAS_DRA_ITEM_INFO itemInfo;
        TAS_INT_REF riskItemCount;
        int itemCount;
        int index;
        String WhatException = "";

        lastError = null;
        int tasRetCode = 0;
        try {
            WhatException = "TasDraGetRiskAssessment()";
            tasRetCode = e_2.a( refScoreObject.a() );
            // Processing continues after this failure with whatever value the reference holds.
            if( tasRetCode != 0 ) {
                lastError = "TasDraGetRiskAssessment() failed; retCode: " + tasRetCode;
            }

            scoreObject = refScoreObject.get_value();
            // One info object is refilled for every index.
            itemInfo = new TAS_DRA_ITEM_INFO();
            riskItemCount = new TAS_INT_REF();

            WhatException = "TasDraGetRiskItemCount()";
            tasRetCode = e_2.a( scoreObject == null ? 0L : scoreObject.a(), riskItemCount.a() );
            if( tasRetCode != 0 ) {
                lastError = "TasDraGetRiskItemCount() failed; retCode: " + tasRetCode;
            }

            // If the count call failed, the loop runs for whatever count the reference holds.
            itemCount = riskItemCount.get_value();
            for( index = 0; index < itemCount; index++ ) {
                WhatException = "TasDraGetRiskItemCount() item #: " + index;
                tasRetCode = UiHelper.getDraItemInfo( scoreObject, index, itemInfo );
                // A failed index is skipped, so the list can have fewer lines than there are
                // items.
                if( tasRetCode != 0 ) {
                    lastError = "TasDraGetRiskAssessmentItemByIndex() failed on index: " + index;
                    continue;
                }

                String itemMsg = describeItem( itemInfo );
                riskArray.add( itemMsg );
                String.format( "%2d. %s", index + 1, itemMsg );
                // The constant comes first, so a null item name simply does not match.
                if( "malware.any".equals( itemInfo.getItemName() ) ) {
                    appendMalwareAppNames( itemInfo, riskArray );
                }
            }
            WhatException = "TasDraReleaseRiskAssessment";
            tasRetCode = UiHelper.releaseTasObject( scoreObject );
            if( tasRetCode != 0 ) {
                lastError = "TasDraReleaseRiskAssessment() failed; retCode: " + tasRetCode;
            }
        } catch( Exception e ) {
            Map<String, String> parms = Collections.singletonMap( "Exception getRiskScoreArray ", this.getClass().getCanonicalName() );
            CrashReporter.logException( e, parms );
            lastError = String.format( "calcRiskScore() - Exception while calling %s; %s", WhatException, e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static RiskScoreCalculator getInstance() {
        if( instance == null ) {
            instance = new RiskScoreCalculator();
        }
        return instance;
    }

    /**
     * When logging is on, gives the long form: quoted name, value, value tag, last calculated time
     * (year, full month name, day and time with milliseconds) and additional data. Otherwise it
     * gives just the name and value joined by a comma: name malware.any with value 2 gives
     * malware.any,2.
     */
    public final String describeItem( TAS_DRA_ITEM_INFO itemInfo ) {

        StringBuilder description = new StringBuilder();
        if( logEnabled ) {
            description
                .append( "Name: '" ).append( itemInfo.getItemName() ).append( '\'' )
                .append( ", Value: " ).append( itemInfo.getItemValue() )
                .append( ", ValueTag:" ).append( itemInfo.getItemValueTag() )
                .append( ", Last Calculated:" ).append(
                    String.format( "%1$tY-%1$tB-%1$td %1$tH:%1$tM:%1$tS.%1$tL", itemInfo.getLastCalculated() ) );
            description.append( ", Additional Data:" ).append( itemInfo.getAdditionalData() );
        }
        else {
            description.append( itemInfo.getItemName() )
                .append( "," ).append( itemInfo.getItemValue() );
        }
        return description.toString();
    }

    /**
     * Mirrors the three RiskMode constants; calcRiskScore2 only tells MANUAL apart from the rest.
     */
    public enum CalcMode {
        MANUAL, AUTONOMOUS, AUTONOMOUS_WITH_SERVICE
    }
}
