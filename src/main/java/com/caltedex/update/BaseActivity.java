package com.caltedex.update;

import android.app.Activity;

/**
 * Base of the update dialog activities.
 */
public class BaseActivity extends Activity {
}
