package it.alrevo.ricerca

/** Un gruppo di opzioni: titolo + opzioni. */
data class Gruppo(val titolo: String, val opzioni: List<Opzione>)
