/*
 * An empty Activity subclass; every callback keeps the platform default.
 */
package com.jalvonex.quickwork.ui;

import android.app.Activity;

public class LoginActivity extends Activity {
}
