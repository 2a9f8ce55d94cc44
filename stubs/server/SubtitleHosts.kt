// Stands in for the subtitle services: SubDL (https://api.subdl.com search, https://dl.subdl.com zipped files) and
// OpenSubtitles (https://api.opensubtitles.com search, login, download quota, files), both searching the .srt files
// in data/subtitles/ (named <Title>[.S01E02].<id|en>.srt); login and quota from data/opensubtitles.json.
package stubs

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

/** One file of data/subtitles, with a numeric id fixed by its name. */
class SubFile(val file: File, val title: String, val season: Int?, val episode: Int?, val lang: String) {
    val id = Math.floorMod(file.name.hashCode(), 900_000) + 100_000
    val release = file.name.removeSuffix(".srt")

    companion object {
        private val NAME = Regex("(.+?)(?:\\.S(\\d+)E(\\d+))?\\.(id|en)\\.srt", RegexOption.IGNORE_CASE)

        fun all(): List<SubFile> = File(StubServers.dataDir, "subtitles").listFiles().orEmpty().sortedBy { it.name }
            .mapNotNull { f -> NAME.matchEntire(f.name)?.destructured?.let { (t, s, e, l) -> SubFile(f, t, s.toIntOrNull(), e.toIntOrNull(), l.lowercase()) } }

        /** Files of this title in these languages (lower-case codes), and of this episode when one is given. */
        fun search(title: String?, languages: List<String>, season: Int?, episode: Int?) = all().filter {
            it.title.equals(title, true) && it.lang in languages &&
                (season == null || it.season == season) && (episode == null || it.episode == episode)
        }
    }
}

object SubDl {
    fun handleApi(r: StubRequest): Reply {
        // Only the search route is answered, and no api_key parameter is read, whereas SubDL's
        // real API requires an api_key on each search.
        if (r.route != "/api/v1/subtitles") return notFound()
        val title = r.param("film_name")
        val languages = r.param("languages")?.lowercase()?.split(",") ?: listOf("id", "en")
        val found = SubFile.search(title, languages, r.param("season_number")?.toInt(), r.param("episode_number")?.toInt())
        if (found.isEmpty()) return json(JSONObject().put("status", false).put("error", "Can't find subtitle"))
        val type = r.param("type") ?: if (found.any { it.season != null }) "tv" else "movie"
        val subtitles = JSONArray()
        found.forEach {
            subtitles.put(JSONObject()
                .put("release_name", it.release)
                .put("name", it.file.name)
                .put("lang", if (it.lang == "id") "indonesian" else "english")
                .put("language", it.lang.uppercase())
                .put("url", "/subtitle/${it.id}.zip")
                .put("season", it.season ?: JSONObject.NULL)
                .put("episode", it.episode ?: JSONObject.NULL)
                .put("full_season", false))
        }
        val result = JSONObject().put("name", found[0].title).put("year", Tmdb.yearOf(found[0].title) ?: JSONObject.NULL).put("type", type)
        return json(JSONObject().put("status", true).put("results", JSONArray().put(result)).put("subtitles", subtitles))
    }

    fun handleDownload(r: StubRequest): Reply {
        val id = Regex("/subtitle/(\\d+)\\.zip").matchEntire(r.route)?.groupValues?.get(1)?.toInt()
        val f = SubFile.all().firstOrNull { it.id == id } ?: return notFound()
        return Reply(200, "application/zip", Generated.zip(f.file))
    }
}

object OpenSubtitles {
    /** Tokens issued by login and not yet expired. */
    val tokens: MutableSet<String> get() = StubServers.global("stubs.os.tokens") { ConcurrentHashMap.newKeySet<String>() }
    private val remaining get() = StubServers.global("stubs.os.remaining") { AtomicInteger(dailyQuota()) }
    private val used get() = StubServers.global("stubs.os.used") { AtomicInteger(0) }

    private fun dailyQuota() = readJson("opensubtitles.json").getInt("daily_quota")

    fun resetQuota(n: Int?) {
        remaining.set(n ?: dailyQuota())
        used.set(0)
    }

    fun handle(r: StubRequest): Reply {
        val route = r.route
        if (route.startsWith("/files/")) {
            val f = SubFile.all().firstOrNull { "/files/${it.id}.srt" == route } ?: return notFound()
            return Reply(200, "application/x-subrip", f.file.readBytes())
        }
        // Any non-blank Api-Key is accepted here, while OpenSubtitles rejects keys it has not
        // issued.
        if (r.headers["Api-Key"].isNullOrBlank()) return json(JSONObject().put("message", "You cannot consume this service"), 403)
        return when (route) {
            "/api/v1/subtitles" -> search(r)
            "/api/v1/login" -> login(JSONObject(r.body))
            "/api/v1/download" -> download(r)
            else -> notFound()
        }
    }

    private fun search(r: StubRequest): Reply {
        val languages = r.param("languages")?.lowercase()?.split(",") ?: listOf("id", "en")
        val found = SubFile.search(r.param("query"), languages, r.param("season_number")?.toInt(), r.param("episode_number")?.toInt())
        val data = JSONArray()
        found.forEach {
            val feature = JSONObject()
                .put("title", it.title)
                .put("movie_name", it.title)
                .put("year", Tmdb.yearOf(it.title)?.toInt() ?: JSONObject.NULL)
                .put("season_number", it.season ?: JSONObject.NULL)
                .put("episode_number", it.episode ?: JSONObject.NULL)
            // Ratings and download_count are fixed at 7.5 and 100 for every file. OpenSubtitles
            // reports each subtitle's own figures instead.
            val attributes = JSONObject()
                .put("language", it.lang)
                .put("release", it.release)
                .put("ratings", 7.5)
                .put("download_count", 100)
                .put("feature_details", feature)
                .put("url", "https://api.opensubtitles.com/subtitles/${it.id}")
                .put("files", JSONArray().put(JSONObject().put("file_id", it.id).put("file_name", it.file.name)))
            data.put(JSONObject().put("id", it.id.toString()).put("type", "subtitle").put("attributes", attributes))
        }
        return json(JSONObject().put("total_count", data.length()).put("data", data))
    }

    private fun login(body: JSONObject): Reply {
        val creds = readJson("opensubtitles.json")
        if (body.optString("username") != creds.getString("username") || body.optString("password") != creds.getString("password"))
            return json(JSONObject().put("message", "Error, invalid username/password").put("status", 401), 401)
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        return json(JSONObject().put("token", token).put("status", 200))
    }

    private fun download(r: StubRequest): Reply {
        val token = r.headers["Authorization"]?.removePrefix("Bearer ")
        if (token !in tokens) return json(JSONObject().put("message", "invalid token"), 401)
        val f = SubFile.all().firstOrNull { it.id == JSONObject(r.body).getInt("file_id") } ?: return notFound()
        if (remaining.get() <= 0) return json(JSONObject().put("message", "quota exhausted").put("remaining", 0), 406)
        val left = remaining.decrementAndGet()
        return json(JSONObject()
            .put("link", "https://api.opensubtitles.com/files/${f.id}.srt")
            .put("file_name", f.file.name)
            .put("requests", used.incrementAndGet())
            .put("remaining", left))
    }
}
