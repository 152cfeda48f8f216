/*
 * Robolectric tests that start AppActivity over the billing stub, call GooglePlay_SDK as the Lua
 * scripts would, and read what each Lua function received from the bridge stub's log. Results
 * follow from three things in the stub: its catalogue, its always-cancelled purchase flow, and its
 * static ownedPurchases record, which tests seed and clearRecord empties.
 */
package com.dradador.frameworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlay_SDKTest {
    /**
     * Text the SDK toasts and returns for a product id it does not know.
     */
    private static final String EMPTY_LIST = "商品列表为空，请稍后再试。";

    @After
    public void clearRecord() {
        // ownedPurchases is static, so a purchase left over from one test would be consumed at the
        // next start() and add a first Lua call.
        BillingClient.ownedPurchases.clear();
    }

    private static void start() {
        // Runs onCreate and onResume, so setContext and Init happen before any SDK call.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** What the game's Lua functions received, each as "functionId value". */
    private static List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            // Drops the stub's 'release' lines.
            if (item.msg.startsWith("call ")) {
                calls.add(item.msg.substring("call ".length()));
            }
        }
        return calls;
    }

    private static JSONObject value(String call) throws Exception {
        // Parses everything after the first space; a bare value such as 9 failed would throw
        // JSONException.
        return new JSONObject(call.substring(call.indexOf(' ') + 1));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(text));
    }

    @Test
    public void startConsumesOwnedPurchase() throws Exception {
        // Seeded before start(), so consumption happens during start-up.
        BillingClient.ownedPurchases.add(new Purchase("GPA.1", "token-1", Purchase.PurchaseState.PURCHASED));
        start();
        assertTrue(BillingClient.ownedPurchases.isEmpty());
        assertEquals("success", value(luaCalls().get(0)).getString("state"));
    }

    @Test
    public void setupSendsPricesOfKnownProductsAndLogsMalformedList() {
        start();
        GooglePlay_SDK.setup("[\"gold_100\",\"unknown\",\"gold_600\"]", 7);
        GooglePlay_SDK.setup("not json", 8);
        // Function 8 gets nothing for the malformed list, which only the log line below shows, and
        // unknown is left out of 7's prices.
        assertEquals(List.of("7 [{\"s\":\"gold_100\",\"p\":\"$1.99\",\"m\":1,\"c\":\"USD\"},"
                + "{\"s\":\"gold_600\",\"p\":\"$4.99\",\"m\":4,\"c\":\"USD\"}]"), luaCalls());
        assertTrue(logged("ddz", "google play sdk setup fail"));
    }

    @Test
    public void purchaseAnswersUnpaidAndFailsForUnknownProduct() {
        start();
        GooglePlay_SDK.InitGPAndPayFunc("gold_100", 9);
        GooglePlay_SDK.InitGPAndPayFunc("unknown", 10);
        assertEquals(EMPTY_LIST, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("9 failed", "10 {\"state\":\"failed\",\"error_msg\":\"" + EMPTY_LIST + "\"}"), luaCalls());
    }

    @Test
    public void restoreConsumesPurchasedAndKeepsPending() throws Exception {
        start();
        Purchase pending = new Purchase("GPA.3", "token-3", Purchase.PurchaseState.PENDING);
        BillingClient.ownedPurchases.add(new Purchase("GPA.2", "token-2", Purchase.PurchaseState.PURCHASED));
        BillingClient.ownedPurchases.add(pending);
        GooglePlay_SDK.queryPurchases();
        // Purchase has no equals, so this holds only if the same pending object remains.
        assertEquals(List.of(pending), BillingClient.ownedPurchases);
        List<String> calls = luaCalls();
        JSONObject paid = value(calls.get(0));
        assertEquals("success", paid.getString("state"));
        assertEquals("token-2", paid.getString("purchaseToken"));
        assertEquals("GPA.2", paid.getString("transaction_id"));
        // The pending purchase still gets a second call: a bare failure with no token.
        assertEquals("{\"state\":\"failed\"}", value(calls.get(1)).toString());
        assertEquals(2, calls.size());
    }

    @Test
    public void subscriptionsUnsupportedWithoutSubsProduct() {
        start();
        // -2 is the stub's FEATURE_NOT_SUPPORTED, which it gives while its catalogue lists no subs
        // product.
        assertFalse(GooglePlay_SDK.areSubscriptionsSupported());
        assertTrue(logged("ddz", "areSubscriptionsSupported() got an error response: -2"));
    }
}
