package it.alrevo.ricerca

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrincipaleTest {

    @Test
    fun laSchermataMostraIVideoLaReteEGliAvvisi() {
        dati(FEED + "UULF$ID" to feed(voce("z1", "La battaglia di Zama")))
        val a = Robolectric.buildActivity(Principale::class.java).setup().get()
        val radice = a.window.decorView
        assertTrue(aspetta { "La battaglia di Zama" in testi(radice) })
        assertTrue(testi(radice).containsAll(listOf(Marca.NOME) + Marca.LINK.map { it.nome }))

        val viste = viste(radice)
        val instagram = Marca.LINK[2]
        (viste.first { it is TextView && it.text == instagram.nome }.parent.parent as View).performClick()
        val aperta = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to instagram.url, aperta.action to aperta.dataString)

        val avvisi = viste.filterIsInstance<Switch>().single()
        avvisi.isChecked = false
        assertFalse(Notifiche.attive(a))
        avvisi.isChecked = true // API 35: riaccendere chiede il permesso
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())

        viste.first { it is TextView && it.text == Canale.Tipo.SHORT.nome }.performClick() // nessun feed: 404
        assertTrue(aspetta { Marca.NON_RISPONDE in testi(radice) })
    }
}
