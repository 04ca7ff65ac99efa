/*
 * Declares the payment service: asynchronous requests to load store data, load transactions
 * (optionally including history) and consume a transaction by id. Results arrive through
 * registered Listener callbacks, where each request has a success callback and a failure callback
 * carrying a PaymentError.
 */
package com.dordenix.aether.plugin.pay;

import com.dordenix.aether.core.AetherServicePlugin;

import java.util.List;

public interface PaymentService extends AetherServicePlugin {

    public final static String ID = "payment";

    void loadStoreData();
    void loadTransactions(boolean history);

    void consumeTransaction(final String txnid);

    void registerListener(Listener listener);
    void removeListener(Listener listener);

    /**
     * Every callback receives the reporting object as sender. Initialization has no failure
     * counterpart.
     */
    interface Listener {

        void didInitializePaymentService(Object sender);
        void didLoadStoreData(Object sender, List<VirtualStore> store);
        void didFailToLoadStoreData(Object sender, PaymentError err);
        void didLoadTransactions(Object sender, List<VirtualStoreTxn> transactions);
        void didFailToLoadTransactions(Object sender, PaymentError err);
        void didConsumeTransaction(Object sender, VirtualStoreTxn txn);
        void didFailToConsumeTransaction(Object sender, String txnid, PaymentError err);

    }
}
