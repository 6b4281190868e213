package com.stock.activity;

import android.app.Activity;

/**
 * The base of the app's own screens. The screens make their own analytics and AppManager calls.
 */
public class QiLuBaseActivity extends Activity {
}
