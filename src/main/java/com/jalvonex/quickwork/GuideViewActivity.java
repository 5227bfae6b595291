/*
 * An activity with no code of its own: platform Activity behavior only.
 */
package com.jalvonex.quickwork;

import android.app.Activity;

public class GuideViewActivity extends Activity {
}
