package com.zallanix.zipstall;

import com.facebook.react.ReactActivity;

/**
 * Hosts the React Native root view for this app.
 */
public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Must match the name registered from JavaScript; changing it alone breaks startup.
    return "ZipStall";
  }
}
