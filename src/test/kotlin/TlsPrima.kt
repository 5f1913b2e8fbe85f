package it.alrevo.ricerca

import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import javax.net.ssl.SSLContext

/**
 * Ascoltatore di surefire: avvia il TLS del JDK (SunJSSE) prima di Robolectric, che mette
 * Conscrypt in cima ai provider. Avviato dopo, SunJSSE chiede a Conscrypt parametri EC che non
 * ha (ECFieldF2m) e resta rotto: lo stand-in risponderebbe solo con “Connection reset”.
 */
class TlsPrima : RunListener() {
    override fun testRunStarted(description: Description?) {
        SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, null, null) }.createSSLEngine()
    }
}
