/*
 * Installs process-wide defaults on HttpsURLConnection so that connections opened afterwards skip
 * certificate chain and host name checks. The change is global and lasts until something else
 * replaces the defaults.
 */
package com.eldebex.player

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

object SSLHelper {

    /**
     * Makes every HttpsURLConnection accept the panels' certificates and host names, whoever
     * signed them. Failures leave the platform defaults in place.
     */
    @SuppressLint("TrustAllX509TrustManager", "CustomX509TrustManager")
    fun handleSSLHandshake() {
        try {
            // The check methods are empty and never throw, so any chain passes, and the
            // accepted-issuer list is empty.
            val trustAll = arrayOf<TrustManager>(object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            })
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, trustAll, SecureRandom())
            // Only connections created after this call pick up the new factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
            HttpsURLConnection.setDefaultHostnameVerifier { _, _ -> true }
        } catch (e: Exception) { }
    }
}
