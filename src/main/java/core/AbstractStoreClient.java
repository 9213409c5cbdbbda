/*
 * Implements the purchase-server half of StoreClient on top of one MobillService. Each call
 * forwards its request to the service and converts the reply into the app's IAP types. A
 * MobillException, or a JSONException from parsing a purchase, is turned into an IapException
 * through IapExceptions.fromThrowable. The store connection, store code and product types stay
 * abstract for the subclass, which reaches the service through getMobillService and the two
 * protected verification methods. The class holds no mutable state: the context and service are
 * fixed at construction and shared by every call.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.MobillService;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.iap.mobill.PaymentLog;
import com.cynovio.android.iap.mobill.PaymentVerification;
import com.cynovio.android.iap.mobill.ProductDetails2;
import com.cynovio.android.iap.mobill.ProductDetailsQuery;
import com.cynovio.android.iap.mobill.PurchaseParams;
import com.cynovio.android.iap.mobill.PurchaseReservation;
import com.cynovio.android.iap.mobill.PurchaseVerification;
import com.cynovio.android.iap.mobill.SubscriptionStatusQuery;
import com.cynovio.android.iap.mobill.UserContext;
import com.cynovio.android.iap.mobill.UserInfo;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import config.ClientConfig;
import iap.core.IapExceptions;
import iap.core.IapProduct;
import iap.core.IapPurchase;
import iap.core.SubscriptionStatus;
import iap.core.SubscriptionStatusMapper;

/**
 * The purchase server side of a store client: each call goes to the Mobill service, and its
 * failures come back as IapExceptions. The store side is left to the subclass.
 */
public abstract class AbstractStoreClient implements StoreClient {
    /**
     * Used for its package name, which every mapped subscription status carries.
     */
    private final Context context;
    private final MobillService mobillService;

    /**
     * Both arguments are kept as given and never replaced, so every call of this client talks to
     * the same service.
     */
    protected AbstractStoreClient(@NonNull Context context, @NonNull MobillService mobillService) {
        this.context = context;
        this.mobillService = mobillService;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    protected MobillService getMobillService() {
        return mobillService;
    }

    @Override
    public String getAppKey() {
        return mobillService.getAppKey();
    }

    @Override
    public ClientConfig getServiceZone() {
        return mobillService.getServiceZone();
    }

    @Override
    public ReservedPurchase reserve(@NonNull PurchaseReservation reservation) throws IapException {
        // The returned ReservedPurchase pairs the product id and type from the request with the
        // server's reservation, so the store flow can later read the payment sequence and
        // transaction token from one object.
        try {
            MobillReservation reserved = mobillService.reservePurchase(reservation);
            return new ReservedPurchase(reservation.getProductId(), reservation.getProductType(), reserved);
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    @Override
    public void updatePurchaseStatus(@NonNull PurchaseParams params) throws IapException {
        try {
            mobillService.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    @Override
    public void logPaymentEvent(@NonNull PaymentLog paymentLog) throws IapException {
        try {
            // Payment events are sent through the service's finishPurchase call.
            mobillService.finishPurchase(paymentLog);
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    @Override
    public List<SubscriptionStatus> querySubscriptionsStatus(@NonNull SubscriptionStatusQuery query) throws IapException {
        List<?> statuses;
        try {
            statuses = mobillService.querySubscriptions(query);
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
        // Conversion runs outside the try, so only the server call's MobillException is translated
        // here. Each element is cast to MobillSubscriptionStatus and mapped with the app's package
        // name, keeping the server's order.
        List<SubscriptionStatus> result = new ArrayList<>();
        for (Object status : statuses) {
            result.add(SubscriptionStatusMapper.toSubscriptionStatus(context.getPackageName(), (MobillSubscriptionStatus) status));
        }
        return result;
    }

    @Override
    public List<IapPurchase> queryActivatedPurchases(@NonNull UserInfo userInfo) throws IapException {
        try {
            // toPurchases parses every entry, so one entry whose JSON fails to parse fails the
            // whole query with an IapException instead of returning a partial list.
            return toPurchases(mobillService.queryActivePurchases(userInfo));
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    @Override
    public List<IapPurchase> queryConsumablePurchases(@NonNull UserContext userContext) throws IapException {
        try {
            return toPurchases(mobillService.queryConsumablePurchases(userContext));
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    @Override
    public List<IapProduct> queryProducts(@NonNull ProductDetailsQuery query) throws IapException {
        List<?> details;
        try {
            details = mobillService.queryProducts(query);
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
        List<IapProduct> products = new ArrayList<>();
        for (Object detail : details) {
            products.add(IapProduct.from((ProductDetails2) detail));
        }
        return products;
    }

    /**
     * The server's product with this id, compared ignoring case.
     */
    @Override
    public IapProduct queryProduct(@NonNull ProductDetailsQuery query, @NonNull String productId) throws IapException {
        // Each call fetches the full product list again. Example: productId "gem_100" matches a
        // server product "GEM_100". When several match, the first in the server's order wins, and
        // no match throws productNotFound.
        for (IapProduct product : queryProducts(query)) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }
        throw IapExceptions.productNotFound(productId);
    }

    /**
     * Verifies a reserved purchase with the purchase server.
     */
    @NonNull
    protected IapPurchase executePurchaseVerification(@NonNull PurchaseVerification verification) throws IapException {
        try {
            // Protected for subclasses that finish a store purchase. The server's reply is parsed
            // into an IapPurchase, and parse failures are reported as IapException just like
            // server failures.
            return toPurchase(mobillService.verifyPurchase(verification));
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    /**
     * Records and verifies a purchase that has no reservation.
     */
    @NonNull
    protected IapPurchase executePaymentVerification(@NonNull PaymentVerification verification) throws IapException {
        try {
            return toPurchase(mobillService.requestPurchase(verification));
        } catch (MobillException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    /**
     * Shared by the single and list conversions, so a JSONException from IapPurchase.from surfaces
     * as the same IapException type the callers already handle.
     */
    private static IapPurchase toPurchase(MobillPurchase purchase) throws IapException {
        try {
            return IapPurchase.from(purchase);
        } catch (JSONException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

    private static List<IapPurchase> toPurchases(List<?> purchases) throws IapException {
        List<IapPurchase> result = new ArrayList<>();
        for (Object purchase : purchases) {
            result.add(toPurchase((MobillPurchase) purchase));
        }
        return result;
    }
}
