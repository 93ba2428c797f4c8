/*
 * Starts MainActivity under Robolectric, prints the root view's text and the native module names
 * to standard output, and checks the app's wiring. It asserts the application class, the static
 * app context, the root TextView's text, the exact set of registered modules, and that the React
 * context points at this activity.
 */
package com.zallanix.zipstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Starts the app as Android does and prints what it shows; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheRootWithTheAppModules() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MainApplication);
        assertSame(activity.getApplicationContext(), MainApplication.getAppContext());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content frame's first child is cast to TextView, so a root of any other type fails
        // here with ClassCastException.
        TextView root = (TextView) content.getChildAt(0);
        ReactApplicationContext context = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getCurrentReactContext();
        System.out.println("Screen shows: " + root.getText());
        System.out.println("Native modules: " + context.getNativeModules().keySet());

        assertEquals("ZipStall", root.getText().toString());
        // Exact set equality: one extra or one absent module fails the test.
        assertEquals(new HashSet<>(Arrays.asList("DataTransAndroid", "BluetoothAutomationAndroid")),
                context.getNativeModules().keySet());
        assertSame(activity, context.getCurrentActivity());
    }
}
