/*
 * Turns a purchase platform type into a GamebasePurchasable by mapping it to a fully qualified
 * adapter class name and instantiating that class reflectively through its no-argument
 * constructor. Passing a type through resolvePlatformType first swaps the payment type for the IAP
 * type when the payment adapter class cannot be found.
 */
package purchase

import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable
import com.pridalio.android.gamebase.resource.ReflectionHelper

class PurchaseFactory {
    companion object {
        @JvmStatic
        @Throws(ReflectionException::class)
        fun create(purchasePlatformType: PurchasePlatformType): GamebasePurchasable {
            // The when has no else branch, so every PurchasePlatformType subtype must be listed
            // here for this expression to compile.
            val className = when (purchasePlatformType) {
                PurchasePlatformTypeCynoVioIap -> {
                    "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
                }
                PurchasePlatformTypePayChorusPayment -> {
                    "com.pridalio.android.gamebase.purchase.paychoruspayment.PurchasePaymentAdapter"
                }
                PurchasePlatformTypeUnknown -> {
                    "PurchasePlatformType : $purchasePlatformType"
                }
            }
            // Any failure while loading, constructing or casting is rethrown as
            // ReflectionException, keeping the cause and the class name.
            val paymentInstance = try {
                ReflectionHelper.loadClass(className).getDeclaredConstructor().newInstance() as GamebasePurchasable?
            } catch (e: Exception) {
                throw ReflectionException("Not supported 'GamebasePurchasable'($className) : ", e)
            }
            // A null from the nullable cast is also reported as ReflectionException, so callers
            // never receive null.
            return paymentInstance ?: throw ReflectionException("Not supported 'GamebasePurchasable' : $className")
        }

        @JvmStatic
        fun resolvePlatformType(purchasePlatformType: PurchasePlatformType): PurchasePlatformType {
            if (purchasePlatformType == PurchasePlatformTypePayChorusPayment) {
                try {
                    Class.forName("com.pridalio.android.gamebase.purchase.paychoruspayment.PurchasePaymentAdapter")
                } catch (e: ClassNotFoundException) {
                    // 결제 모듈이 포함되어 있지 않으면 IAP 모듈로 변경처리
                    Logger.w("PurchaseFactory", "PAY-CHORUS Payment module is not included. Use NHN Cloud IAP module instead.")
                    return PurchasePlatformTypeCynoVioIap
                }
            }
            return purchasePlatformType
        }
    }
}
