/*
 * An Activity subclass with an empty body and default callbacks.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.app.Activity;

public class InTaskXBListActivity extends Activity {
}
