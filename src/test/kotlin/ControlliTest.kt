package it.alrevo.ricerca

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ControlliTest {
    private val c = RuntimeEnvironment.getApplication()
    private val avvisi get() = shadowOf(c.getSystemService(NotificationManager::class.java)).allNotifications

    private fun canale(id: String, vararg video: String) = arrayOf(
        FEED + "UULF$id" to feed(*video.map { voce(it) }.toTypedArray()), FEED + "UUSH$id" to feed(), FEED + "UULV$id" to feed(),
    )

    /** Avvia il lavoro e aspetta che finisca. */
    private fun lavora(servizio: JobService) {
        // JobParameters non ha un costruttore pubblico: il lavoro non lo legge, basta un’istanza.
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val p = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, JobParameters::class.java)
        assertTrue(servizio.onStartJob(p as JobParameters))
        assertTrue(aspetta { shadowOf(servizio).isJobFinished })
    }

    @Test
    fun controllaAvvisaDeiVideoNuoviDeiCanaliAccesi() = runBlocking {
        Seguiti.metti(c, Seguito("UCacceso", "Acceso", true, emptySet(), 0))
        Seguiti.metti(c, Seguito("UCspento", "Spento", false, emptySet(), 0))
        dati(*canale("acceso", "a"), *canale("spento", "s"))
        Seguiti.controlla(c)
        assertTrue(avvisi.isEmpty())

        dati(*canale("acceso", "b", "a"), *canale("spento", "s"))
        Seguiti.controlla(c)
        val n = avvisi.single()
        assertEquals("Acceso" to "b", n.extras.getString(Notification.EXTRA_TITLE) to n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(mapOf("UCacceso" to setOf("a", "b"), "UCspento" to emptySet<String>()), Seguiti.tutti(c).associate { it.id to it.visti })
    }

    @Test
    fun controlloNovitaIntegraIlCatalogoEFinisce() {
        val catalogo = File(c.filesDir, "catalogo.json")
        catalogo.writeText("""[{"id":"vecchio","titolo":"Vecchio"}]""")
        Notifiche.imposta(c, false)
        dati(*canale(ID, "nuovo", "vecchio"))
        lavora(Robolectric.setupService(ControlloNovita::class.java))
        val ids = JSONArray(catalogo.readText()).let { j -> (0 until j.length()).map { j.getJSONObject(it).getString("id") } }
        assertEquals(listOf("vecchio", "nuovo"), ids)
    }

    @Test
    fun controlloSeguitiSegnaIVisti() {
        Seguiti.metti(c, Seguito("UCacceso", "Acceso", true, emptySet(), 0))
        dati(*canale("acceso", "a"))
        lavora(Robolectric.setupService(ControlloSeguiti::class.java))
        assertEquals(setOf("a"), Seguiti.tutti(c).single().visti)
    }
}
