package domain

import com.pridalio.android.gamebase.base.GamebaseException
import network.DomainInfo

/**
 * Told how connecting to the gateway's domains went: every domain failed, a fallback domain was
 * reached, or the main domain was reached again after retries.
 */
interface DomainConnectionListener {
    fun onAllDomainConnectFail(exception: GamebaseException, errorCount: Int)

    fun onFallbackDomainConnectSuccess(domainInfo: DomainInfo?, retryCount: Int)

    fun onMainDomainRetrySuccess(domainInfo: DomainInfo?, retryCount: Int)
}
