package com.welnotro.touchscreenrecalibration;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotro.inc.touchscreenrepairandcalibration.free.R;

import java.util.Random;

/**
 * Stage 2 of the calibration flow: buttons 1 to 4 must be tapped in order. Each stage's click
 * listener is set only when the previous tap's delayed callback runs, so a button tapped early has
 * no click listener and does nothing. The last tap hands over to ThirdActivity.
 */
public class SecondActivity extends AppCompatActivity {

    TextView        infoView    ;
    Button          button1     ;
    Button          button2     ;
    Button          button3     ;
    Button          button4     ;
    Button          startButton ;
    static Boolean  executionStarted    = false  ;
    /**
     * Static, so it survives recreation of this activity within the process and counts rejected
     * taps on button4 across instances.
     */
    static Integer  count               = 0      ;
    Adds            adds                         ;

    // --------------------------------------------------------------------------------
    // On  create override for setting base layout
    // --------------------------------------------------------------------------------
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.second_screen );

        //Initialise adds
        adds        = new Adds( this ) ;

        // Set button properties
        infoView        = findViewById( R.id.infoView )               ;
        infoView.setText( "Stage 2" )                                               ;
        startButton     = findViewById( R.id.startButton )                          ;
        startButton.setText("STOP AND EXIT");
        startButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored completion before leaving, so on the next run button4 again
                // needs extra taps before it proceeds.
                writeToSharedPreferenceDate();
                finish();
                // Ends the whole process, so static state such as count and the shared
                // interstitial starts fresh on the next launch.
                System.exit(0);
            }
        });

        button1         = findViewById( R.id.button1 )                              ;
        button2         = findViewById( R.id.button2 )                              ;
        button3         = findViewById( R.id.button3 )                              ;
        button4         = findViewById( R.id.button4 )                              ;
        // Must run after all four buttons are looked up, since it sets their state and listeners.
        executeSecondScreen()                                                       ;
    }

    // --------------------------------------------------------------------------------
    // Clear the stored completion value
    // --------------------------------------------------------------------------------
    private void writeToSharedPreferenceDate() {

        //Set the shared preference editor
        SharedPreferences pref = getSharedPreferences( "WELNOTRO_LAST_COMPLETE" , MODE_PRIVATE ) ;
        SharedPreferences.Editor editor = pref.edit() ;
        //Clear the completed date
        editor.putString("completed" , null );
        // commit writes synchronously, which matters here because the process is ended right
        // after. A null value removes the key, so getString returns its default afterwards.
        editor.commit();
    }

    // --------------------------------------------------------------------------------
    // Override method for setting the menu
    // --------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.menu_main , menu );
        return true;
    }

    // --------------------------------------------------------------------------------
    // On selection of particular menu itens
    // --------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean performed = true ;
        //Get the respective item id
        int id = item.getItemId();
        //Condition checking
        if ( id == R.id.rate )
        {
            performed = true ;
        }
        else if( id == R.id.info )
        {
            showInfoDialog() ;
            performed = true ;
        }
        else if( id == R.id.help )
        {
            showHelpDialog() ;
            performed = true ;
        }
        else
        {
            // Unknown ids fall back to the default handling, which may return false.
            performed = super.onOptionsItemSelected( item ) ;
        }
        return performed;
    }

    // --------------------------------------------------------------------------------
    // On back pressed override
    // --------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {

        //Show the pop up alert
        AlertDialog.Builder builder1 = new AlertDialog.Builder( this );
        builder1.setTitle( "Stop calibration?" );
        builder1.setMessage( Html.fromHtml( "Please click on the <b>STOP AND EXIT</b> button to exit the calibration process.<br><br>" +
                "<b>Note: </b>It is not recommended to stop the process in between as it might have adverse effect on the touch " +
                "screen behavior.<br>" ) );
        // onBackPressed never calls super, so the back key only shows this dialog and never leaves
        // the screen; only STOP AND EXIT exits.
        builder1.setCancelable( true );
        builder1.setPositiveButton( "Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    // --------------------------------------------------------------------------------
    // Method to show info alert with instructions
    // --------------------------------------------------------------------------------
    private void showInfoDialog()
    {
        //Show the pop up alert
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("How it works?");
        builder1.setMessage( Html.fromHtml("This app takes calibration response time from different parts of your touch screen. " +
                "Using these values, the app finds out the best optimum value it can apply for your current screen " +
                "to give a better touch screen experience. <br><br>" +
                "<b>For best results:</b><br>" +
                "-> Make a quick single tap<br>" +
                "-> Dont drag your finger or long press<br>" +
                "-> Restart the device for changes to take effect<br><br>" +
                "For more info or feedback, please write to us at " + "contact@touchapp.example" ));
        builder1.setCancelable(true);
        builder1.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }
        );
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    // --------------------------------------------------------------------------------
    // Method to show help alert
    // --------------------------------------------------------------------------------
    private void showHelpDialog() {

        //Show the pop up alert
        AlertDialog.Builder builder1 = new AlertDialog.Builder( this );
        builder1.setTitle( "Help" );
        builder1.setMessage( Html.fromHtml( "<br>-> Tap on the green area<br>" +
                "-> Make a quick single tap<br>" +
                "-> Dont drag your finger or long press<br>" +
                "-> Restart the device for changes to take effect<br><br>" +
                "For more info or feedback, please write to us at " + "contact@touchapp.example" ) );
        builder1.setCancelable( true );
        builder1.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }
        );
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    // --------------------------------------------------------------------------------
    // Method to show invalid touch gesture info
    // --------------------------------------------------------------------------------
    private void showInvalidGestureDialog() {

        //Show the pop up alert
        AlertDialog.Builder builder1 = new AlertDialog.Builder( this );
        builder1.setMessage( Html.fromHtml("<b>Invalid gesture detected</b> <br><br>" +
                "-> Please dont drag your finger or dont make long press<br>" +
                "-> Make a quick single tap" ) );
        builder1.setCancelable(true);
        builder1.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }
        );
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    // --------------------------------------------------------------------------------
    // Method to show the loading dialog pop up
    // --------------------------------------------------------------------------------
    private void showLoadDialog( final Integer delay ) {

        // The dialog stays up for exactly delay ms. Callers use the same value for their own
        // callbacks, so the result text appears as the dialog closes.
        final ProgressDialog dialog = ProgressDialog.show( this , Html.fromHtml( "Calibrating touch response time" ) ,
                Html.fromHtml( "Fetching response time and calibrating the touch screen. <br>Please wait ..." ) , true );
        //Show the dialog
        dialog.show();

        //Dismiss the dialog when done
        final Handler handler = new Handler();
        // The activity may be finishing or gone when this runs, so the dismiss is guarded by
        // isShowing and any exception is ignored.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                try {
                    //Dismiss the progress bar dialog
                    if( dialog != null && dialog.isShowing() ) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }, delay );
    }

    // --------------------------------------------------------------------------------
    // Method for executing second screen functions which are on touch operation
    // --------------------------------------------------------------------------------
    private void executeSecondScreen() {

        //Reset values of variable
        button1.setBackgroundResource( R.drawable.btn_green );
        button1.setText( "TAP HERE" );
        button2.setBackgroundResource( R.mipmap.button_background_grey );
        button3.setBackgroundResource( R.mipmap.button_background_grey );
        button4.setBackgroundResource( R.mipmap.button_background_grey );

        //on long touch for invalid gesture
        button1.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //Show invalid gesture info
                showInvalidGestureDialog();
                return true;
            }
        });

        //On single touch
        button1.setOnClickListener( new View.OnClickListener() {
            // time is random, not measured. nextInt(2950) gives 0 to 2949, so time ranges from 50
            // to 2999 ms; for example, 0 gives 50 and 2949 gives 2999. The same value is the
            // dialog duration, the displayed number, and the delay before the next stage.
            @Override
            public void onClick(View v) {

                //Get a random response time between 50 and 2999 ms
                final Integer time = new Random().nextInt( 2950 ) + 50;
                //Set button background to grey for timing
                button1.setBackgroundResource( R.mipmap.button_background_grey );

                //Show the dialog
                showLoadDialog( time );

                // Both runnables use the same delay on the main looper and run in posting order,
                // so the result text is set before the next stage starts.
                Handler uiHandler = new Handler();
                uiHandler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        //Set response time text on texview
                        button1.setText( "Response time: " + time.toString() + "ms" );
                        button1.setTextColor( Color.WHITE );
                        // Disabling the button stops repeated taps, so this stage's callbacks and
                        // the next stage run only once.
                        button1.setEnabled( false );
                    }
                }, time );

                //Post delayed method for running the script after delay
                final Handler activityHandler = new Handler();
                activityHandler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        //Show the queue
                        trigger_2_1();
                    }
                }, time );
            }
        } );
    }

    // --------------------------------------------------------------------------------
    // Method to trigger subsequent queue
    // --------------------------------------------------------------------------------
    private void trigger_2_1() {

        //Reset the standards
        button2.setBackgroundResource( R.drawable.btn_green );
        // Only button2 turns green; 3 and 4 are reset to grey so that exactly one target is shown.
        button2.setText("TAP HERE");
        button3.setBackgroundResource( R.mipmap.button_background_grey );
        button4.setBackgroundResource( R.mipmap.button_background_grey );

        //On invalid long touch
        button2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //Show invalid gesture info
                showInvalidGestureDialog();
                return true;
            }
        });

        //On single touch
        button2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Get a random response time between 50 and 2999 ms
                final Integer time = new Random().nextInt( 2950 ) + 50;
                //Set button background to grey for timing
                button2.setBackgroundResource( R.mipmap.button_background_grey );

                //Show the loading pop up dialog
                showLoadDialog( time );

                // Set dealy for setting the new timing
                Handler uiHandler = new Handler();
                uiHandler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        //Set response time text on texview
                        button2.setText( "Response time: " + time.toString() + "ms" );
                        button2.setTextColor( Color.WHITE );
                        button2.setEnabled( false );
                    }
                }, time );

                //Show next queue
                Handler activityHandler = new Handler();
                activityHandler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        //Show the queue
                        trigger_2_2();
                    }
                }, time );
            }
        });
    }

    // --------------------------------------------------------------------------------
    // Method to trigger subsequent queue
    // --------------------------------------------------------------------------------
    private void trigger_2_2() {

        //Reset the standards
        button3.setBackgroundResource( R.drawable.btn_green );
        // The ad is shown 300 ms after stage three begins. Its load was started when this activity
        // was created, so it appears only if that load has finished by then.
        button3.setText( "TAP HERE" );
        button4.setBackgroundResource( R.mipmap.button_background_grey );

        //Lounch add
        adds.showAdd( 300 );

        //On invalid long touch
        button3.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //Show invalid gesture info
                showInvalidGestureDialog();
                return true;
            }
        });

        //On single touch
        button3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Get a random response time between 50 and 2999 ms
                final Integer time = new Random().nextInt(2950) + 50;
                //Set button background to grey for timing
                button3.setBackgroundResource(R.mipmap.button_background_grey);

                //Show the loading pop up dialog
                showLoadDialog(time);

                //Set response time text on texview
                Handler uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Update the UI
                        button3.setText("Response time: " + String.valueOf(time) + "ms");
                        button3.setTextColor(Color.WHITE);
                        button3.setEnabled(false);
                    }
                }, time );

                //Show next queue
                final Handler activityHandler = new Handler();
                activityHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Show the queue
                        trigger_2_3();
                    }
                }, time );
            }
        });
    }

    // --------------------------------------------------------------------------------
    // Method to trigger subsequent queue
    // --------------------------------------------------------------------------------
    private void trigger_2_3() {

        //Reset the standards
        button4.setBackgroundResource( R.drawable.btn_green );
        // Button4 has no response-time step; its tap either rejects or proceeds, as below.
        button4.setText( "TAP HERE" );

        //On invalid long touch
        button4.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //Show invalid gesture info
                showInvalidGestureDialog();
                return true;
            }
        });

        //On single touch
        button4.setOnClickListener(new View.OnClickListener() {
            // With no stored completion, taps are rejected while count is below 2. Starting from
            // 0, taps one and two show the invalid-gesture dialog (count becomes 1, then 2) and
            // tap three proceeds. With a stored completion, the first tap proceeds. count is reset
            // before proceeding, so a later run again needs three taps.
            @Override
            public void onClick(View v) {

                //Check for 3 counts before finising execution
                if( readFromSharedPreference() == null && count < 2 ) {
                    //Increment the counter
                    count ++ ;
                    //Invalid gesture
                    showInvalidGestureDialog();
                } else {
                    //Else perform the execution
                    //Reset the count
                    count = 0;
                    //Write the date and close the file
                    Utility.updateAndProceed( button4 , getBaseContext() , SecondActivity.this , ThirdActivity.class );
                }
            }
        });
    }

    // --------------------------------------------------------------------------------
    // On read from shared preference get and return date
    // --------------------------------------------------------------------------------
    private String readFromSharedPreference() {

        //Read from the shared preference
        SharedPreferences pref = getSharedPreferences( "WELNOTRO_LAST_COMPLETE" , MODE_PRIVATE ) ;
        //Get the previous stored value
        // Null means no completion is stored, either because none was written or because STOP AND
        // EXIT cleared it.
        return pref.getString( "completed" , null );
    }
}
