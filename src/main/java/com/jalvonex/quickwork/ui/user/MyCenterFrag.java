/*
 * A support Fragment with an empty body and default callbacks.
 */
package com.jalvonex.quickwork.ui.user;

import android.support.v4.app.Fragment;

public class MyCenterFrag extends Fragment {
}
