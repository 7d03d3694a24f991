/*
 * A support-library Fragment subclass with no members of its own.
 */
package com.mideria.activity;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
