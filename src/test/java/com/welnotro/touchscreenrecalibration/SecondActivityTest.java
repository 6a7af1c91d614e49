package com.welnotro.touchscreenrecalibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.welnotro.inc.touchscreenrepairandcalibration.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

    private SecondActivity activity;

    @Before
    public void launch() throws Exception {
        SecondActivity.count = 0;
        activity = start();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as Android does. */
    private static SecondActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().resolveActivity(main, 0).activityInfo;
        return (SecondActivity) Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
    }

    private static int background(Button button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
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
        assertTrue(Adds.mInterstitialAd.isLoaded());
    }
}
