// Stands in for the XUI panel at http://iptv-server.example:80: player_api.php login, get.php M3U, the streams
// (/live, /movie, /series), DASH manifests, channel logos and sidecar subtitles; answers come from
// data/accounts.json, data/xui_channels.json, data/dash/ and data/subtitles/.
package stubs

import java.io.File
import org.json.JSONObject

object XuiPanel {
    private const val BASE = "http://iptv-server.example:80"
    private val EXT = mapOf("live" to "ts", "movie" to "mp4", "series" to "mkv")

    fun handle(r: StubRequest): Reply {
        val route = r.route
        return when {
            route == "/player_api.php" -> playerApi(r.param("username"), r.param("password"))
            route == "/get.php" -> m3u(r.param("username"), r.param("password"))
            // Every live, movie or series stream gets the same generated WAV, whatever its id or
            // extension, where a real panel serves that channel's own stream.
            route.startsWith("/live/") || route.startsWith("/movie/") || route.startsWith("/series/") ->
                Reply(200, "audio/wav", Generated.wav)
            route.startsWith("/dash/") ->
                fileReply(File(StubServers.dataDir, "dash/" + route.removePrefix("/dash/")), "application/dash+xml")
            route.startsWith("/logo/") -> Reply(200, "image/png", Generated.png(route))
            route.startsWith("/subs/") ->
                fileReply(File(StubServers.dataDir, "subtitles/" + route.removePrefix("/subs/")), "application/x-subrip")
            else -> notFound()
        }
    }

    /** The account with this name and password, or null. */
    private fun account(user: String?, pass: String?): JSONObject? {
        val accounts = readJson("accounts.json").getJSONArray("accounts")
        return (0 until accounts.length()).map { accounts.getJSONObject(it) }
            .firstOrNull { it.getString("username") == user && it.getString("password") == pass }
    }

    private fun playerApi(user: String?, pass: String?): Reply {
        val a = account(user, pass) ?: return json(JSONObject().put("auth", 0))
        // active_cons is fixed at "0" here, while a panel reports the account's open connections.
        val info = JSONObject()
            .put("username", a.getString("username"))
            .put("password", a.getString("password"))
            .put("status", a.getString("status"))
            .put("exp_date", a.get("exp_date"))
            .put("max_connections", a.get("max_connections"))
            .put("auth", 1)
            .put("active_cons", "0")
        val server = JSONObject().put("url", "iptv-server.example").put("port", "80").put("timezone", "UTC")
        return json(JSONObject().put("user_info", info).put("server_info", server))
    }

    private fun m3u(user: String?, pass: String?): Reply {
        if (account(user, pass) == null) return Reply(401, "text/plain", "unauthorized".toByteArray())
        val channels = readJson("xui_channels.json").getJSONArray("channels")
        val text = StringBuilder("#EXTM3U\n")
        for (i in 0 until channels.length()) {
            val c = channels.getJSONObject(i)
            val name = c.getString("name")
            val id = c.getInt("id")
            val kind = c.getString("kind")
            text.append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"$name\" tvg-logo=\"$BASE/logo/$id.png\" group-title=\"${c.getString("group")}\",$name\n")
            text.append("$BASE/$kind/$user/$pass/$id.${EXT.getValue(kind)}\n")
        }
        return Reply(200, "audio/x-mpegurl", text.toString().toByteArray())
    }
}
