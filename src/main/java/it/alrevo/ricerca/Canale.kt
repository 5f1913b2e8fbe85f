package it.alrevo.ricerca

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

// Contenuti pubblici di un canale YouTube, letti SENZA API key e SENZA login:
//   • VIDEO, SHORT, LIVE → il FEED PUBBLICO della lista corrispondente;
//   • POST → la SCHEDA "Post" del canale, il cui JSON è incorporato nella pagina.
object Canale {

    /** Categorie di contenuto, ciascuna = una lista YouTube del canale. */
    enum class Tipo(val nome: String, val playlist: String) {
        VIDEO("Video", "UULF"),
        SHORT("Short", "UUSH"),
        LIVE("Live", "UULV"),
    }

    /** Un post di comunità. */
    data class Post(
        val id: String,
        val testo: String,
        val quando: String,              // testo esattamente come lo scrive YouTube
        val immagine: String?,           // miniatura pubblica del post, o null
        val mipiace: String,
    ) {
        val link get() = "https://www.youtube.com/post/$id"
    }

    private val ID = Marca.CANALE_ID

    suspend fun ultimi(tipo: Tipo): List<Video> = ultimiDi(ID, tipo)

    /**
     * Jsoup blocks, so both fetches run on the IO dispatcher.
     */
    suspend fun ultimiDi(id: String, tipo: Tipo): List<Video> = withContext(Dispatchers.IO) {
        // The feed id is the type's prefix followed by the channel id.
        val entry = Jsoup
            .connect("https://www.youtube.com/feeds/videos.xml?playlist_id=${tipo.playlist}$id")
            .userAgent(UA)
            .timeout(15000)
            .ignoreContentType(true)
            .parser(Parser.xmlParser())
            .get()
            .select("entry")

        entry.mapNotNull { e ->
            val idVideo = e.selectFirst("yt|videoId")?.text()
                ?: e.getElementsByTag("yt:videoId").firstOrNull()?.text()
            val titolo = e.getElementsByTag("title").firstOrNull()?.text().orEmpty()
            val pubblicato = e.getElementsByTag("published").firstOrNull()?.text().orEmpty()
            // "2026-07-06T20:23:04+00:00" → "06/07/2026"
            val data = pubblicato.take(10).split("-").let {
                if (it.size == 3) "${it[2]}/${it[1]}/${it[0]}" else ""
            }
            // Entries without a video id are skipped; a missing date becomes "".
            if (idVideo.isNullOrBlank()) null
            else Video(idVideo, titolo, "", data, tipo.nome, "", "", "", "")
        }
    }

    /** I post recenti del canale, estratti dalla scheda "Post". Vuoto se nella
     *  pagina non si trovano i dati incorporati. */
    suspend fun post(): List<Post> = withContext(Dispatchers.IO) {
        val html = Jsoup
            .connect("$PAGINA/posts")
            .userAgent(UA_PC)
            .timeout(20000)
            .maxBodySize(0)
            .header("Accept-Language", "it-IT,it;q=0.9")
            .cookie("SOCS", "CAI")           // cookie di consenso di YouTube
            .get()
            .html()

        val inizio = html.indexOf("var ytInitialData = ")
        if (inizio < 0) return@withContext emptyList()
        val da = inizio + "var ytInitialData = ".length
        // The JSON is taken up to the first ";</script>" after its start; if no end is found, or
        // the span is empty, the result is an empty list.
        val fine = html.indexOf(";</script>", da)
        if (fine <= da) return@withContext emptyList()

        // If the extracted text is not valid JSON, the JSONException propagates to the caller.
        val dati = JSONObject(html.substring(da, fine))
        val trovati = mutableListOf<JSONObject>()
        cerca(dati, "backstagePostRenderer", trovati)

        trovati.mapNotNull { r ->
            val id = r.optString("postId")
            // optString returns "" for a missing key, so posts without an id are dropped.
            if (id.isNullOrBlank()) return@mapNotNull null

            val testo = r.optJSONObject("contentText")?.optJSONArray("runs")?.let { pezzi ->
                (0 until pezzi.length()).joinToString("") { pezzi.optJSONObject(it)?.optString("text").orEmpty() }
            }.orEmpty()

            val quando = r.optJSONObject("publishedTimeText")?.optJSONArray("runs")
                ?.optJSONObject(0)?.optString("text").orEmpty()

            val mi = r.optJSONObject("voteCount")?.optString("simpleText").orEmpty()

            // Immagine: o la foto del post, o la copertina di un video allegato.
            var immagine: String? = null
            r.optJSONObject("backstageAttachment")?.let { a ->
                val foto = a.optJSONObject("backstageImageRenderer")?.optJSONObject("image")
                    ?: a.optJSONObject("postMultiImageRenderer")?.optJSONArray("images")
                        ?.optJSONObject(0)?.optJSONObject("backstageImageRenderer")?.optJSONObject("image")
                // The last thumbnail is used; with an empty array the lookup yields null and the
                // video cover is tried instead.
                val url = foto?.optJSONArray("thumbnails")?.let { t ->
                    t.optJSONObject(t.length() - 1)?.optString("url")
                } ?: a.optJSONObject("videoRenderer")?.optString("videoId")
                    ?.takeIf { it.isNotBlank() }?.let { "https://i.ytimg.com/vi/$it/mqdefault.jpg" }
                // Protocol-relative URLs ("//host/...") are given an https scheme.
                immagine = url?.let { if (it.startsWith("//")) "https:$it" else it }
            }

            Post(id, testo, quando, immagine, mi)
        }.distinctBy { it.id }
    }

    /** Raccoglie ricorsivamente ogni oggetto con la chiave data, ovunque si trovi
     *  nell'albero. */
    private fun cerca(n: Any?, chiave: String, dove: MutableList<JSONObject>) {
        when (n) {
            is JSONObject -> {
                val chiavi = n.keys()
                while (chiavi.hasNext()) {
                    val k = chiavi.next()
                    val v = n.opt(k)
                    // A matching object is collected and not searched further, so renderers nested
                    // inside it are not collected a second time.
                    if (k == chiave && v is JSONObject) dove += v else cerca(v, chiave, dove)
                }
            }
            is JSONArray -> for (i in 0 until n.length()) cerca(n.opt(i), chiave, dove)
            else -> {}
        }
    }

    private const val UA =
        "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130 Mobile Safari/537.36"
    private const val UA_PC =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130 Safari/537.36"

    /** Pagina pubblica da cui si estraggono i POST del canale. */
    const val PAGINA = "https://www.youtube.com/@CanaleEsempio"
}
