package it.alrevo.ricerca

/** Risultato di una ricerca: i video e il totale. */
data class Esito(val video: List<Video>, val totale: Int)
