package it.alrevo.ricerca

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import org.json.JSONArray
import org.json.JSONObject

// Seguiti: i canali seguiti, con l’interruttore degli avvisi e i video già visti.
// Stanno nelle preferenze come lo stesso JSON che si scambia con le sorelle.
object Seguiti {

    private const val PREF = "seguiti"
    private const val LAVORO = 7312
    private const val OGNI = 3L * 60 * 60 * 1000
    private const val CANALE_AVVISI = "video_nuovi"

    fun tutti(c: Context): List<Seguito> = leggi(
        JSONObject(c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("stato", null) ?: "{}")
    )

    /** Lo stato intero, come si manda alle sorelle. */
    fun stato(c: Context): JSONObject = json(tutti(c))

    private fun leggi(j: JSONObject): List<Seguito> {
        val a = j.optJSONArray("seguiti") ?: JSONArray()
        return (0 until a.length()).map { i ->
            val s = a.getJSONObject(i)
            val v = s.optJSONArray("visti") ?: JSONArray()
            Seguito(
                s.getString("id"), s.optString("titolo"), s.optBoolean("attivo"),
                (0 until v.length()).mapTo(LinkedHashSet()) { v.getString(it) }, s.optLong("quando"),
            )
        }
    }

    private fun json(lista: List<Seguito>) = JSONObject().put("seguiti", JSONArray(lista.map {
        JSONObject().put("id", it.id).put("titolo", it.titolo).put("attivo", it.attivo)
            .put("visti", JSONArray(it.visti)).put("quando", it.quando)
    }))

    private fun salva(c: Context, lista: List<Seguito>) =
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString("stato", json(lista).toString()).apply()

    /** Aggiunge o sostituisce (per id) un canale, segna l’ora del cambio e lo dice alle sorelle. */
    fun metti(c: Context, s: Seguito) {
        salva(c, tutti(c).filter { it.id != s.id } + s.copy(quando = System.currentTimeMillis()))
        Famiglia.annuncia(c)
    }

    /** Segue ogni canale del CASA non ancora seguito, con le vecchie preferenze delle notifiche. */
    fun assicuraCasa(c: Context) {
        val lista = tutti(c)
        val mancano = Marca.CASA.filter { (id, _) -> lista.none { it.id == id } }
        if (mancano.isEmpty()) return
        // quando = 0: è un passaggio, non una scelta, e lo stato delle sorelle resta più nuovo.
        salva(c, lista + mancano.map { (id, titolo) ->
            Seguito(id, titolo, Notifiche.attiveVecchie(c), Notifiche.vistiVecchi(c) ?: emptySet(), 0)
        })
    }

    /** Unisce lo stato d’una sorella: i visti si sommano, attivo e titolo vengono dal cambio più nuovo. */
    fun unisci(c: Context, j: JSONObject) {
        val miei = tutti(c).associateBy { it.id }.toMutableMap()
        for (s in leggi(j)) {
            val m = miei[s.id]
            miei[s.id] = when {
                m == null -> s
                s.quando > m.quando -> s.copy(visti = m.visti + s.visti)
                else -> m.copy(visti = m.visti + s.visti)
            }
        }
        salva(c, miei.values.toList())
    }

    /** Il controllo periodico finché c’è almeno un canale con l’avviso acceso. */
    fun programma(c: Context) {
        val js = c.getSystemService(JobScheduler::class.java)
        if (tutti(c).none { it.attivo }) { js.cancel(LAVORO); return }
        // Con un solo mondo c’è il catalogo da integrare; con più mondi solo i seguiti.
        val servizio = if (Marca.MULTI) ControlloSeguiti::class.java else ControlloNovita::class.java
        js.schedule(
            JobInfo.Builder(LAVORO, ComponentName(c, servizio))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(OGNI)
                .build()
        )
    }

    /** Guarda i canali con l’avviso acceso e avvisa di ogni video nuovo. */
    suspend fun controlla(c: Context) {
        var cambiato = false
        for (s in tutti(c).filter { it.attivo }) {
            // Un canale che non risponde si riprova al prossimo giro; gli altri vanno avanti.
            val video = try {
                Canale.Tipo.values().flatMap { Canale.ultimiDi(s.id.removePrefix("UC"), it) }
            } catch (e: Exception) { continue }
            val nuovi = video.filter { it.id !in s.visti }
            if (nuovi.isEmpty()) continue
            // Al primo controllo i video si segnano soltanto.
            if (s.visti.isNotEmpty()) nuovi.forEach { avvisa(c, s, it) }
            // Si rilegge la lista: intanto l’utente può aver cambiato qualcosa.
            salva(c, tutti(c).map { if (it.id == s.id) it.copy(visti = it.visti + nuovi.map { v -> v.id }) else it })
            cambiato = true
        }
        if (cambiato) Famiglia.annuncia(c)
    }

    private fun avvisa(c: Context, s: Seguito, v: Video) {
        val nm = c.getSystemService(NotificationManager::class.java)
        val b = if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(
                NotificationChannel(CANALE_AVVISI, "Video nuovi", NotificationManager.IMPORTANCE_DEFAULT)
                    .apply { description = Marca.AVVISI_NOTA }
            )
            Notification.Builder(c, CANALE_AVVISI)
        } else @Suppress("DEPRECATION") Notification.Builder(c)
        val apri = PendingIntent.getActivity(
            c, v.id.hashCode(), Intent(Intent.ACTION_VIEW, Uri.parse(v.link)), PendingIntent.FLAG_IMMUTABLE
        )
        nm.notify(
            v.id.hashCode(),
            b.setSmallIcon(R.drawable.ic_notifica).setContentTitle(s.titolo).setContentText(v.titolo)
                .setContentIntent(apri).setAutoCancel(true).build()
        )
    }
}
