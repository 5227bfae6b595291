/*
 * A Fragment with no members; the support library defaults apply.
 */
package com.jalvonex.quickwork.ui.msg;

import android.support.v4.app.Fragment;

public class MsgFragment extends Fragment {
}
