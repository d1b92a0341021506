/*
 * Robolectric tests of the PayLib payment facade. They check which store implementation each init
 * call installs and how the SKU mapping follows it. They also check that a dictionary mapping
 * converts SKUs both ways and that fed Google prices reach the loaded SkuItems. Further tests
 * cover subscription config turning names into versioned store SKUs, and the replies of the
 * Amazon, Google and no-payment implementations when nothing is bought. Before each test the
 * static singleton and SkuItem.skuMapping are cleared, so no implementation or mapping carries
 * over from an earlier test.
 */
package com.obnomex.paylib;

import static org.junit.Assert.*;

import android.content.Context;

import com.obnomex.paylib.amazon.PayLibAmazon;
import com.obnomex.paylib.googleplaylib.PayLibGooglePlayApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayLibTest {
    /**
     * Application context from Robolectric, passed to every init call.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    List<SkuItem> items;

    @Before
    public void reset() throws Exception {
        // The singleton is private and static, so reflection with a null target is the only way to
        // reset it between tests.
        Field f = PayLib.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
        // The mapping is static on SkuItem, so a mapping set by one test would otherwise change
        // the store SKUs seen in the next.
        SkuItem.skuMapping = null;
    }

    List<SkuItem> load(String... skus) {
        // The listener stores the list in the field, and the next line returns that field at once,
        // so this helper relies on loadItemData calling back before it returns.
        PayLib.get().loadItemData(l -> items = l, Arrays.asList(skus), "t");
        return items;
    }

    @Test
    public void initMakesImplementationAndMapping() throws Exception {
        SkuMapping m = new DictionarySkuMapping("{}");
        assertTrue(PayLib.initAmazon(ctx, true, m));
        assertEquals(PayLibAmazon.class, PayLib.get().getClass());
        assertSame(m, PayLib.getSkuMapping());
        // initGoogle takes no mapping, and the assert below shows it drops the mapping that
        // initAmazon set.
        assertTrue(PayLib.initGoogle(ctx, "k", false));
        assertEquals(PayLibGooglePlayApi.class, PayLib.get().getClass());
        assertNull(PayLib.getSkuMapping());
        assertTrue(PayLib.initGoogleApi3Extended(ctx, "k", m));
        assertEquals(PayLibGooglePlayApi.class, PayLib.get().getClass());
        // initNoPayments keeps the mapping that initGoogleApi3Extended set two lines above, as the
        // last assert checks.
        assertTrue(PayLib.initNoPayments(ctx));
        assertEquals(NoPaymentsPayLib.class, PayLib.get().getClass());
        assertSame(m, PayLib.getSkuMapping());
    }

    @Test
    public void dictionaryMapsSkusBothWays() {
        PayLib.setDictionarySkuMapping("{\"abo\":\"store.abo\"}");
        assertEquals("store.abo", new SkuItem("abo", SkuItem.SkuItemType.ENTITLED, false).getStoreSku());
        // With the flag true the given string is taken as a store SKU and mapped back, so
        // "store.abo" yields the name "abo".
        assertEquals("abo", new SkuItem("store.abo", SkuItem.SkuItemType.ENTITLED, true).getName());
        assertEquals("store.abo", new SkuItem(new SkuItem("store.abo", SkuItem.SkuItemType.ENTITLED, true)).getStoreSku());
        // A name missing from the dictionary maps to null rather than to itself.
        assertNull(PayLib.getSkuMapping().mapToStoreSku("other"));
        // Malformed JSON leaves no mapping at all instead of keeping the previous one.
        PayLib.setDictionarySkuMapping("{bad");
        assertNull(PayLib.getSkuMapping());
    }

    @Test
    public void fedPricesGoToLoadedItems() {
        // Before any Google init the prices are refused and false comes back.
        assertFalse(PayLib.feedGooglePrices("abo,1,99 €"));
        PayLib.initGoogleApi3(ctx, "k", false);
        // Entries may end in CRLF or LF. Only the first comma splits SKU from price, so "abo,1,99
        // €" gives the price "1,99 €" with value 1.99.
        assertTrue(PayLib.feedGooglePrices("abo,1,99 €\r\nday,$0.99\n"));
        List<SkuItem> l = load("abo", "day", "none");
        assertEquals("1,99 €", l.get(0).getPrice());
        assertEquals(1.99, l.get(0).getPriceVal(), 1e-9);
        assertEquals("EUR", l.get(0).getCurrencyCode());
        assertEquals("$0,99", l.get(1).getPrice());
        assertEquals("USD", l.get(1).getCurrencyCode());
        // "none" got no fed price, so its price and title are "--" and it starts as ENTITLED.
        SkuItem none = l.get(2);
        assertEquals("--", none.getPrice());
        assertEquals("--", none.getTitle());
        assertEquals(SkuItem.SkuItemType.ENTITLED, none.getItemType());
        none.setConsumable(true);
        assertEquals(SkuItem.SkuItemType.CONSUMABLE, none.getItemType());
        // The value comes from the third argument: 4990000 / 1,000,000 = 4.99. The currency sign
        // reported is the code "XQQ", not "Xq".
        none.setPrice("4,99 Xq", "XQQ", "4990000");
        assertEquals("XQQ", none.getCurrencySign());
        assertEquals(4.99, none.getPriceVal(), 1e-9);
        // A third argument that is not a number gives the value 0.
        none.setPrice("free", "EUR", "?");
        assertEquals(0, none.getPriceVal(), 0);
    }

    @Test
    public void subsConfigMakesVersionedSubscriptions() {
        PayLib.initGoogle(ctx, "k", false);
        // Each key names an item and its value is the suffix appended to form the subscription's
        // store SKU: "abo" + ".v2" = "abo.v2".
        assertTrue(PayLib.setGoogleSubsConfig("{\"abo\":\".v2\"}"));
        SkuItem abo = load("abo").get(0);
        assertEquals(SkuItem.SkuItemType.SUBSCRIPTION, abo.getItemType());
        assertEquals("abo.v2", abo.getStoreSku());
        assertEquals("abo", abo.getName());
        // Subscriptions stay SUBSCRIPTION even when marked consumable, unlike the ENTITLED item in
        // the previous test.
        abo.setConsumable(true);
        assertEquals(SkuItem.SkuItemType.SUBSCRIPTION, abo.getItemType());
        // The "suffixesRegEx" key is also loaded below as an item name, and the last assert shows
        // it is not made a subscription.
        PayLib.setGoogleSubsConfig("{\"abo\":\"-y24\",\"suffixesRegEx\":\"-y[0-9]+$\"}");
        abo = load("abo", "suffixesRegEx").get(0);
        assertEquals("abo-y24", abo.getStoreSku());
        assertEquals("abo", abo.getName());
        assertEquals(SkuItem.SkuItemType.ENTITLED, items.get(1).getItemType());
    }

    @Test
    public void storesAnswerUnpaid() {
        // The same checks run for each of the three implementations, one after another in a single
        // test.
        for (Runnable init : new Runnable[] {() -> PayLib.initAmazon(ctx, false),
                () -> PayLib.initGoogleApi3(ctx, "k", false), () -> PayLib.initNoPayments(ctx)}) {
            init.run();
            List<Object> got = new ArrayList<>();
            SkuItem item = new SkuItem("abo", SkuItem.SkuItemType.ENTITLED, false);
            // The purchase returns null and reports failure through the listener: "abo" + false +
            // "t" gives "abofalset".
            assertNull(PayLib.get().purchaseItem((s, it, ok, tag) -> got.add(s + ok + tag), item, "t"));
            assertTrue(PayLib.get().restoreManagedItems(new PayLib.PayLibRestoreListener() {
                public void payLibRestoreFinished(boolean sync, int n) { got.add(n); }
                public void payLibItemRestored(String p, String t, Object o, String lp, String c, String d) { got.add(p); }
                public void payLibSubscriptionPeriodRestored(String p, String t, Object o, String lp, Date s, Date e, String c, String d) { got.add(p); }
                public void onRestoreError() { got.add("error"); }
            }, "t"));
            // Exactly two callbacks arrive in this order: the failed purchase, then a restore that
            // finished with 0 items.
            assertEquals(Arrays.asList("abofalset", 0), got);
            // Consuming reports false both for one transaction id and for an empty collection.
            assertFalse(PayLib.get().consumePurchases(Collections.singleton("tx")));
            assertFalse(PayLib.get().consumePurchases(new ArrayList<>()));
        }
    }
}
