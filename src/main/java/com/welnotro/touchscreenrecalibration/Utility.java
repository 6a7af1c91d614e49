/*
 * Saves today's date under a fixed preferences key as the completion mark, disables the tapped
 * button, then starts the given next screen and finishes the current one.
 */
package com.welnotro.touchscreenrecalibration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

    // --------------------------------------------------------------------------------
    // Store today's date as the completion and hand over to the next screen
    // --------------------------------------------------------------------------------
    public static void updateAndProceed( Button button , Context context , Activity activity , Class<?> next ) {

        //Store the completed date
        SharedPreferences pref = context.getSharedPreferences( "WELNOTRO_LAST_COMPLETE" , Context.MODE_PRIVATE ) ;
        // Locale.US keeps the stored text as ASCII digits in year-month-day order whatever the
        // device language, so readers can compare it as a plain string.
        String today = new SimpleDateFormat( "yyyy-MM-dd" , Locale.US ).format( new Date() ) ;
        // commit writes synchronously, so the date is already stored when the next screen starts.
        pref.edit().putString( "completed" , today ).commit() ;
        //Hand over only once
        button.setEnabled( false ) ;
        //Open the next screen and close this one
        activity.startActivity( new Intent( activity , next ) ) ;
        // Finishing after startActivity removes this screen from the back stack, so Back from the
        // next screen does not return here.
        activity.finish() ;
    }
}
