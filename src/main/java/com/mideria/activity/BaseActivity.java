/*
 * A support-library FragmentActivity with no members of its own, extended by the app's activities
 * shown here.
 */
package com.mideria.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

}
