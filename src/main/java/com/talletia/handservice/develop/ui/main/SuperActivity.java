package com.talletia.handservice.develop.ui.main;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class SuperActivity extends Activity {
}
