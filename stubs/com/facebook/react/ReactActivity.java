// Stand-in for React Native's ReactActivity (com.facebook.react): the real runtime loads native
// libraries that cannot load on the JVM. It builds the host's context with the modules of its
// packages and shows a plain root view naming the main component.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactApplicationContext context = getReactNativeHost().getCurrentReactContext();
        context.setCurrentActivity(this);
        TextView root = new TextView(this);
        root.setText(getMainComponentName());
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        ReactApplicationContext context = getReactNativeHost().getCurrentReactContext();
        if (context.getCurrentActivity() == this) {
            context.setCurrentActivity(null);
        }
        super.onDestroy();
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }
}
