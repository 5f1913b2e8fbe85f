package it.alrevo.ricerca

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CanaleTest {
    private val pagina = "www.youtube.com/@CanaleEsempio/posts"

    @Test
    fun ultimiLeggeIlFeedDelSuoTipo() = runBlocking {
        dati(FEED + "UUSH$ID" to feed(voce("a1", "Zama", "2026-07-06T20:23:04+00:00"), "<entry><title>senza id</title></entry>"))
        assertEquals(listOf(Video("a1", "Zama", "", "06/07/2026", "Short", "", "", "", "")), Canale.ultimi(Canale.Tipo.SHORT))
    }

    @Test
    fun postDallaSchedaDelCanale() = runBlocking {
        val json = """{"a":[{"backstagePostRenderer":{"postId":"p1","contentText":{"runs":[{"text":"Ciao "},{"text":"a tutti"}]},
            "publishedTimeText":{"runs":[{"text":"2 giorni fa"}]},"voteCount":{"simpleText":"12"},
            "backstageAttachment":{"backstageImageRenderer":{"image":{"thumbnails":[{"url":"//i/piccola"},{"url":"//i/grande"}]}}}}},
            {"b":{"backstagePostRenderer":{"postId":"p2","backstageAttachment":{
            "backstageImageRenderer":{"image":{"thumbnails":[]}},"videoRenderer":{"videoId":"v9"}}}}}]}"""
        dati(pagina to "<html><script>var ytInitialData = $json;</script></html>")
        assertEquals(
            listOf(
                Canale.Post("p1", "Ciao a tutti", "2 giorni fa", "https://i/grande", "12"),
                Canale.Post("p2", "", "", "https://i.ytimg.com/vi/v9/mqdefault.jpg", ""),
            ),
            Canale.post()
        )
        dati(pagina to "<html><body>nessun dato</body></html>")
        assertEquals(emptyList<Canale.Post>(), Canale.post())
    }
}
