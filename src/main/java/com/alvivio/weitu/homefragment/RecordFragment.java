package com.alvivio.weitu.homefragment;

import android.support.v4.app.Fragment;

/**
 * The record tab's fragment slot in BaseActivity. The record tab opens RecordActivity instead,
 * so this fragment is never shown and has no view.
 */
public class RecordFragment extends Fragment {
}
