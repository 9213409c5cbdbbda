/*
 * Checks how PurchaseFactory picks a usable platform type and builds its adapter.
 * resolvePlatformType maps a requested type to the one that will serve it. create turns a type
 * into an adapter instance, and it throws ReflectionException for a type it cannot build.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridalio.android.gamebase.base.ReflectionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which payment module the purchase layer hands its requests to. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFactoryTest {

    @Test
    public void resolve_payChorusWithoutItsModuleFallsBackToIap() {
        // The PayChorus module is not on this test's classpath, so its type resolves to the IAP
        // singleton. The IAP and Unknown types resolve to themselves; assertSame checks that the
        // very same instance comes back.
        assertSame(PurchasePlatformTypeCynoVioIap.INSTANCE,
                PurchaseFactory.resolvePlatformType(PurchasePlatformTypePayChorusPayment.INSTANCE));
        assertSame(PurchasePlatformTypeCynoVioIap.INSTANCE,
                PurchaseFactory.resolvePlatformType(PurchasePlatformTypeCynoVioIap.INSTANCE));
        assertSame(PurchasePlatformTypeUnknown.INSTANCE,
                PurchaseFactory.resolvePlatformType(PurchasePlatformTypeUnknown.INSTANCE));
    }

    @Test
    public void create_iapGivesItsAdapterUnknownIsRefused() throws Exception {
        // The adapter is matched by its fully qualified class name, so the check needs no class
        // literal for it.
        assertEquals("com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter",
                PurchaseFactory.create(PurchasePlatformTypeCynoVioIap.INSTANCE).getClass().getName());
        try {
            PurchaseFactory.create(PurchasePlatformTypeUnknown.INSTANCE);
            fail("unknown platform created");
        } catch (ReflectionException e) {
            // The exception message is also the assertion message, so a failure shows it; it must
            // name the refused type.
            assertTrue(e.getMessage(), e.getMessage().contains("PurchasePlatformTypeUnknown"));
        }
    }
}
