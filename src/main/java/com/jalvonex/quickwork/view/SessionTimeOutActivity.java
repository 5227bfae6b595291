/*
 * Activity with no members of its own; MainActivity starts it when a request answers with the
 * session-timeout status.
 */
package com.jalvonex.quickwork.view;

import android.app.Activity;

public class SessionTimeOutActivity extends Activity {
}
