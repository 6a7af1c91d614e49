package com.welnotro.touchscreenrecalibration;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that SecondActivity hands over to when stage 2 is complete.
 */
public class ThirdActivity extends AppCompatActivity {
}
