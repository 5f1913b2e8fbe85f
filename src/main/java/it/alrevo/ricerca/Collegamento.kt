package it.alrevo.ricerca

// Un collegamento con icona, nome, sottotitolo e indirizzo.

class Collegamento(
    val icona: Int,
    val nome: String,
    val sotto: String,
    val url: String,
)
