package it.alrevo.ricerca

import android.app.job.JobScheduler
import android.content.Context

// Notifiche: l’interruttore degli avvisi sui canali del CASA e il controllo dei
// video nuovi.
object Notifiche {

    private const val PREF = "notifiche"
    private const val LAVORO = 7311

    /** Dice se c’è almeno UN canale del CASA seguito con l’avviso ACCESO; se nessuno
     *  è seguito, vale la vecchia preferenza. */
    fun attive(c: Context): Boolean {
        // Only entries whose id is one of the CASA channels count; other followed channels never
        // change the result.
        val seguiti = Seguiti.tutti(c).filter { s -> Marca.CASA.any { it.first == s.id } }
        // While no CASA channel is followed, the stored flag decides, and it defaults to on when
        // never written.
        return if (seguiti.isEmpty()) attiveVecchie(c) else seguiti.any { it.attivo }
    }

    internal fun attiveVecchie(c: Context): Boolean =
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("attive", true)

    /** I visti salvati nella vecchia preferenza, o null se non ce ne sono. */
    internal fun vistiVecchi(c: Context): Set<String>? =
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getStringSet("visti", null)?.takeIf { it.isNotEmpty() }

    /** Cambia l’interruttore di tutti i canali del CASA, dopo averlo assicurato. */
    fun imposta(c: Context, attive: Boolean) {
        // The flag is written as well, so attive() still gives this answer while no CASA channel
        // is followed.
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean("attive", attive).apply()
        Seguiti.assicuraCasa(c)
        Seguiti.tutti(c).filter { s -> Marca.CASA.any { it.first == s.id } }
            .forEach { Seguiti.metti(c, it.copy(attivo = attive)) }
    }

    /** Toglie il vecchio lavoro, assicura il CASA e ri-pianifica il controllo. */
    fun programma(c: Context) {
        // Any failure here, including a missing scheduler service, is swallowed so the new
        // schedule is still set.
        try { c.getSystemService(JobScheduler::class.java).cancel(LAVORO) } catch (e: Throwable) {}
        Seguiti.assicuraCasa(c)
        // L’allineamento gira in sottofondo, fuori dal thread chiamante.
        Thread { try { Famiglia.allinea(c); Seguiti.programma(c) } catch (e: Throwable) {} }.start()
        // Scheduling happens at once, without waiting for the background thread, which schedules
        // again after its alignment.
        Seguiti.programma(c)
    }

    /** Il controllo: prima integra il catalogo locale, poi controlla i seguiti. */
    internal suspend fun controlla(c: Context) {
        // Un errore del catalogo non ferma il controllo dei seguiti.
        try { Catalogo.integra(c) } catch (e: Throwable) {}
        Seguiti.controlla(c)
    }
}
