/*
 * Exposes a React Native method that starts a payment with the Datatrans SDK and reports how it
 * ends to JavaScript as device events. startTransaction builds a Transaction from an id passed in
 * from JavaScript, attaches a listener, sets the testing flag and hands the transaction to the SDK
 * registry along with the current activity. Each listener callback emits one event, "finish",
 * "error" or "cancel", through the context that the constructor keeps in a static field.
 */
package com.zallanix.zipstall.features.datatrans;

import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionListener;
import ch.datatrans.payment.api.TransactionRegistry;
import ch.datatrans.payment.api.TransactionSuccess;
import ch.datatrans.payment.exception.TransactionException;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class DataTransModule extends ReactContextBaseJavaModule {

    /**
     * Static, so the anonymous listener reaches the context from the most recent constructor call;
     * each new module instance overwrites it.
     */
    private static ReactApplicationContext rContext;

    public DataTransModule(ReactApplicationContext reactContext) {
        super(reactContext);
        rContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name, so changing it breaks the lookup on the JS
        // side.
        return "DataTransAndroid";
    }

    @ReactMethod
    public void startTransaction(String transactionId, Boolean testing) {
        Transaction transaction = new Transaction(transactionId);
        transaction.setListener(new TransactionListener() {
            @Override
            public void onTransactionSuccess(TransactionSuccess transactionSuccess) {

                WritableMap params = Arguments.createMap();
                params.putString("id", transactionSuccess.getTransactionId());

                // The "alias" key is added only when the SDK returns a saved payment method, so JS
                // must treat it as optional.
                if (transactionSuccess.getSavedPaymentMethod() != null)
                    params.putString("alias", transactionSuccess.getSavedPaymentMethod().getAlias());

                rContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("finish", params);

            }

            @Override
            public void onTransactionError(TransactionException transactionException) {

                WritableMap params = Arguments.createMap();
                params.putString("error",transactionException.getMessage());
                rContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("error", params);
            }

            @Override
            public void onTransactionCancel() {

                WritableMap params = Arguments.createMap();
                rContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("cancel", params);
            }
        });

        transaction.getOptions().setTesting(testing);

        // With no current activity the transaction is never started and no event is emitted, so
        // JavaScript receives no callback at all.
        if(rContext.getCurrentActivity() != null)
            TransactionRegistry.INSTANCE.startTransaction(rContext.getCurrentActivity(), transaction);
    }
}
