/*
 * Runs SecondActivity under Robolectric and advances the main looper's clock by hand so that
 * delayed work runs on demand. Each test starts from a fresh launch with the static tap count and
 * the shared interstitial reset. It then taps stage buttons in order and reads the outcome from
 * button text and background resource ids, shown dialogs, started intents, log lines and the
 * completion date in shared preferences. measure taps a stage and idles until that button
 * disables, and toButton4 chains three measures so the last stage becomes live.
 */
package com.welnotro.touchscreenrecalibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.welnotro.inc.touchscreenrepairandcalibration.free.R;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

    /**
     * Prefix of the invalid-gesture message; invalidDialogs matches with startsWith, so further
     * text may follow it.
     */
    private static final String INVALID = "Invalid gesture detected";

    private SecondActivity activity;

    @Before
    public void launch() throws Exception {
        // count is static and outlives an activity instance, so a value left by an earlier test
        // would change how button4 reacts here.
        SecondActivity.count = 0;
        // Cleared so the isLoaded checks only pass if this launch assigns its own ad; otherwise
        // they fail with a null.
        Adds.mInterstitialAd = null;
        activity = start();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as Android does. */
    private static SecondActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving MAIN/LAUNCHER through the package manager, rather than building SecondActivity
        // by name, also checks that the manifest launches it: if another activity is the launcher,
        // the cast throws ClassCastException.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().resolveActivity(main, 0).activityInfo;
        return (SecondActivity) Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every posted task that falls due
        // within that span, including ones posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a live stage button and lets the looper run, 1 ms at a time, until its result shows. */
    private static void measure(Button button) {
        button.performClick();
        // The stage button disables once its response time is shown, so isEnabled is the stop
        // signal; the 3000-step cap covers results up to 2999 ms. A result that appears after 420
        // ms stops the loop after 420 steps.
        for (int i = 0; i < 3000 && button.isEnabled(); i++) {
            idle(1);
        }
    }

    private static int background(Button button) {
        // Gives the resource id the background was inflated from, which lets the tests compare it
        // against R.drawable and R.mipmap ids.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** Title and message of the dialog shown last. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Joins title and message with a space, so a dialog titled "How it works?" yields text
        // starting "How it works? ".
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + " " + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    private static long invalidDialogs() {
        // getShownDialogs keeps dialogs that are already dismissed, so the count covers every
        // invalid-gesture dialog shown since the test began.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith(INVALID)).count();
    }

    /**
     * After the first three stages are measured, button4 is the live green button.
     */
    private void toButton4() {
        measure(activity.button1);
        measure(activity.button2);
        measure(activity.button3);
    }

    private SharedPreferences completion() {
        // Uses the same preferences name and key as Utility.updateAndProceed.
        return activity.getSharedPreferences("WELNOTRO_LAST_COMPLETE", Context.MODE_PRIVATE);
    }

    private String completed() {
        return completion().getString("completed", null);
    }

    @Test
    public void startShowsStageTwo() {
        TextView info = activity.findViewById(R.id.infoView);
        System.out.println("Screen: " + info.getText());
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.startButton}) {
            System.out.println("  [" + ((Button) activity.findViewById(id)).getText() + "]");
        }
        assertEquals("Stage 2", info.getText().toString());
        assertEquals("STOP AND EXIT", activity.startButton.getText().toString());
        assertEquals("TAP HERE", activity.button1.getText().toString());
        assertEquals(R.drawable.btn_green, background(activity.button1));
        for (Button grey : new Button[] {activity.button2, activity.button3, activity.button4}) {
            assertEquals(R.mipmap.button_background_grey, background(grey));
        }
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        assertEquals("Rate", menu.findItem(R.id.rate).getTitle().toString());
        assertEquals("Info", menu.findItem(R.id.info).getTitle().toString());
        assertEquals("Help", menu.findItem(R.id.help).getTitle().toString());
        // The ad stub only becomes ready LOAD_MS after loadAd, so the clock must pass that point
        // first.
        idle(InterstitialAd.LOAD_MS);
        assertTrue(Adds.mInterstitialAd.isLoaded());
    }

    @Test
    public void measureStagesOneToThree() {
        Button[] buttons = {activity.button1, activity.button2, activity.button3, activity.button4};
        // Stops at i = 2 because each step also checks the next button, buttons[i + 1].
        for (int i = 0; i < 3; i++) {
            assertEquals(R.drawable.btn_green, background(buttons[i]));
            measure(buttons[i]);
            assertEquals(R.mipmap.button_background_grey, background(buttons[i]));
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("Calibrating touch response time", shadowOf(progress).getTitle().toString());
            assertFalse(progress.isShowing());
            Matcher result = Pattern.compile("Response time: (\\d+)ms").matcher(buttons[i].getText());
            assertTrue(result.matches());
            int ms = Integer.parseInt(result.group(1));
            // Any response time from 50 to 2999 ms passes.
            assertTrue(ms >= 50 && ms <= 2999);
            assertEquals(Color.WHITE, buttons[i].getCurrentTextColor());
            assertFalse(buttons[i].isEnabled());
            assertEquals(R.drawable.btn_green, background(buttons[i + 1]));
            assertEquals("TAP HERE", buttons[i + 1].getText().toString());
        }
    }

    @Test
    public void longPressShowsInvalidGesture() {
        // performLongClick returns true only when a long-click listener consumed the event.
        assertTrue(activity.button1.performLongClick());
        assertTrue(dialogText().contains(INVALID));
    }

    @Test
    public void interstitialShowsWhenButton3TurnsGreenAndReloads() {
        idle(InterstitialAd.LOAD_MS);
        measure(activity.button1);
        measure(activity.button2);
        assertEquals(R.drawable.btn_green, background(activity.button3));
        // No ad is shown at the moment button3 turns green.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        idle(300);
        // The stub's show logs its ad unit, so a first log entry proves exactly one show ran
        // within 300 ms after button3 turned green.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("ca-app-pub-0000000000000000/0000000000"));
        idle(InterstitialAd.LOAD_MS);
        // show cleared the loaded flag, so the ad is ready again only if a new loadAd ran after
        // the show.
        assertTrue(Adds.mInterstitialAd.isLoaded());
    }

    @Test
    public void button4RejectsTwiceThenStoresCompletionAndOpensThirdActivity() {
        toButton4();
        activity.button4.performClick();
        activity.button4.performClick();
        // The first two taps each raise an invalid-gesture dialog and store nothing.
        assertEquals(2, invalidDialogs());
        assertNull(completed());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.button4.performClick();
        // The third tap proceeds without a new dialog. It stores today's date in the same format
        // Utility uses, starts ThirdActivity, finishes this screen and leaves count at zero.
        assertEquals(2, invalidDialogs());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), completed());
        assertEquals(ThirdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(activity.button4.isEnabled());
        assertEquals(0, (int) SecondActivity.count);
    }

    @Test
    public void button4ProceedsOnFirstTapWithStoredCompletion() {
        // With a completion already stored, the first tap on button4 proceeds, and no
        // invalid-gesture dialog appears.
        completion().edit().putString("completed", "2026-01-01").commit();
        toButton4();
        activity.button4.performClick();
        assertEquals(0, invalidDialogs());
        assertEquals(ThirdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsDoNothingBeforeTheirStage() {
        activity.button2.performClick();
        activity.button4.performClick();
        // Even after 3000 ms, tapping inactive buttons shows no dialog, does not change button2's
        // label or enabled state, and does not turn button3 green.
        idle(3000);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("2", activity.button2.getText().toString());
        assertEquals(R.mipmap.button_background_grey, background(activity.button3));
        assertTrue(activity.button2.isEnabled());
    }

    @Test
    public void stopAndExitClearsCompletionFinishesAndExits() throws Exception {
        completion().edit().putString("completed", "2026-01-01").commit();
        SecurityManager previous = System.getSecurityManager();
        // The manager allows every permission but turns System.exit into a SecurityException that
        // carries the status, so the test JVM survives the exit; the finally block restores the
        // previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, activity.startButton::performClick).getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The stored completion is removed before the exit, and the activity is finishing.
        assertNull(completed());
        assertTrue(activity.isFinishing());

        activity = start();
        toButton4();
        activity.button4.performClick();
        // After the completion is cleared, a fresh launch rejects the first button4 tap again and
        // starts nothing.
        assertEquals(1, invalidDialogs());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuInfoAndHelpOpenDialogsClosedByOk() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.rate));
        // Rate is handled (clickMenuItem returns true) but opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        closeWithOk(R.id.info, "How it works? ");
        closeWithOk(R.id.help, "Help ");
    }

    private void closeWithOk(int item, String title) {
        assertTrue(shadowOf(activity).clickMenuItem(item));
        assertTrue(dialogText().startsWith(title));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's click posts the dismiss through a handler, so the looper must run
        // once before isShowing turns false.
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyAsksToStopAndStays() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Activity calls onBackPressed on the key-up of a tracked key-down, so both events are
        // needed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogText().startsWith("Stop calibration? "));
        // Back only asks for confirmation: the activity is not finishing.
        assertFalse(activity.isFinishing());
    }
}
