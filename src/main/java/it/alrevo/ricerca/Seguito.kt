package it.alrevo.ricerca

/** Un canale seguito: id con il suo “UC”, titolo, avviso acceso, video già visti e ora dell’ultimo cambio (ms). */
data class Seguito(
    val id: String,
    val titolo: String,
    val attivo: Boolean,
    val visti: Set<String>,
    val quando: Long,
)
