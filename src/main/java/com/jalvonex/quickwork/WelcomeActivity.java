/*
 * Adds nothing to Activity; the platform's default behavior applies unchanged.
 */
package com.jalvonex.quickwork;

import android.app.Activity;

public class WelcomeActivity extends Activity {
}
