package it.alrevo.ricerca

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

// Il catalogo locale: i video del canale, in un file JSON dell’app.
object Catalogo {

    /** Aggiunge al catalogo i video di ogni Tipo che non ci sono ancora. */
    suspend fun integra(c: Context) {
        val file = File(c.filesDir, "catalogo.json")
        val lista = if (file.exists()) JSONArray(file.readText()) else JSONArray()
        val ids = (0 until lista.length()).mapTo(HashSet()) { lista.getJSONObject(it).getString("id") }
        // Si legge tutto prima di scrivere: una rete che cade lascia il file com’era.
        val video = Canale.Tipo.values().flatMap { Canale.ultimi(it) }
        for (v in video) if (ids.add(v.id)) lista.put(
            JSONObject().put("id", v.id).put("titolo", v.titolo).put("data", v.data).put("tipo", v.tipo)
        )
        file.writeText(lista.toString())
    }
}
