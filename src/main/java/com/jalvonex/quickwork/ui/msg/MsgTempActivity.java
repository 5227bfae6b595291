/*
 * An empty Activity subclass, adding no behavior to the platform class.
 */
package com.jalvonex.quickwork.ui.msg;

import android.app.Activity;

public class MsgTempActivity extends Activity {
}
