package it.alrevo.ricerca

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

// Aiuti dei test: i dati dello stand-in, l’attesa dei thread e i testi d’una schermata.

const val FEED = "www.youtube.com/feeds/videos.xml/"
const val ID = Marca.CANALE_ID

/** Una cartella nuova per lo stand-in, con questi file (percorso → testo). */
fun dati(vararg file: Pair<String, String>) {
    val d = Files.createTempDirectory("stubs").toFile()
    for ((p, t) in file) File(d, p).apply { parentFile.mkdirs(); writeText(t) }
    Controfigura.avvia(d)
}

fun feed(vararg voci: String) =
    """<feed xmlns:yt="http://www.youtube.com/xml/schemas/2015" xmlns="http://www.w3.org/2005/Atom">${voci.joinToString("")}</feed>"""

fun voce(id: String, titolo: String = id, data: String = "2026-07-06T20:23:04+00:00") =
    "<entry><yt:videoId>$id</yt:videoId><title>$titolo</title><published>$data</published></entry>"

/** Fa girare il thread principale finché la condizione vale (al più ms); dice se vale. */
fun aspetta(ms: Long = 10_000, condizione: () -> Boolean): Boolean {
    val fine = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < fine) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condizione()) return true
        Thread.sleep(50)
    }
    return false
}

/** La vista e tutte quelle che contiene, in ordine. */
fun viste(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viste(g.getChildAt(it)) } } ?: emptyList())

/** I testi della schermata, in ordine; un interruttore dice anche se è acceso. */
fun testi(v: View) = viste(v).filterIsInstance<TextView>()
    .map { if (it is Switch) "${it.text}: ${if (it.isChecked) "sì" else "no"}" else it.text.toString() }
