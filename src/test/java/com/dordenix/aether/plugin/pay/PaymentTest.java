/*
 * Drives the payment service over real HTTP under Robolectric. Each test starts a loopback server,
 * sets the payment URL property, builds the launcher activity and registers a Recorder. Each call
 * is then checked against the next callback that the Recorder takes from the main looper. The
 * tests cover store and transaction loading, consuming a transaction, listener removal, server
 * errors, network failures and unreadable bodies.
 */
package com.dordenix.aether.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dordenix.aether.AetherSDK;
import com.dordenix.aether.plugin.auth.GuestAuthService;
import com.sun.net.httpserver.HttpServer;
import com.zenberix.fungi.server.PaymentServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Two stores, s1 and s2; only s1 carries a config object.
     */
    public static final String STORES = "[{\"sid\":\"s1\",\"rev\":1,\"store\":\"google\",\"config\":{}},"
            + "{\"sid\":\"s2\",\"rev\":3,\"store\":\"amazon\"}]";
    /**
     * t1 and t2 are unconsumed and t3 is consumed, so the unconsumed list is [t1, t2] and the full
     * list is [t1, t2, t3].
     */
    public static final String TRANSACTIONS = "[" + txn("t1", false) + "," + txn("t2", false) + ","
            + txn("t3", true) + "]";

    /**
     * Builds one transaction for product gem_a with receipt "r-" plus the id; a consumed one also
     * carries a cts timestamp.
     */
    private static String txn(String txid, boolean consumed) {
        return "{\"store\":\"google\",\"txid\":\"" + txid + "\",\"productId\":\"gem_a\",\"ts\":\"2026-12-01 10:00:00\","
                + "\"receipt\":\"r-" + txid + "\",\"status\":\"paid\",\"consumed\":" + consumed
                + (consumed ? ",\"cts\":\"2026-12-02 10:00:00\"" : "") + "}";
    }

    /** Writes each callback as a line. */
    public static class Recorder implements PaymentService.Listener {
        /**
         * Callbacks in arrival order; next removes from the front.
         */
        public final List<String> events = new ArrayList<String>();

        /** Waits for the next callback and returns it. */
        public String next() throws InterruptedException {
            // Polls up to 500 times, idling the main looper and sleeping 10 ms each time, which is
            // about five seconds. The HTTP reply arrives off the main thread and its callback runs
            // only when the looper is idled.
            for (int i = 0; i < 500 && events.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Returns "nothing" instead of waiting forever, so a missing callback fails the
            // assertEquals with a readable value.
            return events.isEmpty() ? "nothing" : events.remove(0);
        }

        public void didInitializePaymentService(Object sender) {
            events.add("initialized");
        }

        public void didLoadStoreData(Object sender, List<VirtualStore> stores) {
            List<String> ids = new ArrayList<String>();
            for (VirtualStore store : stores) {
                ids.add(store.getSid());
            }
            events.add("stores " + ids);
        }

        public void didFailToLoadStoreData(Object sender, PaymentError err) {
            events.add("storesFailed " + err.getStatusCode() + " " + err.getErrCode());
        }

        public void didLoadTransactions(Object sender, List<VirtualStoreTxn> transactions) {
            List<String> ids = new ArrayList<String>();
            for (VirtualStoreTxn txn : transactions) {
                ids.add(txn.getTxid());
            }
            events.add("transactions " + ids);
        }

        public void didFailToLoadTransactions(Object sender, PaymentError err) {
            events.add("transactionsFailed " + err.getStatusCode() + " " + err.getErrCode());
        }

        public void didConsumeTransaction(Object sender, VirtualStoreTxn txn) {
            // Prints the id, the consumed flag and whether a consume timestamp was set, for
            // example "consumed t1 true true".
            events.add("consumed " + txn.getTxid() + " " + txn.getConsumed() + " " + (txn.getConsumedTimestamp() != null));
        }

        public void didFailToConsumeTransaction(Object sender, String txnid, PaymentError err) {
            events.add("consumeFailed " + txnid + " " + err.getStatusCode() + " " + err.getErrCode() + " " + err.getMsg());
        }
    }

    private PaymentServer server;
    private HttpServer rawServer;
    /**
     * JUnit creates a new test instance for each test, so each test starts with an empty recorder.
     */
    private final Recorder recorder = new Recorder();

    /** Points the sign-in stand-in at url, starts the app's launcher activity and listens. */
    private PaymentService startApp(String url) throws Exception {
        // The property has to be set before the activity is built; the first test then finds the
        // same URL saved under pay_url in the aether preferences.
        System.setProperty(GuestAuthService.PAYMENT_URL_SETTING, url);
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        PaymentService payment = (PaymentService) AetherSDK.getService(PaymentService.ID);
        payment.registerListener(recorder);
        // Registering a listener delivers "initialized" to it, and the removed recorder below
        // relies on the same behaviour.
        assertEquals("initialized", recorder.next());
        return payment;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (rawServer != null) {
            // Zero means the server stops without waiting for open exchanges.
            rawServer.stop(0);
        }
    }

    @Test
    public void paymentCallsRunAgainstTheServer() throws Exception {
        server = new PaymentServer(new JSONArray(STORES), new JSONArray(TRANSACTIONS));
        String url = server.start();
        PaymentService payment = startApp(url);
        assertEquals(url, RuntimeEnvironment.getApplication().getSharedPreferences("aether", Context.MODE_PRIVATE).getString("pay_url", null));

        payment.loadStoreData();
        assertEquals("stores [s1, s2]", recorder.next());
        // false leaves out consumed transactions, so t3 is missing; true includes it.
        payment.loadTransactions(false);
        assertEquals("transactions [t1, t2]", recorder.next());
        payment.loadTransactions(true);
        assertEquals("transactions [t1, t2, t3]", recorder.next());
        payment.consumeTransaction("t1");
        // Consuming t1 reports it consumed, with a timestamp.
        assertEquals("consumed t1 true true", recorder.next());

        Recorder removed = new Recorder();
        payment.registerListener(removed);
        payment.removeListener(removed);
        // t1 is now consumed, so only t2 remains unconsumed.
        payment.loadTransactions(false);
        assertEquals("transactions [t2]", recorder.next());
        // The listener removed right after registering heard only its registration callback.
        assertEquals(Arrays.asList("initialized"), removed.events);
    }

    @Test
    public void failuresCarryTheServerErrorOrNetworkError() throws Exception {
        server = new PaymentServer(new JSONArray(STORES), new JSONArray(TRANSACTIONS));
        // The trailing slash is dropped, or the server would not know the path.
        PaymentService payment = startApp(server.start() + "/");

        payment.consumeTransaction("nope");
        // An unknown id returns the server's status, error code and message: 404, 1404,
        // "Transaction not found: nope".
        assertEquals("consumeFailed nope 404 1404 Transaction not found: nope", recorder.next());

        server.stop();
        server = null;
        payment.loadStoreData();
        // With the server stopped no HTTP reply exists, so the status is 0 and the code is
        // 1000003.
        assertEquals("storesFailed 0 1000003", recorder.next());
    }

    /** A body that isn't JSON, or of the wrong shape, is code 100001. */
    @Test
    public void unreadableBodiesAreParseErrors() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back when the URL is
        // built.
        rawServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context matches every path under /pay/; a path ending in "stores" gets a 502 HTML
        // page and any other path gets a 200 with an empty object.
        rawServer.createContext("/pay/", exchange -> {
            boolean stores = exchange.getRequestURI().getPath().endsWith("stores");
            byte[] body = (stores ? "<html>bad gateway</html>" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(stores ? 502 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        rawServer.start();
        PaymentService payment = startApp("http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + rawServer.getAddress().getPort());

        payment.loadStoreData();
        // A body that isn't JSON keeps the server's 502 status and is reported as code 100001.
        assertEquals("storesFailed 502 100001", recorder.next());
        payment.loadTransactions(false);
        // A 200 reply with an object of the wrong shape is reported with status 0 and code 100001.
        assertEquals("transactionsFailed 0 100001", recorder.next());
    }
}
