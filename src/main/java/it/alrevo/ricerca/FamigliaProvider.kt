package it.alrevo.ricerca

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import org.json.JSONObject

/*
 * Le app della famiglia scambiano lo stato dei consigli tramite
 * l'URI content://<pacchetto>.famiglia. Risponde solo a chi ha il
 * permesso della famiglia: gli altri ricevono una SecurityException.
 */
class FamigliaProvider : ContentProvider() {

    override fun onCreate(): Boolean = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0

    /*
     * "stato"  → restituisce il proprio stato dei consigli (per l'allineamento)
     * "unisci" → riceve lo stato di una sorella e lo unisce al proprio
     */
    override fun call(metodo: String, arg: String?, extras: Bundle?): Bundle? {
        val c = context ?: return null
        // Checked before any method, so callers without the family permission get a
        // SecurityException both when reading and when merging.
        if (!Famiglia.autorizzato(c)) throw SecurityException("solo per le app della famiglia")
        return when (metodo) {
            "stato" -> Bundle().apply { putString("json", Seguiti.stato(c).toString()) }
            "unisci" -> {
                // A missing or malformed state is ignored, and an empty Bundle is still returned.
                try { arg?.let { Seguiti.unisci(c, JSONObject(it)) } } catch (e: Throwable) {}
                Bundle()
            }
            else -> null
        }
    }
}
