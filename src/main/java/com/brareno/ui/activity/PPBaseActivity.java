package com.brareno.ui.activity;

import android.app.Activity;

/**
 * Base of the PP screens.
 */
public class PPBaseActivity extends Activity {
}
