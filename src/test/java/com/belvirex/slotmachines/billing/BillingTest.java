/*
 * Drives purchases the way native code does, through LDJniHelper, against PlayStoreStandIn, whose
 * static lists listed, owned and acknowledged and its one-shot nextFlowResult and
 * nextFlowPurchases decide every store answer. Results are read from nativeCalls, the formatted
 * calls native code received, and from the message of the latest alert that is still showing. One
 * test reaches BillingManager's private listener by reflection to start after the signature check.
 * Another tests SignatureVerifier directly with a freshly generated RSA key.
 */
package com.belvirex.slotmachines.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belvirex.slotmachines.GameTest;
import com.belvirex.slotmachines.LDJniHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import libcocos2dcpp.NativeGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** In-app purchases through BillingManager, BillingHelper and the store stand-in. */
public class BillingTest extends GameTest {
    /**
     * Adds an in-app product to the stub store; only SKUs added here are found by price and
     * purchase lookups, and the stub also matches the inapp type.
     */
    private static void list(String sku, String price) throws Exception {
        PlayStoreStandIn.listed.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price + "\"}"));
    }

    /**
     * skus is pasted raw into the productIds array, so callers pass quoted names such as
     * "vip","gems"; the signature is a fixed string that no key in these tests signed.
     */
    private static Purchase purchase(String skus, int state, String token) throws Exception {
        return new Purchase("{\"orderId\":\"\",\"productIds\":[" + skus + "],\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl");
    }

    /**
     * The stub clears both values after one launchBillingFlow, so every buy that needs a store
     * answer must call this first.
     */
    private static void storeAnswers(int responseCode, Purchase... purchases) {
        PlayStoreStandIn.nextFlowResult = BillingResult.newBuilder().setResponseCode(responseCode).build();
        PlayStoreStandIn.nextFlowPurchases = List.of(purchases);
    }

    /** Buys sku as the native game does and answers what native code was told last. */
    private static String buy(String sku) {
        LDJniHelper.purchaseProduct(sku);
        // Expects at least one native call by the time purchaseProduct returns; an empty list
        // would throw IndexOutOfBoundsException.
        List<String> calls = nativeCalls();
        return calls.get(calls.size() - 1);
    }

    /**
     * Null both when no alert exists and when the latest has been dismissed, so tests can tell a
     * closed dialog from one still showing.
     */
    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() ? org.robolectric.Shadows.shadowOf(alert).getMessage().toString() : null;
    }

    @Test
    public void initIapMakesTheHelperWithTheNativeKeySoStorePurchasesFailVerification() throws Exception {
        LDJniHelper.initIAP();
        list("coins", "$0.99");
        storeAnswers(BillingResponseCode.OK, purchase("\"coins\"", 0, "t1"));

        // The store answered OK, yet the purchase fails with code 7 and VerifyPurchaseFailed,
        // because the fixed signature does not verify against the key initIAP took from native
        // code.
        assertEquals("purchaseProductFailed(coins, , 7)", buy("coins"));
        assertEquals("VerifyPurchaseFailed", alertMessage());
    }

    @Test
    public void localizedPricesReachNativeCodeOrFail() throws Exception {
        list("coins", "$0.99");
        list("gems", "$4.99");

        // unlisted is dropped and the two found SKUs go out as parallel lists of names and prices,
        // in matching order.
        LDJniHelper.requestLocalizedPrice(new String[]{"coins", "gems", "unlisted"});
        assertEquals(List.of("didUpdateAllLocalizedPrice([coins, gems], [$0.99, $4.99])"), nativeCalls());
        // An empty request and a request matching nothing each give updateAllLocalizedPriceFailed.
        LDJniHelper.requestLocalizedPrice(new String[0]);
        LDJniHelper.requestLocalizedPrice(new String[]{"unlisted"});
        // subList(1, 3) skips the successful first call recorded above.
        assertEquals(List.of("updateAllLocalizedPriceFailed()", "updateAllLocalizedPriceFailed()"), nativeCalls().subList(1, 3));
    }

    @Test
    public void purchaseShowsProgressAndACancelOnlyClosesIt() throws Exception {
        list("coins", "$0.99");

        // No store answer is set, so the stub's flow reports USER_CANCELED.
        LDJniHelper.purchaseProduct("coins");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // The cancel reaches native code as code 1, closes the progress dialog and shows no alert.
        assertEquals(List.of("purchaseProductFailed(coins, , 1)"), nativeCalls());
        assertFalse(progress.isShowing());
        assertNull(alertMessage());
    }

    @Test
    public void failedPurchasesShowTheirReason() throws Exception {
        list("coins", "$0.99");
        // unlisted has no listed details, so it fails with code 3 and InvalidProduct.
        assertEquals("purchaseProductFailed(unlisted, , 3)", buy("unlisted"));
        assertEquals("InvalidProduct", alertMessage());

        // Each store answer is translated into the game's own code and message: ITEM_ALREADY_OWNED
        // gives 9, ERROR 0, SERVICE_DISCONNECTED 4.
        storeAnswers(BillingResponseCode.ITEM_ALREADY_OWNED);
        assertEquals("purchaseProductFailed(coins, , 9)", buy("coins"));
        assertEquals("AlreadyHaveItem", alertMessage());

        storeAnswers(BillingResponseCode.ERROR);
        assertEquals("purchaseProductFailed(coins, , 0)", buy("coins"));
        assertEquals("PleaseTryLater", alertMessage());

        // Here SERVICE_DISCONNECTED is only the flow's answer; the stub client itself stays
        // connected.
        storeAnswers(BillingResponseCode.SERVICE_DISCONNECTED);
        assertEquals("purchaseProductFailed(coins, , 4)", buy("coins"));
        assertEquals("ConnectFailedMessage", alertMessage());

        // An empty SKU fails with an empty name and code 0.
        assertEquals("purchaseProductFailed(, , 0)", buy(""));
        assertEquals("PleaseTryLater", alertMessage());
    }

    @Test
    public void verifiedPurchasesAreReportedThenConsumedOrAcknowledged() throws Exception {
        // Tests begin behind the signature check: the store's answer is handed on as BillingHelper
        // does for a purchase that passed it.
        Field field = BillingManager.class.getDeclaredField("listener");
        field.setAccessible(true);
        // The listener that BillingManager's singleton hands verified store answers to; calling it
        // directly skips BillingHelper's signature check.
        BillingListener verified = (BillingListener) field.get(BillingManager.getInstance());
        list("coins", "$0.99");
        Purchase coins = purchase("\"coins\"", 0, "t-coins");
        Purchase bundle = purchase("\"vip\",\"gems\"", 0, "t-bundle");
        PlayStoreStandIn.owned.addAll(List.of(coins, bundle));
        // Set before the purchases arrive; the assertions below show that with it false the
        // single-product coins purchase is still consumed while the bundle is only acknowledged.
        NativeGame.consumableProducts = false;

        LDJniHelper.purchaseProduct("coins");
        Dialog progress = ShadowDialog.getLatestDialog();
        // A pending purchase closes the progress dialog and, as the native call list below shows,
        // sends nothing to native code.
        verified.onPendingPurchasesChecked(List.of(purchase("\"coins\"", 2, "t-pending")));
        assertFalse(progress.isShowing());
        verified.onPurchasesRestored(List.of(new PurchaseWrapper(coins), new PurchaseWrapper(bundle)));

        // One product goes out as jniPurchaseCompletedQuantity with quantity 1; several go out as
        // jniPurchaseCompletedMutiProducts with the names in purchase order.
        assertEquals(List.of("jniPurchaseCompletedQuantity(coins, t-coins, 1, true)", "jniPurchaseCompletedMutiProducts([vip, gems], t-bundle, 1, true)"), nativeCalls());
        // Consuming coins removed it from the stub's owned list by token; the bundle stays owned
        // and only its token is acknowledged.
        assertEquals(List.of(bundle), PlayStoreStandIn.owned);
        assertEquals(List.of("t-bundle"), PlayStoreStandIn.acknowledged);
    }

    @Test
    public void signatureCheckAcceptsOnlyTheKeysOwnSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // The signature covers these exact bytes, so the changed orderId below must fail.
        signer.update("{\"orderId\":\"GPA.1\"}".getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(SignatureVerifier.verifyPurchase(key, "{\"orderId\":\"GPA.1\"}", signature));
        assertFalse(SignatureVerifier.verifyPurchase(key, "{\"orderId\":\"GPA.2\"}", signature));
        // An undecodable signature gives false rather than an exception.
        assertFalse(SignatureVerifier.verifyPurchase(key, "{\"orderId\":\"GPA.1\"}", "not*base64"));
        assertFalse(SignatureVerifier.verifyPurchase("", "{\"orderId\":\"GPA.1\"}", signature));
        // The short key AAAA makes verifyPurchase throw IOException instead of returning false.
        assertThrows(IOException.class, () -> SignatureVerifier.verifyPurchase("AAAA", "{\"orderId\":\"GPA.1\"}", signature));
    }
}
