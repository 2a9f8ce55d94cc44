// Stands in for the admin panels (https://panel-primary.example, https://panel-backup.example: playlist source
// export and the source M3U files from data/sources/), the rescue-login config (https://rescue-config.example,
// data/rescue.json) and the update mirrors (https://mirror-one.example, https://mirror-two.example: the APK).
package stubs

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object AdminPanel {
    private val TYPES = listOf("live_tv", "movies", "series", "ppv")

    fun handle(r: StubRequest): Reply {
        val sources = File(StubServers.dataDir, "sources")
        return when {
            r.route == "/APanel/admin/master_playlist_export.json" -> {
                val list = JSONArray()
                TYPES.filter { File(sources, "$it.m3u").isFile }
                    .forEach { list.put(JSONObject().put("type", it).put("url", "https://${r.host}/lists/$it.m3u")) }
                json(JSONObject().put("sources", list))
            }
            r.route.startsWith("/lists/") -> fileReply(File(sources, r.route.removePrefix("/lists/")), "audio/x-mpegurl")
            else -> notFound()
        }
    }
}

object RescueConfig {
    fun handle(r: StubRequest): Reply {
        if (r.route != "/apk/app/user.json") return notFound()
        val config = readJson("rescue.json")
        StubServers.rescueEnabled?.let { config.put("rescue_enabled", it) }
        return json(config)
    }
}

object UpdateMirror {
    fun handle(r: StubRequest): Reply =
        if (r.route.startsWith("/apk/app/") && r.route.endsWith(".apk"))
            Reply(200, "application/vnd.android.package-archive", Generated.apk(r.route))
        else notFound()
}
