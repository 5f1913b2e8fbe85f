package it.alrevo.ricerca

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import org.json.JSONObject

/*
 * La famiglia di app sorelle.
 *
 * Le sorelle si trovano tramite i ricevitori dell'azione AZIONE;
 * lo stato dei consigli seguiti si scambia tramite il loro content provider,
 * che risponde solo a chi ha il permesso della famiglia.
 */
object Famiglia {

    /** Azione con cui le app della famiglia si riconoscono. */
    const val AZIONE = "eu.workingwithweb.canali.FAMIGLIA"
    private const val PERMESSO = "eu.workingwithweb.canali.permesso.FAMIGLIA"

    /** Le app della famiglia installate su questo telefono (senza di sé),
     *  cioè quelle che hanno il permesso della famiglia. */
    fun sorelle(c: Context): List<String> = try {
        // Handling AZIONE is not enough: a package counts only if it also holds PERMESSO. Any
        // failure yields an empty list.
        c.packageManager.queryBroadcastReceivers(Intent(AZIONE), 0)
            .map { it.activityInfo.packageName }
            .filter { it != c.packageName }
            .distinct()
            .filter { haPermesso(c, it) }
    } catch (e: Throwable) { emptyList() }

    private fun haPermesso(c: Context, pacchetto: String): Boolean = try {
        c.packageManager.checkPermission(PERMESSO, pacchetto) == PackageManager.PERMISSION_GRANTED
    } catch (e: Throwable) { false }

    /** Questa app della famiglia è davvero installata su questo telefono?
     *  (la propria conta sempre). */
    fun installata(c: Context, pacchetto: String): Boolean {
        // The own package counts without a package manager lookup.
        if (pacchetto == c.packageName) return true
        return try { c.packageManager.getPackageInfo(pacchetto, 0); true }
        catch (e: Throwable) { false }
    }

    private fun uri(pacchetto: String) =
        Uri.parse("content://$pacchetto.famiglia")

    /** Chiedo a tutte le sorelle il loro stato e lo unisco al mio. */
    fun allinea(c: Context) {
        for (s in sorelle(c)) {
            val json = try {
                // A sister that cannot be reached or answers without "json" is skipped, and the
                // others are still merged.
                c.contentResolver.call(uri(s), "stato", null, null)?.getString("json")
            } catch (e: Throwable) { null }
            if (json != null) {
                // Malformed JSON from one sister is dropped without affecting the merge of the
                // rest.
                try { Seguiti.unisci(c, JSONObject(json)) } catch (e: Throwable) {}
            }
        }
    }

    /** Mando il mio stato a tutte le sorelle, in un thread a parte. */
    fun annuncia(c: Context) {
        // Uses the application context so the thread does not keep the caller's context alive.
        val app = c.applicationContext
        Thread {
            // The state is also read on the new thread, so the caller never waits for it.
            val mio = Seguiti.stato(app).toString()
            for (s in sorelle(app)) {
                try { app.contentResolver.call(uri(s), "unisci", mio, null) }
                catch (e: Throwable) {}
            }
        }.start()
    }

    /** Chi chiama ha il permesso della famiglia? */
    internal fun autorizzato(c: Context): Boolean =
        c.checkCallingPermission(PERMESSO) == PackageManager.PERMISSION_GRANTED
}
