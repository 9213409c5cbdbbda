package app.iap3

import android.content.Context

/**
 * Store code에 해당하는 [PurchaseService] 인스턴스를 생성하는 팩토리.
 */
object PurchaseServiceFactory {

    fun createService(context: Context, appKey: String, storeCode: String, serviceZone: String): PurchaseService {
        // Every store code gets an IapModuleImpl, with storeCode passed through unchanged.
        return IapModuleImpl(context, appKey, storeCode, serviceZone)
    }
}
