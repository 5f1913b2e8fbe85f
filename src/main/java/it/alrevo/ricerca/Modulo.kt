package it.alrevo.ricerca

// Modulo: i gruppi, i testi e gli attributi d’una ricerca.
class Modulo internal constructor(
    val gruppi: List<Gruppo>,
    val testi: List<Testo>,
    val attributi: List<Testo>,
    // dato interno di chi ha raccolto il modulo
    internal val interno: Any? = null,
    // QUANDO raccolto, in millisecondi
    internal val preso: Long = System.currentTimeMillis()
)
