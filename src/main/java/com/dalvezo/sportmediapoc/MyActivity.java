package com.dalvezo.sportmediapoc;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities; MainActivity takes its fragment manager from here.
 */
public class MyActivity extends FragmentActivity {
}
