package it.alrevo.ricerca

/** Un video del canale: id YouTube, titolo, data (gg/mm/aaaa) e tipo (il nome del Canale.Tipo). */
data class Video(
    val id: String,
    val titolo: String,
    val autore: String,
    val data: String,
    val tipo: String,
    val durata: String,
    val miniatura: String,
    val descrizione: String,
    val argomento: String,
) {
    val link get() = "https://www.youtube.com/watch?v=$id"
}
