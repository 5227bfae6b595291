/*
 * Nothing is overridden here, so plain Activity behavior applies.
 */
package com.jalvonex.quickwork.ui.question;

import android.app.Activity;

public class OtherQuesDetailActivity extends Activity {
}
