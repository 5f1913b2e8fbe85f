package it.alrevo.ricerca

// -----------------------------------------------------------------------------
// IDENTITÀ DEL MONDO
// -----------------------------------------------------------------------------
// Nome, motto, link e frasi del mondo della Biblioteca di Alessandria.
// -----------------------------------------------------------------------------
object Marca {

    const val CERCA_SOTTO = "Tutti i filtri del sito"

    /**
     * Il CASA del MONDO: i canali YouTube propri della community, come lista di
     * (idCanale, titolo).
     */
    val CASA: List<Pair<String, String>>
        get() = listOf(
            "UC-Idufifk1hamoBzkZngr1w" to NOME
        )
    const val MONDO = "biblioteca-alessandria"

    /**
     * As a const val it is inlined where it is read, so changing it takes effect only after a
     * rebuild.
     */
    const val MULTI = false
    const val SITO = "https://www.alrevo.it/"
    const val CANALE = "https://www.youtube.com/@laAlreVo"

    /** L’id del canale della Biblioteca, senza il prefisso “UC” che ha in CASA. */
    const val CANALE_ID = "-Idufifk1hamoBzkZngr1w"

    /** Dove vive il codice di questa app. */
    const val CODICE = "https://github.com/autore-esempio/biblioteca-alessandria-android"

    const val NOME = "La Biblioteca di Alessandria"
    const val MOTTO = "I video di storia della community, a portata di mano"
    const val CREDITI = "Contenuti, catalogo e video sono della Biblioteca di Alessandria e dei suoi volontari. Questa app li rende solo più comodi da cercare; non è affiliata al canale."
    const val NOTA_CERCA = "Ricerca nell'indice dei video di alrevo.it · app non ufficiale"
    const val PIEDE = "App non ufficiale della community · i video sono della Biblioteca di Alessandria"

    /** Le voci della rete del MONDO. */
    val LINK = listOf(
        Collegamento(R.drawable.ic_canale, "YouTube", "Il canale", CANALE),
        Collegamento(R.drawable.ic_community, "Community", "Il gruppo Facebook", "https://www.facebook.com/groups/624562554783646"),
        Collegamento(R.drawable.ic_instagram, "Instagram", "@alrevo", "https://www.instagram.com/alrevo/"),
        Collegamento(R.drawable.ic_sito, "Il sito", "alrevo.it", SITO),
    )

    /** “true” = il mondo ha due temi. */
    const val DOPPIO_TEMA = true

    // Le frasi del mondo.
    const val AVVISI_NOTA = "Un avviso quando la Biblioteca pubblica un video, uno short o una diretta"
    const val CERCO = "Cerco nella Biblioteca..."
    const val NON_RISPONDE = "La Biblioteca non risponde. Controlla la connessione e riprova."
}
