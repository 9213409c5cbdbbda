/*
 * Checks how PurchasableConverter maps IAP types into the app's purchase types. Purchases are
 * built the way the client builds them from a server answer: a MobillPurchase constructor taking
 * the JSON is opened by reflection, and its result is wrapped with IapPurchase.from. This lets
 * tests feed raw server fields, including malformed ones. Products come from IapProduct.Builder,
 * and error cases from IapResult codes paired with the expected Gamebase codes.
 */
package app.iap3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynovio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

import iap.core.IapProduct;
import iap.core.IapPurchase;
import iap.core.IapResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

/** What the app reads of a purchase and a product: the server's purchase as a receipt, the store product as an item. */
@RunWith(RobolectricTestRunner.class)
public class PurchasableConverterTest {

    /** A purchase as the purchase server answers it (the client builds it from the answer's JSON). */
    private static IapPurchase purchase(JSONObject json) throws Exception {
        Constructor<MobillPurchase> constructor = MobillPurchase.class.getDeclaredConstructor(JSONObject.class);
        // setAccessible lets the test call this constructor whatever its declared access.
        constructor.setAccessible(true);
        return IapPurchase.from(constructor.newInstance(json));
    }

    private static JSONObject serverPurchase() throws Exception {
        // Every field the receipt test reads is present. productSeq is text here and must come out
        // as a long on the receipt.
        return new JSONObject().put("marketId", "GG").put("userId", "user-1").put("paymentSeq", "P1001")
                .put("productId", "gold_100").put("productSeq", "1000123").put("productType", "CONSUMABLE")
                .put("paymentId", "GPA.1").put("accessToken", "T9").put("price", 1.99).put("currency", "USD")
                .put("developerPayload", "payload-1").put("purchaseTimeMillis", 1000L);
    }

    @Test
    public void receipt_takesServerFieldsAndGamebaseProductIdFromPayload() throws Exception {
        // gamebaseProductId comes from JSON nested as a string inside gamebasePayload, not from a
        // top-level field.
        PurchasableReceipt receipt = PurchasableConverter.INSTANCE.toPurchasableReceipt(
                purchase(serverPurchase().put("gamebasePayload", "{\"gamebaseProductId\":\"gb_gold\"}")));
        assertEquals("P1001", receipt.paymentSeq);
        assertEquals("gb_gold", receipt.gamebaseProductId);
        assertEquals("T9", receipt.purchaseToken);
        assertEquals("payload-1", receipt.payload);
        // The price goes in as the double 1.99 and is read as a float, so it is compared within a
        // tolerance.
        assertEquals(1.99f, receipt.price, 0.0001f);
        assertEquals("USD", receipt.currency);
        assertEquals("GPA.1", receipt.paymentId);
        // marketItemId is the server's productId, and itemSeq is its productSeq "1000123" parsed
        // to 1000123.
        assertEquals("gold_100", receipt.marketItemId);
        assertEquals(1000123L, receipt.itemSeq);
        assertEquals("GG", receipt.storeCode);
    }

    @Test
    public void receipt_missingOrMalformedPayloadAndBadSequence() throws Exception {
        // A missing gamebasePayload gives a null gamebaseProductId rather than an exception.
        assertNull(PurchasableConverter.INSTANCE.toPurchasableReceipt(purchase(serverPurchase())).gamebaseProductId);
        PurchasableReceipt receipt = PurchasableConverter.INSTANCE.toPurchasableReceipt(
                purchase(serverPurchase().put("gamebasePayload", "not json").put("productSeq", "abc")));
        // A payload that is not JSON is also tolerated and gives null.
        assertNull(receipt.gamebaseProductId);
        // A productSeq that is not a number, here "abc", becomes -1.
        assertEquals(-1L, receipt.itemSeq);
    }

    @Test
    public void item_withDetailsTakesStorePriceAndCurrency() {
        IapProduct product = new IapProduct.Builder().setProductId("gold_100").setProductSeq("12")
                .setProductType("CONSUMABLE").setProductName("Gold").setProductActivated(true)
                .setPrice(1.99f).setPriceCurrencyCode("USD").setLocalizedPrice("$1.99").build();
        PurchasableItem item = PurchasableConverter.INSTANCE.toPurchasableItemWithDetails(product);
        assertEquals("gold_100", item.marketItemId);
        assertEquals(12L, item.itemSeq);
        assertEquals(1.99f, item.price, 0.0001f);
        assertEquals("USD", item.currency);
        assertEquals("$1.99", item.localizedPrice);
        assertEquals(true, item.isActive);
        // A null productSeq gives -1 as well.
        assertEquals(-1L, PurchasableConverter.INSTANCE.toPurchasableItem(
                new IapProduct.Builder(product).setProductSeq(null).build()).itemSeq);
    }

    @Test
    public void exception_iapCodesMapToGamebaseCodes() {
        // Each row pairs an IAP code with the expected Gamebase code; the unknown code 9999 falls
        // to 4201, the same as ALREADY_OWNED.
        int[][] cases = {{IapResult.USER_CANCELED, 4002}, {IapResult.PURCHASE_PENDING, 4008},
                {IapResult.PURCHASE_LIMIT_EXCEEDED, 4007}, {IapResult.ALREADY_OWNED, 4201}, {9999, 4201}};
        for (int[] c : cases) {
            GamebaseException e = PurchasableConverter.INSTANCE.toGamebaseException(new IapResult(c[0], "m", null), "d");
            assertEquals("code " + c[0], c[1], e.getCode());
            // The IAP code itself is kept as the exception's detail code.
            assertEquals(c[0], e.getDetailCode());
        }
    }
}
