/*
 * An empty Fragment subclass with only the support library's default behavior.
 */
package com.jalvonex.quickwork.ui.discover;

import android.support.v4.app.Fragment;

public class FindFragment extends Fragment {
}
