/*
 * Shows a detail screen for a series or movie named in the launching intent, with its episodes,
 * metadata, cast and a view-count badge. onCreate copies intent extras into fields and registers
 * the play button. It then runs one coroutine that restores the cached playlist, looks up a
 * subtitle URL and the episodes on the IO dispatcher, and calls updateUI and then updateViewBadge.
 * updateUI picks movie mode or series mode, and in series mode overwrites the direct-play fields
 * with the first episode, which playCurrent reads later. Both play paths start PlayerActivity, and
 * playVideo prefers each episode's own headers over the ones passed in.
 */
package com.eldebex.player

import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.network.TmdbRepository
import com.eldebex.player.network.ViewCountRepository
import com.eldebex.player.util.ViewFormatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesDetailActivity : AppCompatActivity() {

    /**
     * Set only by updateUI; playCurrent reads it to send "MOVIES" or "SERIES" as group_type, so it
     * stays false (SERIES) until updateUI has run.
     */
    private var isMovieMode = false
    /**
     * Empty until updateUI takes series mode, and movie mode never assigns it; playCurrent plays
     * its first element whenever it is non-empty.
     */
    private var episodeList = listOf<Channel>()

    /**
     * Starts as the intent "url" and is replaced by the first episode's stream URL in series mode;
     * playCurrent does nothing while this is empty.
     */
    private var directPlayUrl = ""
    private var directPlayName = ""
    private var currentSubUrl = ""

    /**
     * Besides being forwarded to the player, the exact value "TAG_EXT:SERIES" makes updateUI use
     * series mode whatever the match count.
     */
    private var cookie = ""
    private var intentReferer = ""
    private var intentUA = ""
    private var currentCategory = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_series_detail)

        // 1. Extract Metadata & Intent Data
        val rawTitle = intent.getStringExtra("title") ?: ""
        // The cleaned title, not the raw extra, is what is displayed and passed to every lookup:
        // findMovieByName, getEpisodesForSeries and getDetailedInfo.
        val title = PlaylistRepository.cleanSeriesName(rawTitle)
        val posterM3u = intent.getStringExtra("poster") ?: ""
        currentCategory = intent.getStringExtra("category") ?: ""
        directPlayUrl = intent.getStringExtra("url") ?: ""
        directPlayName = title
        currentSubUrl = intent.getStringExtra("subUrl") ?: ""

        cookie = intent.getStringExtra("cookie") ?: ""
        intentReferer = intent.getStringExtra("referer") ?: ""
        intentUA = intent.getStringExtra("userAgent") ?: ""

        findViewById<TextView>(R.id.txtSeriesTitle).text = title

        Glide.with(this).load(posterM3u).placeholder(R.drawable.ic_launcher_background).into(findViewById(R.id.imgPosterLarge))

        // The cache restore has to finish before the name and episode lookups, which search the
        // restored playlist.
        lifecycleScope.launch {
            // Restore the playlist from cache so the episodes can be found
            withContext(Dispatchers.IO) { PlaylistRepository.restoreFromCache(this@SeriesDetailActivity) }

            // Take the subtitle URL from the matching movie if none was passed in
            val movieObj = withContext(Dispatchers.IO) { PlaylistRepository.findMovieByName(title) }
            // A subtitle URL passed in the intent wins; the matching movie's subUrl only fills an
            // empty one.
            if (movieObj != null && currentSubUrl.isEmpty()) currentSubUrl = movieObj.subUrl

            val matches = withContext(Dispatchers.IO) {
                PlaylistRepository.getEpisodesForSeries(title, currentCategory)
            }

            updateUI(matches)
            updateViewBadge(matches)

            // When this returns null, the overview, rating, backdrop and cast list keep their
            // layout defaults.
            val detailedInfo = TmdbRepository.getDetailedInfo(title)
            if (detailedInfo != null) {
                findViewById<TextView>(R.id.txtOverview).text = detailedInfo.overview
                findViewById<TextView>(R.id.txtRating).text = "⭐ ${detailedInfo.rating} | ${detailedInfo.releaseDate} | ${detailedInfo.genres}"

                Glide.with(this@SeriesDetailActivity).load(detailedInfo.backdropUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(findViewById(R.id.imgBackdrop))

                val castRecycler = findViewById<RecyclerView>(R.id.recyclerCast)
                castRecycler.layoutManager = LinearLayoutManager(this@SeriesDetailActivity, LinearLayoutManager.HORIZONTAL, false)
                castRecycler.adapter = CastAdapter(detailedInfo.castList)
            }
        }

        // Registered before the coroutine finishes, so an early tap plays the intent URL, because
        // episodeList is still empty then.
        findViewById<Button>(R.id.btnPlayFirst).setOnClickListener { playCurrent() }
    }

    /**
     * Chooses the layout from the match count and, in series mode, sets the episode list and the
     * first-episode values used by playCurrent.
     */
    private fun updateUI(matches: List<Channel>) {
        val btnPlay = findViewById<Button>(R.id.btnPlayFirst)
        val rvEps = findViewById<RecyclerView>(R.id.recyclerEpisodes)
        val txtEpCount = findViewById<TextView>(R.id.txtEpisodeCount)
        val cardPoster = findViewById<View>(R.id.cardPosterRight)

        // If it's from EXT:SERIES, we force Series Mode
        val forceSeries = (cookie == "TAG_EXT:SERIES")

        // Example: 0 or 1 match gives movie mode and 2 matches give series mode. With the forced
        // series tag and 0 matches, the list shows "EPISODES (0)" and directPlayUrl keeps the
        // intent URL.
        if (matches.size <= 1 && !forceSeries) {
            // A single match is not used for playback here: directPlayUrl and directPlayName keep
            // the intent URL and the cleaned title.
            isMovieMode = true
            btnPlay.text = "PLAY MOVIE"
            txtEpCount.visibility = View.GONE
            rvEps.visibility = View.GONE
            cardPoster.visibility = View.VISIBLE
        } else {
            isMovieMode = false
            episodeList = matches
            btnPlay.text = "PLAY EPISODE 1"
            txtEpCount.visibility = View.VISIBLE
            rvEps.visibility = View.VISIBLE
            cardPoster.visibility = View.GONE
            txtEpCount.text = "EPISODES (${episodeList.size})"
            rvEps.layoutManager = LinearLayoutManager(this)
            // Tapping a row plays that episode through playVideo, bypassing the direct-play
            // fields.
            rvEps.adapter = EpisodeAdapter(episodeList) { ep -> playVideo(ep) }

            if (episodeList.isNotEmpty()) {
                directPlayUrl = episodeList[0].streamUrl
                directPlayName = episodeList[0].name
                // Only filled when neither the intent nor the matching movie supplied a subtitle
                // URL.
                if (currentSubUrl.isEmpty()) currentSubUrl = episodeList[0].subUrl
            }
        }
    }

    /**
     * With episodes loaded, plays the first one through playVideo so its own headers apply;
     * otherwise builds the intent from the direct-play fields.
     */
    private fun playCurrent() {
        if (directPlayUrl.isNotEmpty()) {
            val ep = if (episodeList.isNotEmpty()) episodeList[0] else null
            if (ep != null) playVideo(ep) else {
                val intent = Intent(this, PlayerActivity::class.java)
                intent.putExtra("name", directPlayName)
                intent.putExtra("url", directPlayUrl)
                intent.putExtra("subUrl", currentSubUrl)
                intent.putExtra("referer", intentReferer)
                intent.putExtra("userAgent", intentUA)
                intent.putExtra("cookie", cookie)
                // Origin and thumbnail are read from the launching intent at click time and are
                // not stored in fields.
                intent.putExtra("origin", getIntent().getStringExtra("origin"))
                intent.putExtra("IS_LIVE", false)
                intent.putExtra("group_type", if (isMovieMode) "MOVIES" else "SERIES")
                intent.putExtra("thumbnail", getIntent().getStringExtra("poster"))
                startActivity(intent)
            }
        }
    }

    /**
     * Each request extra uses the episode's value when non-empty and otherwise the launching
     * intent's value. For example, an empty ch.referer with intent referer "x" sends "x". subUrl,
     * licType and licKey come from the episode only.
     */
    private fun playVideo(ch: Channel) {
        val finalRef = if (ch.referer.isNotEmpty()) ch.referer else intentReferer
        val i = Intent(this, PlayerActivity::class.java)
        i.putExtra("name", ch.name)
        i.putExtra("url", ch.streamUrl)
        i.putExtra("subUrl", ch.subUrl)
        i.putExtra("referer", finalRef)
        i.putExtra("userAgent", if(ch.userAgent.isNotEmpty()) ch.userAgent else intentUA)
        i.putExtra("cookie", if(ch.cookie.isNotEmpty()) ch.cookie else cookie)
        i.putExtra("origin", if(ch.origin.isNotEmpty()) ch.origin else getIntent().getStringExtra("origin"))
        // The elvis applies only to the intent fallback, so an absent extra is sent as "".
        i.putExtra("httpCookie", if(ch.httpCookie.isNotEmpty()) ch.httpCookie else getIntent().getStringExtra("httpCookie") ?: "")
        i.putExtra("http_header_json", if(ch.httpHeaderJson.isNotEmpty()) ch.httpHeaderJson else getIntent().getStringExtra("http_header_json") ?: "")
        i.putExtra("stream_headers_json", if(ch.streamHeadersJson.isNotEmpty()) ch.streamHeadersJson else getIntent().getStringExtra("stream_headers_json") ?: "")
        i.putExtra("licType", ch.licenseType)
        i.putExtra("licKey", ch.licenseKey)
        i.putExtra("IS_LIVE", false)
        i.putExtra("group_type", "SERIES")
        i.putExtra("thumbnail", ch.thumbnail)
        startActivity(i)
    }

    /**
     * Shows the summed view count for the shown title, hiding the badge when there is nothing to
     * count.
     */
    private fun updateViewBadge(matches: List<Channel>) {
        val badge = findViewById<TextView>(R.id.txtViewsBadge)

        // Sum views for all matched episode URLs.
        // Without matches, use the current direct play URL.
        val urls = if (matches.isNotEmpty()) {
            // Trimming, dropping blanks and de-duplicating means a URL shared by episodes counts
            // once. For example, [" a ", "a", ""] becomes ["a"].
            matches.map { it.streamUrl.trim() }.filter { it.isNotEmpty() }.distinct()
        } else if (directPlayUrl.isNotBlank()) {
            listOf(directPlayUrl.trim())
        } else {
            emptyList()
        }

        // No URLs means no repository call at all.
        if (urls.isEmpty()) {
            badge.visibility = View.GONE
            badge.text = ""
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            val viewMap = ViewCountRepository.getViews(urls)
            // URLs missing from the returned map count as 0. For example, urls [a, b] with map
            // {a=5} give 5.
            val totalViews = urls.sumOf { viewMap[it] ?: 0L }

            withContext(Dispatchers.Main) {
                // The badge text is set only while the activity is alive and the total is
                // positive; a zero total hides the badge and clears its text.
                if (!isDestroyed && !isFinishing && totalViews > 0L) {
                    badge.visibility = View.VISIBLE
                    badge.text = ViewFormatter.formatWithIcon(totalViews)
                } else {
                    badge.visibility = if (totalViews <= 0L) View.GONE else View.VISIBLE
                    if (totalViews <= 0L) badge.text = ""
                }
            }
        }
    }

    /**
     * One row per cast member, showing the name and a circle-cropped profile image with a
     * placeholder while it loads.
     */
    inner class CastAdapter(private val list: List<TmdbRepository.CastMember>) : RecyclerView.Adapter<CastAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) { val img: ImageView = v.findViewById(R.id.imgCast); val name: TextView = v.findViewById(R.id.txtCastName) }
        override fun onCreateViewHolder(p: ViewGroup, t: Int): VH = VH(LayoutInflater.from(p.context).inflate(R.layout.item_cast, p, false))
        override fun onBindViewHolder(h: VH, pos: Int) {
            h.name.text = list[pos].name
            Glide.with(h.itemView).load(list[pos].profileUrl).placeholder(R.drawable.ic_launcher_background).circleCrop().into(h.img)
        }
        override fun getItemCount() = list.size
    }

    /**
     * Rows use the platform single-text layout, whose root view is the text1 TextView itself, so
     * itemView and txt are the same view.
     */
    inner class EpisodeAdapter(private val list: List<Channel>, private val onClick: (Channel) -> Unit) : RecyclerView.Adapter<EpisodeAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) { val txt: TextView = v.findViewById(android.R.id.text1) }
        override fun onCreateViewHolder(p: ViewGroup, t: Int): VH {
            val v = LayoutInflater.from(p.context).inflate(android.R.layout.simple_list_item_1, p, false)
            // Both focus flags are set so rows can take focus for key navigation and trigger the
            // highlight listener below.
            v.isFocusable = true; v.isFocusableInTouchMode = true; return VH(v)
        }
        override fun onBindViewHolder(h: VH, pos: Int) {
            // The click lambda captures pos at bind time and looks up that element of list.
            h.txt.apply { text = list[pos].name; setTextColor(Color.parseColor("#CCCCCC")); textSize = 14f; setPadding(30, 20, 30, 20); setOnClickListener { onClick(list[pos]) } }
            // On focus a row gets an amber background, black text and a scale of 1.05 over 200 ms;
            // losing focus restores a transparent background, grey text and a scale of 1.0.
            h.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) { v.setBackgroundColor(Color.parseColor("#FFC107")); h.txt.setTextColor(Color.BLACK); v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200) }
                else { v.setBackgroundColor(Color.TRANSPARENT); h.txt.setTextColor(Color.parseColor("#CCCCCC")); v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200) }
            }
        }
        override fun getItemCount() = list.size
    }
}
