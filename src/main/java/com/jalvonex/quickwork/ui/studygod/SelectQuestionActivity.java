/*
 * Declares nothing beyond Activity, so its callbacks are the defaults.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.app.Activity;

public class SelectQuestionActivity extends Activity {
}
