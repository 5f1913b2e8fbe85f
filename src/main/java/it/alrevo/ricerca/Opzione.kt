package it.alrevo.ricerca

/** Un’opzione d’un gruppo: il nome che si legge e il valore che si manda. */
data class Opzione(val nome: String, val valore: String)
