package it.alrevo.ricerca

/** Un campo di testo d’una ricerca: nome e valore. */
data class Testo(val nome: String, val valore: String)
