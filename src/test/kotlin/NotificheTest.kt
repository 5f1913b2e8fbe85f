package it.alrevo.ricerca

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
class NotificheTest {
    private val c = RuntimeEnvironment.getApplication()
    private val vecchie = c.getSharedPreferences("notifiche", 0)

    @Test
    fun programmaToglieIlVecchioLavoroEPianificaFinchéCèUnAvviso() {
        val js = c.getSystemService(JobScheduler::class.java)
        js.schedule(JobInfo.Builder(7311, ComponentName(c, ControlloNovita::class.java)).setPeriodic(3_600_000).build())
        Notifiche.programma(c)
        Thread.sleep(300) // il thread dell’allineamento ri-pianifica anche lui
        val lavoro = js.allPendingJobs.single()
        assertNotEquals(7311, lavoro.id)
        assertTrue(lavoro.isPeriodic)
        assertEquals(ControlloNovita::class.java.name, lavoro.service.className)

        Notifiche.imposta(c, false)
        Notifiche.programma(c)
        Thread.sleep(300)
        assertTrue(js.allPendingJobs.isEmpty())
    }

    @Test
    fun lInterruttoreSegueImpostaESenzaCasaValeLaVecchiaPreferenza() {
        vecchie.edit().putBoolean("attive", false).commit()
        assertFalse(Notifiche.attive(c))
        Notifiche.imposta(c, true)
        assertTrue(Notifiche.attive(c))
        Notifiche.imposta(c, false)
        assertFalse(Notifiche.attive(c))
    }

    @Test
    fun assicuraCasaPrendeLeVecchiePreferenze() {
        vecchie.edit().putBoolean("attive", false).putStringSet("visti", setOf("a", "b")).commit()
        Seguiti.assicuraCasa(c)
        val s = Seguiti.tutti(c).single()
        assertEquals(Marca.CASA[0], s.id to s.titolo)
        assertFalse(s.attivo)
        assertEquals(setOf("a", "b"), s.visti)
    }

    @Test
    fun unisciAggiungeSommaIVistiEPrendeIlCambioPiùNuovo() {
        Seguiti.metti(c, Seguito("UCuno", "Uno", true, setOf("a"), 0))
        fun sorella(attivo: Boolean, quando: Long) = JSONObject(
            """{"seguiti":[{"id":"UCuno","titolo":"Uno ($quando)","attivo":$attivo,"visti":["b"],"quando":$quando},
               {"id":"UCdue","titolo":"Due","attivo":true,"visti":["c"],"quando":1}]}"""
        )
        Seguiti.unisci(c, sorella(false, 1))
        assertEquals(
            listOf(Seguito("UCdue", "Due", true, setOf("c"), 1)),
            Seguiti.tutti(c).filter { it.id == "UCdue" }
        )
        val uno = Seguiti.tutti(c).first { it.id == "UCuno" }
        assertEquals(setOf("a", "b"), uno.visti)
        assertEquals("Uno" to true, uno.titolo to uno.attivo)

        Seguiti.unisci(c, sorella(false, Long.MAX_VALUE))
        val nuovo = Seguiti.tutti(c).first { it.id == "UCuno" }
        assertEquals("Uno (${Long.MAX_VALUE})" to false, nuovo.titolo to nuovo.attivo)
    }
}
