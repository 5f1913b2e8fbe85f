package it.alrevo.ricerca

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AggiornamentoTest {
    private val a = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun versione(codice: Int, disponibile: Boolean = true, url: String = "https://download.example/b/2.apk") = dati(
        "download.example/biblioteca-alessandria/versione.json" to
            """{"disponibile":$disponibile,"codice":$codice,"nome":"2.0","url":"$url"}"""
    )

    /** Il dialogo che proponi apre, o null; daSola qui aspetta solo 2 s, perché deve tacere. */
    private fun dialogo(daSola: Boolean): AlertDialog? {
        ShadowAlertDialog.reset()
        Aggiornamento.proponi(a, daSola)
        aspetta(if (daSola) 2000 else 10_000) { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun tocca(d: AlertDialog, bottone: Int) {
        d.getButton(bottone).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unaVersionePiùNuovaSiProponeERimandataTaceSoloDaSola() {
        versione(2)
        val d = dialogo(false)!!
        assertEquals("C'è un aggiornamento", shadowOf(d).title)
        tocca(d, AlertDialog.BUTTON_POSITIVE)
        val scarica = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://download.example/b/2.apk", scarica.action to scarica.dataString)

        tocca(dialogo(false)!!, AlertDialog.BUTTON_NEGATIVE) // Più tardi
        assertEquals(null, dialogo(true))
        assertTrue(dialogo(false)!!.isShowing)
    }

    @Test
    fun nienteDaProporreLoDiceSoloAChiHaChiesto() {
        for (file in listOf({ versione(1) }, { versione(2, disponibile = false) }, { versione(2, url = "https://altro.example/2.apk") })) {
            file()
            ShadowToast.reset()
            Aggiornamento.proponi(a, false)
            assertTrue(aspetta { ShadowToast.getTextOfLatestToast() == "L'app è già aggiornata." })
            assertFalse(ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true)
        }
    }
}
