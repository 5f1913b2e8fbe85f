package it.alrevo.ricerca

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/*
 * STAND-IN: un piccolo server HTTPS su 127.0.0.1:443 che fa le veci di www.youtube.com e di
 * download.example, irraggiungibili qui. Ogni richiesta si serve dal file
 * <cartella>/<host><percorso>, e, se c’è il parametro playlist_id, dal file con quel nome dentro
 * la cartella del percorso; gli altri parametri non contano; senza file, 404.
 * stubs/hosts porta i due nomi qui; il certificato lo fa keytool a ogni build (pom.xml).
 */
object Controfigura {

    // Nelle proprietà di sistema, non in un campo: ogni sandbox di Robolectric carica la sua
    // copia di questa classe, ma il server (e la porta) è uno solo.
    private const val CARTELLA = "controfigura.cartella"

    /** Serve i file di questa cartella, avviando il server la prima volta. */
    fun avvia(cartella: File) {
        val acceso = System.getProperty(CARTELLA) != null
        System.setProperty(CARTELLA, cartella.absolutePath)
        if (acceso) return
        val parola = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val chiavi = KeyStore.getInstance("PKCS12", "SUN")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { chiavi.load(it, parola) }
        val km = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(chiavi, parola) }
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(
            SSLContext.getInstance("TLS", "SunJSSE").apply { init(km.keyManagers, null, null) }
        )
        server.createContext("/") { s ->
            val host = s.requestHeaders.getFirst("Host").substringBefore(':')
            val lista = s.requestURI.rawQuery?.split('&')
                ?.firstOrNull { it.startsWith("playlist_id=") }?.substringAfter('=')
            val f = File(System.getProperty(CARTELLA), host + s.requestURI.path + (lista?.let { "/$it" } ?: ""))
            if (f.isFile) {
                val dati = f.readBytes()
                s.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
                s.sendResponseHeaders(200, dati.size.toLong())
                s.responseBody.use { it.write(dati) }
            } else {
                s.sendResponseHeaders(404, -1)
                s.close()
            }
        }
        server.start()
    }
}
