package it.alrevo.ricerca

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * L’avvio dell’app su questa macchina: lo stand-in serve stubs/esempio (o la cartella data con
 * -Desempio=...), Robolectric apre la schermata d’apertura e qui si stampa quello che mostra.
 * Fuori dai test normali: mvn test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner::class)
class Avvio {
    @Test
    fun avvia() {
        Controfigura.avvia(File(System.getProperty("esempio") ?: "stubs/esempio"))
        val a = Robolectric.buildActivity(Principale::class.java).setup().get()
        val schermata = a.findViewById<View>(android.R.id.content)
        aspetta { Marca.CERCO !in testi(schermata) }
        println(testi(schermata).joinToString("\n", "\n===== ${a.title} =====\n"))
    }
}
