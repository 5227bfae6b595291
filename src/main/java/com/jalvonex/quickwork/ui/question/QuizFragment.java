/*
 * A support Fragment with no members or overridden callbacks.
 */
package com.jalvonex.quickwork.ui.question;

import android.support.v4.app.Fragment;

public class QuizFragment extends Fragment {
}
