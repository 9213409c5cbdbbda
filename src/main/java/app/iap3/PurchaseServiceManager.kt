package app.iap3

import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration

/**
 * Store code 별 [PurchaseService] 인스턴스를 관리하는 매니저.
 *
 * 현재는 설정에 지정된 store code 하나에 대해서만 서비스를 생성한다.
 */
class PurchaseServiceManager private constructor(private val services: Map<String, PurchaseService>) {

    /**
     * 저장된 storeCode에 해당하는 [PurchaseService]를 반환한다.
     * 없으면 [StoreCodeIapService]를 반환한다.
     */
    fun getService(storeCode: String): PurchaseService {
        // An unknown store code gets a new StoreCodeIapService on every call, so a result listener
        // set on one instance is not seen by the next.
        return services[storeCode] ?: StoreCodeIapService(storeCode)
    }

    val allServices: Collection<PurchaseService>
        get() = services.values

    companion object {
        fun create(configuration: GamebaseInternalPurchasableInitConfiguration): PurchaseServiceManager {
            val service = PurchaseServiceFactory.createService(
                    configuration.activity.applicationContext,
                    configuration.appKey,
                    configuration.storeCode,
                    configuration.zoneType
            )
            // The map always holds exactly one entry, keyed by the configured storeCode, and
            // allServices returns only that service.
            val services = mapOf(configuration.storeCode to service)
            return PurchaseServiceManager(services)
        }
    }
}
