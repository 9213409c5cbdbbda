package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a retried transaction: the receipts that went through and those that failed.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;

    /**
     * A result with empty success and fail lists.
     */
    public static PurchasableRetryTransactionResult empty() {
        PurchasableRetryTransactionResult result = new PurchasableRetryTransactionResult();
        result.successList = new ArrayList<>();
        result.failList = new ArrayList<>();
        return result;
    }
}
