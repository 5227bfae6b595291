/*
 * No members here; it behaves exactly as a plain Activity.
 */
package com.jalvonex.quickwork.ui.msg;

import android.app.Activity;

public class MsgSystemListActivity extends Activity {
}
