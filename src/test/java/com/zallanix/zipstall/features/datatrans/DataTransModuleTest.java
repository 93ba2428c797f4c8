/*
 * Tests DataTransModule. Each test sets up MainActivity, takes the React context and the module,
 * calls startTransaction, and reads the last event emitted to JavaScript.
 * TransactionRegistry.INSTANCE is primed with the next success or error before a call, and that
 * choice decides whether finish or error is emitted. The activity controller is kept so one test
 * can destroy the activity.
 */
package com.zallanix.zipstall.features.datatrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.datatrans.payment.api.TransactionRegistry;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.zallanix.zipstall.MainActivity;
import com.zallanix.zipstall.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataTransModuleTest {

    /**
     * Kept so noCurrentActivityStartsNothing can take the activity through pause, stop and
     * destroy.
     */
    private ActivityController<MainActivity> controller;
    private ReactApplicationContext context;
    private DataTransModule module;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        context = ((MainApplication) controller.get().getApplication()).getReactNativeHost().getCurrentReactContext();
        module = (DataTransModule) context.getNativeModules().get("DataTransAndroid");
    }

    /**
     * Last emitted entry; with nothing emitted, get throws IndexOutOfBoundsException.
     */
    private Map.Entry<String, Object> lastEvent() {
        return context.getEmittedEvents().get(context.getEmittedEvents().size() - 1);
    }

    @Test
    public void unpaidTransactionEmitsCancelWithEmptyMap() {
        // With true as the second argument the module emits cancel carrying an empty map.
        module.startTransaction("t-1", true);

        assertEquals("cancel", lastEvent().getKey());
        assertTrue(((WritableMap) lastEvent().getValue()).toHashMap().isEmpty());
    }

    @Test
    public void successEmitsFinishWithAliasOnlyWhenSaved() {
        // A primed SavedPaymentMethod makes the finish map carry its alias next to the ID.
        TransactionRegistry.INSTANCE.setNextSuccess(new SavedPaymentMethod(PaymentMethodType.PAY_PAL, "alias-2"));
        module.startTransaction("t-2", false);
        WritableMap saved = (WritableMap) lastEvent().getValue();
        assertEquals("finish", lastEvent().getKey());
        assertEquals("t-2", saved.getString("id"));
        assertEquals("alias-2", saved.getString("alias"));

        // A null success still emits finish with the ID, but no alias key.
        TransactionRegistry.INSTANCE.setNextSuccess(null);
        module.startTransaction("t-3", false);
        WritableMap plain = (WritableMap) lastEvent().getValue();
        assertEquals("t-3", plain.getString("id"));
        assertFalse(plain.toHashMap().containsKey("alias"));
    }

    @Test
    public void errorEmitsItsMessage() {
        TransactionRegistry.INSTANCE.setNextError(new TransactionException("declined"));
        module.startTransaction("t-4", false);

        assertEquals("error", lastEvent().getKey());
        assertEquals("declined", ((WritableMap) lastEvent().getValue()).getString("error"));
    }

    @Test
    public void noCurrentActivityStartsNothing() {
        // With no current activity the module starts no transaction and emits nothing.
        controller.pause().stop().destroy();
        module.startTransaction("t-5", false);

        assertTrue(context.getEmittedEvents().isEmpty());
    }
}
