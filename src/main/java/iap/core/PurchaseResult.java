package iap.core;

import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;

/**
 * Outcome of one purchase flow: its result, and the verified purchase when it succeeded.
 */
public class PurchaseResult extends IapResult {
    @Nullable
    private final IapPurchase purchase;

    public PurchaseResult(IapResult result, @Nullable IapPurchase purchase) {
        super(result.getCode(), result.getMessage(), result.getCause());
        this.purchase = purchase;
    }

    /**
     * A failed flow without a purchase.
     */
    public PurchaseResult(IapResult result) {
        this(result, null);
    }

    /**
     * A flow that failed with this exception.
     */
    public PurchaseResult(IapException exception) {
        this(exception.getResult(), null);
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    @Override
    public String toString() {
        return "PurchaseResult{code=" + getCode() + ", message=" + getMessage() + ", purchase=" + purchase + "}";
    }
}
