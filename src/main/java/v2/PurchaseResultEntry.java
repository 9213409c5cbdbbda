package v2;

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

import iap.core.IapResult;

/**
 * One entry of a purchase batch as the store reported it: its result, and the converted receipt
 * when the store issued one.
 */
public class PurchaseResultEntry extends IapResult {
    private final PurchasableReceipt receipt;

    public PurchaseResultEntry(IapResult result, PurchasableReceipt receipt) {
        super(result.getCode(), result.getMessage(), result.getCause());
        this.receipt = receipt;
    }

    public PurchasableReceipt getReceipt() {
        return receipt;
    }

    /**
     * A successful entry that carries a receipt.
     */
    public boolean isReceiptIssued() {
        return isSuccess() && receipt != null;
    }

    /**
     * An entry that ends a purchase flow without a receipt (a failure, e.g. the user cancelled).
     */
    public boolean isFinished() {
        return isFailure();
    }

    @Override
    public String toString() {
        return "PurchaseResultEntry{code=" + getCode() + ", message=" + getMessage() + ", receipt=" + receipt + "}";
    }
}
