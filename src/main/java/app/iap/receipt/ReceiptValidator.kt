package app.iap.receipt

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * 영수증 유효성 검사
 */
object ReceiptValidator {

    /**
     * 결제 내역을 처리하기 위하여 필수적으로 필요한 각각의 값들이 유효한지 검사합니다.
     *
     * @param receipt   결제내역 (수신용)
     * @return          결제 내역 유효 여부
     */
    @JvmStatic
    fun isValid(receipt: PurchasableReceipt?) = if (receipt == null) {
        false
    } else {
        // A null or empty paymentSeq or purchaseToken fails; all three conditions must hold.
        val condition1 = (receipt.paymentSeq == null || receipt.paymentSeq.isEmpty()).not()
        val condition2 = (receipt.purchaseToken == null || receipt.purchaseToken.isEmpty()).not()
        // Zero and negative prices fail. NaN passes, because NaN <= 0 is false.
        val condition3 = (receipt.price <= 0.0f).not()

        condition1 && condition2 && condition3
    }
}
