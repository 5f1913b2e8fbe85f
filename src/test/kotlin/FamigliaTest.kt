package it.alrevo.ricerca

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FamigliaTest {
    private val c = RuntimeEnvironment.getApplication()
    private val permesso = "eu.workingwithweb.canali.permesso.FAMIGLIA"
    private val altra = """{"seguiti":[{"id":"UCsorella","titolo":"Sorella","attivo":true,"visti":["x"],"quando":5}]}"""

    @Test
    fun ilProviderRispondeSoloAllaFamiglia() {
        val p = Robolectric.setupContentProvider(FamigliaProvider::class.java)
        shadowOf(c).denyPermissions(permesso)
        assertThrows(SecurityException::class.java) { p.call("stato", null, null) }
        assertThrows(SecurityException::class.java) { p.call("unisci", altra, null) }

        shadowOf(c).grantPermissions(permesso)
        Seguiti.assicuraCasa(c)
        assertEquals(Seguiti.stato(c).toString(), p.call("stato", null, null)!!.getString("json"))
        p.call("unisci", altra, null)
        assertTrue(Seguiti.tutti(c).any { it.id == "UCsorella" && it.visti == setOf("x") })
    }

    /** Una sorella installata: dà il suo stato e tiene quello che riceve. */
    class Sorella : ContentProvider() {
        override fun call(metodo: String, arg: String?, extras: Bundle?): Bundle? {
            if (metodo == "unisci") ricevuto = arg
            return Bundle().apply { putString("json", stato) }
        }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

        companion object {
            var stato: String? = null
            @Volatile var ricevuto: String? = null
        }
    }

    @Test
    fun allineaPrendeLoStatoDelleSorelleEAnnunciaManda() {
        val pm = shadowOf(c.packageManager)
        // Due app col ricevitore della famiglia, una sola col permesso.
        for ((pacchetto, concesso) in listOf("it.sorella" to true, "it.estranea" to false)) {
            pm.installPackage(PackageInfo().apply {
                packageName = pacchetto
                requestedPermissions = arrayOf(permesso)
                requestedPermissionsFlags = intArrayOf(if (concesso) PackageInfo.REQUESTED_PERMISSION_GRANTED else 0)
            })
            val ricevitore = ComponentName(pacchetto, "$pacchetto.Ricevitore")
            pm.addReceiverIfNotPresent(ricevitore)
            pm.addIntentFilterForReceiver(ricevitore, IntentFilter(Famiglia.AZIONE))
        }
        assertEquals(listOf("it.sorella"), Famiglia.sorelle(c))
        assertEquals(listOf(true, true, false), listOf(c.packageName, "it.sorella", "it.assente").map { Famiglia.installata(c, it) })

        Robolectric.setupContentProvider(Sorella::class.java, "it.sorella.famiglia")
        Sorella.stato = altra
        Famiglia.allinea(c)
        assertTrue(Seguiti.tutti(c).any { it.id == "UCsorella" })

        Famiglia.annuncia(c)
        aspetta(5000) { Sorella.ricevuto != null }
        assertEquals(Seguiti.stato(c).toString(), Sorella.ricevuto)
    }
}
