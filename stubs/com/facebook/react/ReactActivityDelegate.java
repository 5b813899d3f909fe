// Stand-in for React Native's ReactActivityDelegate: on create it takes the app's ReactHost for
// the main component; no surface is rendered here.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;
  private ReactHost mReactHost;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public ReactHost getReactHost() {
    return mReactHost;
  }

  public void onCreate(Bundle savedInstanceState) {
    mReactHost = ((ReactApplication) mActivity.getApplication()).getReactHost();
  }
}
