package it.alrevo.ricerca

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Aggiornamento "da sito".
 *
 * Si legge un file piccolo `versione.json` sul sito e, se c'è una versione più
 * nuova, si apre un avviso. L'APK lo scarica e lo installa il browser. Niente
 * avvisi d'errore se la rete non c'è o se il file va storto.
 */
object Aggiornamento {

    private const val INDIRIZZO =
        "https://download.example/biblioteca-alessandria/versione.json"

    private const val PAGINA =
        "https://download.example/biblioteca-alessandria/"

    // Ogni quanto tornare a guardare.
    private const val OGNI = 6L * 60 * 60 * 1000

    private const val PREF = "aggiornamento"

    data class Nuova(
        val codice: Int,
        val nome: String,
        val url: String,
        val dimensione: Long,
        val note: String
    )

    private fun codiceInstallato(ctx: Context): Long {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        /**
         * longVersionCode exists from API 28. Older versions only have the int versionCode.
         */
        return if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode
        else @Suppress("DEPRECATION") pi.versionCode.toLong()
    }

    /** Nome leggibile della versione in uso. */
    fun nomeInstallato(ctx: Context): String = try {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    } catch (_: Throwable) {
        ""
    }

    /** Chiede al server se c'è una versione più nuova di quella installata. */
    private fun cerca(ctx: Context): Nuova? {
        // Il parametro t cambia ogni minuto, così non si legge una copia in cache.
        val conn = URL("$INDIRIZZO?t=${System.currentTimeMillis() / 60000}")
            .openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 20_000
        conn.useCaches = false
        try {
            if (conn.responseCode != 200) return null
            val testo = conn.inputStream.bufferedReader().use { it.readText() }
            val j = JSONObject(testo)

            val codice = j.optInt("codice")
            val url = j.optString("url")

            // A missing "disponibile" counts as false.
            if (!j.optBoolean("disponibile")) return null
            // A missing "codice" reads as 0, which is never above the installed code, so the file
            // is ignored.
            if (codice <= codiceInstallato(ctx)) return null

            // Il file vuole dire da dove scaricare: un indirizzo storto in
            // quel file non deve poter mandare l'utente fuori dal sito.
            if (!url.startsWith("https://download.example/")) return null

            return Nuova(
                codice = codice,
                nome = j.optString("nome"),
                url = url,
                dimensione = j.optLong("dimensione"),
                note = j.optString("note")
            )
        } finally {
            // This runs on every early return as well.
            conn.disconnect()
        }
    }

    /** Dice se è passato abbastanza tempo dall'ultimo controllo e, se sì, segna l'ora. */
    fun daGuardare(ctx: Context): Boolean {
        val p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val ora = System.currentTimeMillis()
        // The time is written before the check runs, so a failed or empty check still waits the
        // full six hours (21,600,000 ms). The first run always checks because the default is 0. If
        // the clock is moved backwards, the difference is negative and checks stop until it
        // catches up.
        if (ora - p.getLong("guardato", 0L) < OGNI) return false
        p.edit().putLong("guardato", ora).apply()
        return true
    }

    // "Più tardi" regge una versione sola: quando ne esce una di nuova, si torna ad
    // avvisare normalmente di quella.
    private fun rimandata(ctx: Context, codice: Int): Boolean =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt("rimandata", 0) == codice

    private fun rimanda(ctx: Context, codice: Int) {
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit().putInt("rimandata", codice).apply()
    }

    /**
     * Guarda se c'è un aggiornamento e, se sì, lo propone. Con `daSola` tace
     * se non c'è nulla o se si era rimandata quella versione; altrimenti dice
     * anche che non c'è niente.
     */
    fun proponi(a: Activity, daSola: Boolean) {
        // The network thread only uses the application context. The activity is used again only on
        // the UI thread, after the isFinishing check.
        val app = a.applicationContext
        Thread {
            val nuova = try {
                // Any failure (network, bad JSON, package lookup) ends up as null. A check started
                // by the user then reports that the app is up to date.
                cerca(app)
            } catch (_: Throwable) {
                null
            }
            // Niente avvisi a un'attività già in chiusura.
            a.runOnUiThread {
                if (a.isFinishing) return@runOnUiThread
                if (nuova == null) {
                    if (!daSola) Toast.makeText(a, "L'app è già aggiornata.", Toast.LENGTH_SHORT).show()
                    return@runOnUiThread
                }
                // A postponed version is skipped only in automatic checks. A check started by the
                // user still shows it.
                if (daSola && rimandata(app, nuova.codice)) return@runOnUiThread

                // For example, 15,728,640 bytes shows as " (15.0 MB)". The default locale is used,
                // so the decimal separator can be a comma.
                val misura = if (nuova.dimensione > 0)
                    " (%.1f MB)".format(nuova.dimensione / 1_048_576.0)
                else ""
                val versione = nuova.nome.ifBlank { "${nuova.codice}" }
                val cosa = if (nuova.note.isNotBlank()) "\n\n${nuova.note}" else ""

                AlertDialog.Builder(a)
                    .setTitle("C'è un aggiornamento")
                    .setMessage(
                        "Versione $versione$misura.$cosa\n\n" +
                            "Tocca Scarica, poi apri il file e installalo sopra " +
                            "questa: preferiti e playlist restano."
                    )
                    .setNegativeButton("Più tardi") { _, _ ->
                        rimanda(app, nuova.codice)
                    }
                    .setNeutralButton("La pagina") { _, _ ->
                        apri(a, PAGINA)
                    }
                    .setPositiveButton("Scarica") { _, _ ->
                        apri(a, nuova.url)
                    }
                    .show()
            }
        }.start()
    }

    private fun apri(a: Activity, url: String) {
        try {
            // If no app can open the link, the user is shown the page address instead.
            a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Throwable) {
            Toast.makeText(
                a,
                "Apri $PAGINA dal browser.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
