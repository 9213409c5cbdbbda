package com.pridalio.android.gamebase.webprotocol

/**
 * gamebase://termsclose : the terms page is done; the web view that shows it is closed, as
 * DismissProtocol does. The terms result itself reaches GamebaseTerms through the scheme list of
 * its web view.
 */
class TermsCloseProtocol : DismissProtocol() {
    companion object {
        @JvmField
        val CREATOR = StatelessCreator({ TermsCloseProtocol() }, { size -> arrayOfNulls<TermsCloseProtocol>(size) })
    }
}
