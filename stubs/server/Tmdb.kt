// Stands in for TMDB: https://api.themoviedb.org (/3/search/multi, /3/movie/{id}, /3/tv/{id}) answering from
// data/tmdb.json, and https://image.tmdb.org (/t/p/{size}/{file}) answering with generated pictures.
package stubs

import org.json.JSONArray
import org.json.JSONObject

object Tmdb {
    private fun titles(): List<JSONObject> {
        val all = readJson("tmdb.json").getJSONArray("titles")
        return (0 until all.length()).map { all.getJSONObject(it) }
    }

    private fun JSONObject.title() = optString("title", optString("name"))

    /** Release year of a title in tmdb.json, or null. */
    fun yearOf(title: String): String? = titles().firstOrNull { it.title().equals(title, true) }
        ?.let { it.optString("release_date", it.optString("first_air_date")).take(4) }

    private fun JSONObject.copy(vararg keys: String): JSONObject {
        val out = JSONObject()
        keys.filter { has(it) }.forEach { out.put(it, get(it)) }
        return out
    }

    /**
     * No api_key or bearer token is checked, and a search always answers as a single page whatever
     * page is asked for. TMDB requires a key and pages its results.
     */
    fun handleApi(r: StubRequest): Reply {
        val route = r.route
        if (route == "/3/search/multi") {
            val q = r.param("query").orEmpty().lowercase()
            val results = JSONArray()
            titles().filter { it.title().lowercase().let { t -> t.contains(q) || q.contains(t) } }.forEach {
                results.put(it.copy("id", "media_type", "title", "name", "overview", "vote_average",
                    "release_date", "first_air_date", "backdrop_path", "poster_path"))
            }
            return json(JSONObject().put("page", 1).put("results", results).put("total_results", results.length()).put("total_pages", 1))
        }
        val m = Regex("/3/(movie|tv)/(\\d+)").matchEntire(route) ?: return notFound()
        val t = titles().firstOrNull { it.getString("media_type") == m.groupValues[1] && it.getInt("id") == m.groupValues[2].toInt() }
            ?: return json(JSONObject().put("status_code", 34).put("status_message", "The resource you requested could not be found."), 404)
        return json(t.copy("id", "title", "name", "overview", "vote_average", "release_date", "first_air_date",
            "genres", "backdrop_path", "poster_path").put("credits", JSONObject().put("cast", t.getJSONArray("cast"))))
    }

    fun handleImage(r: StubRequest): Reply =
        if (r.route.startsWith("/t/p/")) Reply(200, "image/png", Generated.png(r.route.substringAfterLast('/'))) else notFound()
}
