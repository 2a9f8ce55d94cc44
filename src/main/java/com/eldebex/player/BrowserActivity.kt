/*
 * Shows a two-pane browser for one content type taken from the "TYPE" intent extra: a category
 * sidebar and a six-column grid of channels. Loading runs on IO. The repository cache is restored,
 * channels are grouped by category, and a top "all" group, an optional favorites group and pinned
 * categories are placed first before the result goes to rebuildPlaylistGroups on Main. Picking a
 * category or typing a search replaces the grid contents, with lastSelectedCategory,
 * currentCategoryChannels and lastAppliedSearchQuery carrying state between these paths. Picking a
 * grid item opens a detail or player screen and saves scroll and focus so onResume can restore
 * them, while key handling keeps D-pad focus inside the grid and lets it jump there from the
 * sidebar.
 */
package com.eldebex.player

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.util.FavoriteManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Implements the repository listener so that playlist reloads and loading progress are pushed into
 * this screen; it is registered in onCreate and onResume and swapped for a no-op listener in
 * onDestroy.
 */
class BrowserActivity : AppCompatActivity(), PlaylistRepository.OnPlaylistUpdatedListener {

    private lateinit var recyclerCat: RecyclerView
    private lateinit var recyclerGrid: RecyclerView
    private lateinit var txtSelectedChannel: TextView
    private lateinit var etSearch: EditText
    private var adapterCategory: CategoryListAdapter? = null
    /**
     * Replaced by a new instance whenever refreshGridContent runs with resetScroll or finds it
     * null; otherwise the same instance is updated in place.
     */
    internal var adapterGrid: ChannelAdapter? = null

    /**
     * Adapter position of the last grid item reported by the grid adapter's position callback; -1
     * means none and is set again on every category change or scroll reset.
     */
    private var lastClickedItemPos = -1
    private var currentCategoryChannels = listOf<Channel>()
    /**
     * Set when leaving for a detail or player screen and consumed once by onResume to restore
     * scroll and focus.
     */
    private var pendingRestoreFocus = false
    /**
     * First visible grid position and its top pixel offset, both captured in onChannelSelected and
     * used as the scroll anchor in onResume.
     */
    private var savedGridScrollPos = 0
    private var savedGridOffset = 0

    internal lateinit var progressBar: ProgressBar
    private lateinit var btnReloadCat: ImageButton

    /**
     * Created lazily by displayProgressPopup and reused afterwards; the three views below come
     * from its layout and are updated by onLoadingProgress.
     */
    private var progressDialog: Dialog? = null
    private var txtProgressTitle: TextView? = null
    private var txtProgressPercent: TextView? = null
    private var pbDialog: ProgressBar? = null

    /**
     * Survives playlist reloads so that rebuildAdapters can select the same category again if it
     * still exists.
     */
    private var lastSelectedCategory: String? = null
    /**
     * Incremented for every non-live grid refresh, and each view-count fetch is given the value
     * current at its launch, so fetches from different refreshes carry different tokens.
     */
    internal var viewFetchToken = 0
    /**
     * Last trimmed query that runSearchFilter acted on; it is cleared whenever category content is
     * reloaded, so the same text is filtered again afterwards.
     */
    internal var lastAppliedSearchQuery = ""
    /**
     * Shared by the text watcher's job and runSearchFilter's filtering job; each new job cancels
     * the one before it.
     */
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)

        // Defaults to "LIVE TV" when the extra is missing, and the same default is read again in
        // several methods below.
        val type = intent.getStringExtra("TYPE") ?: "LIVE TV"
        findViewById<TextView>(R.id.txtBrowserTitle).text = type
        PlaylistRepository.setListener(this)

        txtSelectedChannel = findViewById(R.id.txtSelectedChannel)
        etSearch = findViewById(R.id.etSearch)
        btnReloadCat = findViewById(R.id.btnReloadCategory)

        // Must run before executePlaylistLoading, which makes this progress bar visible.
        initProgressBarManual()

        recyclerCat = findViewById(R.id.recyclerCategories)
        recyclerGrid = findViewById(R.id.recyclerGrid)

        applyStbFocusLogic()

        // Six columns; dispatchKeyEvent also falls back to 6 when it cannot read the span count.
        recyclerGrid.layoutManager = GridLayoutManager(this, 6)
        recyclerCat.layoutManager = LinearLayoutManager(this)

        setupSearchListeners()
        setupReloadButtonLogic(type)
        executePlaylistLoading()
    }

    private fun initProgressBarManual() {
        // Built in code and added to the content root at a fixed 100×100 size and fixed absolute
        // pixel coordinates, so it stays in the same place on every screen size.
        progressBar = ProgressBar(this).apply {
            layoutParams = ViewGroup.LayoutParams(100, 100)
            indeterminateTintList = ColorStateList.valueOf(Color.parseColor("#FFC107"))
        }
        val rootLayout = findViewById<ViewGroup>(android.R.id.content)
        rootLayout.addView(progressBar)
        progressBar.x = 900f
        progressBar.y = 500f
        progressBar.visibility = View.GONE
    }

    private fun applyStbFocusLogic() {
        // FOCUS_AFTER_DESCENDANTS lets the rows take D-pad focus before the RecyclerView itself
        // does.
        recyclerCat.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        recyclerGrid.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        recyclerGrid.setHasFixedSize(true)
        recyclerGrid.setItemViewCacheSize(10)
        // Keeps 10 off-screen grid views cached and allows up to 15 recycled views of view type 0
        // in the pool.
        recyclerGrid.recycledViewPool.setMaxRecycledViews(0, 15)
    }

    private fun setupReloadButtonLogic(type: String) {
        btnReloadCat.setOnClickListener { triggerCategoryUpdate(type) }
        // Focus scales the button to 1.15 and swaps its tint and icon colour; losing focus returns
        // it to scale 1.0.
        btnReloadCat.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200).start()
                v.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFC107"))
                (v as ImageButton).setColorFilter(Color.BLACK)
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()
                v.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#33FFFFFF"))
                (v as ImageButton).setColorFilter(Color.WHITE)
            }
        }
    }

    private fun triggerCategoryUpdate(type: String) {
        // Reads the saved login values, and any missing key becomes an empty string.
        val prefs = getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE)
        val dns = prefs.getString("dns", "") ?: ""
        val user = prefs.getString("user", "") ?: ""
        val pass = prefs.getString("pass", "") ?: ""
        val rescueMode = prefs.getBoolean("rescue_mode", false)

        // The popup is shown before the coroutine starts, so progress callbacks that arrive during
        // the update have views to write to.
        displayProgressPopup("Updating $type...")
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                runCategoryUpdate(this@BrowserActivity, type, dns, user, pass, rescueMode)
            }
            // Runs on Main only after runCategoryUpdate has returned on IO.
            closeProgressPopup()
        }
    }

    private fun executePlaylistLoading() {
        // The inline spinner is shown here, but this method never hides it.
        progressBar.visibility = View.VISIBLE
        val currentType = intent.getStringExtra("TYPE") ?: "LIVE TV"
        val isFavoriteType = currentType.equals("FAVORITE", ignoreCase = true)

        lifecycleScope.launch(Dispatchers.IO) {
            // The cache is restored before reading the group so that getByGroup sees cached data.
            PlaylistRepository.restoreFromCache(this@BrowserActivity)
            val rawData = PlaylistRepository.getByGroup(currentType)

            val urls = if (isFavoriteType) {
                // Suspends the IO coroutine until the favorites merge callback delivers its set.
                // FavUrlsResumeHandler resumes only while the coroutine is active, so a result
                // arriving after cancellation, or a second one, is dropped.
                suspendCancellableCoroutine<Set<String>> { cont ->
                    FavoriteManager.loadAndMergeFavorites(this@BrowserActivity, FavUrlsResumeHandler(cont))
                }
            } else {
                FavoriteManager.getFavoriteUrls(this@BrowserActivity)
            }

            // Favorites are matched by streamUrl, so every channel in the group that shares a
            // favorited URL is included.
            val favChannels = rawData.filter { urls.contains(it.streamUrl) }

            // The match is made on the uppercased type, so "Movies" selects the movie label; any
            // type not listed falls through to the series label.
            val topLabel = when (currentType.uppercase()) {
                "MOVIES" -> "🎬 ALL MOVIES"
                "PPV" -> "🎫 ALL PPV EVENTS"
                "LIVE TV" -> "📺 ALL CHANNELS"
                "HISTORY" -> "🕒 ALL HISTORY"
                "FAVORITE" -> "★ ALL FAVORITES"
                else -> "🍿 ALL SERIES"
            }
            val favLabel = "★ FAVORIT"

            val groupingMap = if (currentType.equals("SERIES", ignoreCase = true)) {
                // Channels with a blank category are grouped under "UNCATEGORIZED", and groupBy
                // keeps categories in the order they first appear.
                rawData.groupBy { it.category.ifBlank { "UNCATEGORIZED" } }
                    .toMutableMap()
            } else {
                rawData.groupBy { it.category.ifBlank { "UNCATEGORIZED" } }
                    .toMutableMap()
            }

            if (favChannels.isNotEmpty()) {
                groupingMap[favLabel] = favChannels.toMutableList()
            }
            // The top label holds every channel and overwrites any category that has exactly the
            // same name.
            groupingMap[topLabel] = rawData.toMutableList()

            // This key is built the same way in CategoryListAdapter, so pins saved there are read
            // here, for example "pinned_cats_LIVE TV".
            val pinnedPrefsKey = "pinned_cats_${currentType.uppercase()}"
            val pinnedSet = getSharedPreferences("BROWSER_PREFS", Context.MODE_PRIVATE)
                .getStringSet(pinnedPrefsKey, setOf()) ?: setOf()

            // The order is top label, then favorites, then pinned categories that still exist,
            // then the rest. For example, categories News, Sports, Kids with Kids pinned and some
            // favorites give [ALL CHANNELS, ★ FAVORIT, Kids, News, Sports].
            val sortedKeys = mutableListOf<String>()
            sortedKeys.add(topLabel)
            if (favChannels.isNotEmpty()) sortedKeys.add(favLabel)

            sortedKeys.addAll(pinnedSet.filter { groupingMap.containsKey(it) })
            sortedKeys.addAll(groupingMap.keys.filter { it != topLabel && it != favLabel && !pinnedSet.contains(it) })

            withContext(Dispatchers.Main) { rebuildPlaylistGroups(sortedKeys, groupingMap) }
        }
    }

    internal fun rebuildAdapters(keys: List<String>, dataMap: Map<String, List<Channel>>) {
        if (adapterCategory == null) {
            // A category click resets the search state and the remembered position, then rebuilds
            // the grid scrolled to the top.
            adapterCategory = CategoryListAdapter(keys, dataMap) { cat, channels ->
                lastSelectedCategory = cat
                currentCategoryChannels = channels
                lastAppliedSearchQuery = ""
                lastClickedItemPos = -1
                pendingRestoreFocus = false
                refreshGridContent(currentCategoryChannels, true)
            }
            recyclerCat.adapter = adapterCategory

            if (keys.isNotEmpty()) {
                // On the first build, an earlier selection is preferred over the first key; a
                // category missing from the map yields an empty grid.
                val defaultCat = lastSelectedCategory ?: keys[0]
                lastSelectedCategory = defaultCat
                currentCategoryChannels = dataMap[defaultCat] ?: listOf()
                lastAppliedSearchQuery = ""
                refreshGridContent(currentCategoryChannels, true)
            }
        } else {
            // On rebuilds the previous category is kept if it still exists, otherwise the first
            // key is used; with no keys the grid is left unchanged.
            val targetCat = if (lastSelectedCategory != null && dataMap.containsKey(lastSelectedCategory)) {
                lastSelectedCategory
            } else {
                keys.getOrNull(0)
            }
            lastSelectedCategory = targetCat
            adapterCategory?.updateData(keys, dataMap)

            if (targetCat != null) {
                currentCategoryChannels = dataMap[targetCat] ?: listOf()
                lastAppliedSearchQuery = ""
                refreshGridContent(currentCategoryChannels, true)
            }
        }
    }

    internal fun refreshGridContent(items: List<Channel>, resetScroll: Boolean = false) {
        val type = intent.getStringExtra("TYPE") ?: "LIVE TV"
        // These are exact, case-sensitive comparisons; live types skip view-count fetching and are
        // passed to the adapter as live.
        val isLive = type == "LIVE TV" || type == "PPV" || type == "FAVORITE"
        // Each item is copied with copy() so the adapter holds its own Channel instances.
        val plainItems = items.map { it.copy() }

        // A new adapter is built when none exists or a reset is requested; otherwise updateData
        // keeps the current adapter and its scroll position.
        if (adapterGrid == null || resetScroll) {
            adapterGrid = ChannelAdapter(
                plainItems,
                { selectedChannel -> onChannelSelected(selectedChannel, type, isLive) },
                { ch, pos ->
                    txtSelectedChannel.text = ch.name
                    // Recording the position lets performFocusJumpToGrid and onResume return focus
                    // to this item.
                    lastClickedItemPos = pos
                },
                isLive,
                type == "HISTORY"
            )
            recyclerGrid.adapter = adapterGrid

            if (resetScroll) {
                lastClickedItemPos = -1
                savedGridScrollPos = 0
                savedGridOffset = 0
                // The scroll is posted so that it runs after the newly set adapter has been laid
                // out.
                recyclerGrid.post { recyclerGrid.scrollToPosition(0) }
            }
        } else {
            adapterGrid?.updateData(plainItems)
        }

        if (!isLive && plainItems.isNotEmpty()) {
            // The token is read into a local so that the IO job keeps the value of this refresh
            // even if another refresh increments the field.
            viewFetchToken++
            val currentToken = viewFetchToken
            lifecycleScope.launch(Dispatchers.IO) { refreshGridWithViewCounts(plainItems, currentToken) }
        }
    }

    internal fun resolveViewSourceUrls(channel: Channel): List<String> {
        // A card counts as a series when its cookie carries the series tag or its category is
        // "SERIES" in any case; otherwise only its own trimmed URL is returned, if non-empty.
        val directUrl = channel.streamUrl.trim()
        val isSeriesCard = (channel.cookie == "TAG_EXT:SERIES") ||
            channel.category.equals("SERIES", ignoreCase = true)

        if (!isSeriesCard) {
            return if (directUrl.isNotEmpty()) listOf(directUrl) else emptyList()
        }

        val rawEpisodes = PlaylistRepository.getEpisodesForSeries(channel.name, channel.category)
        // Episode URLs are trimmed, blanks dropped and duplicates removed; for example " a ", "a",
        // "" give ["a"]. The card's own URL is used only when no episode URL remains.
        val episodeUrls = rawEpisodes
            .map { it.streamUrl.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

        return when {
            episodeUrls.isNotEmpty() -> episodeUrls
            directUrl.isNotEmpty() -> listOf(directUrl)
            else -> emptyList()
        }
    }

    private fun onChannelSelected(channel: Channel, type: String, isLive: Boolean) {
        val layoutManager = recyclerGrid.layoutManager as? GridLayoutManager

        if (lastClickedItemPos == -1) {
            // When the adapter reported no position, the focused child's adapter position is used
            // instead.
            recyclerGrid.focusedChild?.let { lastClickedItemPos = recyclerGrid.getChildAdapterPosition(it) }
        }
        // Saves the first visible item and its top offset so onResume can scroll back to the same
        // place.
        savedGridScrollPos = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val topView = layoutManager?.findViewByPosition(savedGridScrollPos)
        savedGridOffset = topView?.top ?: 0

        pendingRestoreFocus = true

        val targetChannel = if (type == "HISTORY") {
            // History entries are looked up again in the repository for current data, keeping the
            // stored entry if none is found.
            PlaylistRepository.findFreshChannel(channel) ?: channel
        } else channel

        // Movies and series open their detail screen, which starts the player itself.
        if (type == "MOVIES" || type == "SERIES") {
            startActivity(Intent(this@BrowserActivity, SeriesDetailActivity::class.java).apply {
                putExtra("title", targetChannel.name)
                putExtra("poster", targetChannel.thumbnail)
                putExtra("category", targetChannel.category)
                putExtra("url", targetChannel.streamUrl)
                putExtra("subUrl", targetChannel.subUrl)
                putExtra("cookie", targetChannel.cookie)
                putExtra("referer", targetChannel.referer)
                putExtra("userAgent", targetChannel.userAgent)
                putExtra("origin", targetChannel.origin)
                putExtra("httpCookie", targetChannel.httpCookie)
                putExtra("http_header_json", targetChannel.httpHeaderJson)
                putExtra("stream_headers_json", targetChannel.streamHeadersJson)
            })
            return
        }

        val intent = Intent(this@BrowserActivity, PlayerActivity::class.java).apply {
            putExtra("name", targetChannel.name)
            putExtra("url", targetChannel.streamUrl)
            putExtra("thumbnail", targetChannel.thumbnail)
            putExtra("category", targetChannel.category)
            putExtra("userAgent", targetChannel.userAgent)
            putExtra("cookie", targetChannel.cookie)
            putExtra("referer", targetChannel.referer)
            putExtra("origin", targetChannel.origin)
            putExtra("subUrl", targetChannel.subUrl)
            putExtra("thumbnail", targetChannel.thumbnail)
            putExtra("licType", targetChannel.licenseType)
            putExtra("licKey", targetChannel.licenseKey)
            putExtra("httpCookie", targetChannel.httpCookie)
            putExtra("http_header_json", targetChannel.httpHeaderJson)
            putExtra("stream_headers_json", targetChannel.streamHeadersJson)

            // History items always go to the player as not live, with the group type taken from
            // the series tag: SERIES if tagged, MOVIES otherwise.
            val effectiveGroupType = if (type == "HISTORY") {
                if (targetChannel.cookie == "TAG_EXT:SERIES") "SERIES" else "MOVIES"
            } else type
            val effectiveIsLive = if (type == "HISTORY") false else isLive
            putExtra("IS_LIVE", effectiveIsLive)
            putExtra("group_type", effectiveGroupType)
        }
        startActivity(intent)
    }

    override fun onPlaylistUpdated() {
        // Callbacks may arrive off the main thread, so the reload is posted to the UI thread and
        // skipped once the activity is finishing.
        runOnUiThread { if (!isFinishing) executePlaylistLoading() }
    }

    override fun onLoadingProgress(percent: Int) {
        runOnUiThread {
            if (!isFinishing) {
                // Progress switches both the popup bar and the inline bar to determinate mode and
                // shows the same percent in each.
                pbDialog?.isIndeterminate = false
                pbDialog?.progress = percent
                txtProgressPercent?.text = "$percent%"
                progressBar.isIndeterminate = false
                progressBar.progress = percent
            }
        }
    }

    /**
     * Walks up the parent chain from the view's parent, so a view is not counted as its own
     * descendant; the walk ends when a parent is not a View.
     */
    private fun isDescendantOf(view: View?, ancestor: View): Boolean {
        var current = view?.parent
        while (current != null) {
            if (current === ancestor) return true
            current = (current as? View)?.parent
        }
        return false
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are inspected; key-up events and all unhandled cases go to the
        // default dispatch.
        if (event.action == KeyEvent.ACTION_DOWN) {
            val focusedView = currentFocus
            val isGridFocused = focusedView != null &&
                recyclerGrid.isAttachedToWindow &&
                isDescendantOf(focusedView, recyclerGrid)

            // Swallow DPAD down on the last grid row so focus does not leave the grid
            if (isGridFocused && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                val gridLayoutManager = recyclerGrid.layoutManager as? GridLayoutManager
                val focusedChild = recyclerGrid.focusedChild
                val focusedPos = if (focusedChild != null) recyclerGrid.getChildAdapterPosition(focusedChild) else -1
                val totalItems = recyclerGrid.adapter?.itemCount ?: 0
                val spanCount = gridLayoutManager?.spanCount ?: 6

                if (focusedPos != -1 && totalItems > 0) {
                    // Index of the first item in the last row. For example, 20 items with 6
                    // columns give (19 / 6) * 6 = 18, so down presses on positions 18 and 19 are
                    // consumed.
                    val lastRowStartIndex = (totalItems - 1) / spanCount * spanCount
                    if (focusedPos >= lastRowStartIndex) return true
                }
            }

            // DPAD right from the category sidebar jumps into the grid
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusedView != null) {
                val isCatSidebarFocused = recyclerCat.isAttachedToWindow &&
                    isDescendantOf(focusedView, recyclerCat)
                if (isCatSidebarFocused) {
                    // The event is consumed even when no grid item can take focus, because
                    // performFocusJumpToGrid then focuses the grid itself.
                    performFocusJumpToGrid()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun performFocusJumpToGrid() {
        val layoutManager = recyclerGrid.layoutManager as? GridLayoutManager
        // The last clicked item is preferred; otherwise the first visible item is used.
        val targetPos = if (lastClickedItemPos != -1) lastClickedItemPos
        else layoutManager?.findFirstVisibleItemPosition() ?: 0

        // A view holder exists only for laid-out positions, so an off-screen target falls back to
        // the first visible item or to the grid itself.
        val vh = recyclerGrid.findViewHolderForAdapterPosition(targetPos)
        if (vh != null) {
            vh.itemView.requestFocus()
        } else {
            val fallbackTopPos = layoutManager?.findFirstVisibleItemPosition() ?: 0
            val fallbackView = layoutManager?.findViewByPosition(fallbackTopPos)
            if (fallbackView != null) fallbackView.requestFocus() else recyclerGrid.requestFocus()
        }
    }

    private fun displayProgressPopup(msg: String) {
        if (progressDialog == null) {
            // Built once and not cancelable, so the back key cannot dismiss it while an update
            // runs.
            progressDialog = Dialog(this).apply {
                setContentView(R.layout.dialog_progress)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(false)
                txtProgressTitle = findViewById(R.id.lblProgressTitle)
                txtProgressPercent = findViewById(R.id.lblProgressPercent)
                pbDialog = findViewById(R.id.progressBarDeterminate)
            }
        }
        // Title and progress are reset on every show so an earlier run's percent does not carry
        // over.
        txtProgressTitle?.text = msg
        txtProgressPercent?.text = "0%"
        pbDialog?.progress = 0
        progressDialog?.show()
    }

    private fun closeProgressPopup() { progressDialog?.dismiss() }

    private fun setupSearchListeners() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every text change cancels the pending job, so only the job for the latest text
                // keeps running.
                searchJob?.cancel()
                val query = s?.toString() ?: ""
                val isMovies = (intent.getStringExtra("TYPE") ?: "").equals("MOVIES", ignoreCase = true)
                searchJob = lifecycleScope.launch { runSearchAfterDelay(isMovies, query) }
            }
        })
    }

    internal fun runSearchFilter(query: String) {
        // Nothing is filtered until a category has been loaded.
        if (currentCategoryChannels.isEmpty()) return
        val normalizedQuery = query.trim()
        val isMovies = (intent.getStringExtra("TYPE") ?: "").equals("MOVIES", ignoreCase = true)

        // The same trimmed query as last time does nothing, so repeated triggers do not re-filter.
        if (normalizedQuery == lastAppliedSearchQuery) return

        // A blank query restores the full category without resetting the scroll.
        if (normalizedQuery.isBlank()) {
            lastAppliedSearchQuery = ""
            refreshGridContent(currentCategoryChannels, false)
            return
        }
        // For movies, queries under 4 characters never filter; if a filter was showing, the full
        // list comes back. For example, going from "Aven" to "Ave" restores all items and records
        // "Ave".
        if (isMovies && normalizedQuery.length < 4) {
            if (lastAppliedSearchQuery.isNotEmpty()) {
                lastAppliedSearchQuery = normalizedQuery
                refreshGridContent(currentCategoryChannels, false)
            } else {
                lastAppliedSearchQuery = normalizedQuery
            }
            return
        }

        searchJob?.cancel()
        // Filtering and the diff are computed on Default, and only applySearchResult runs on Main.
        searchJob = lifecycleScope.launch(Dispatchers.Default) {
            // Matches are case-insensitive substrings of the channel name.
            val filtered = currentCategoryChannels.filter { it.name.contains(normalizedQuery, ignoreCase = true) }
            val plainCopies = filtered.map { it.copy() }
            val diffResult = adapterGrid?.calculateDiffAsync(plainCopies)
            withContext(Dispatchers.Main) { applySearchResult(normalizedQuery, diffResult, filtered) }
        }
    }

    override fun onResume() {
        super.onResume()
        PlaylistRepository.setListener(this)

        // Nothing to restore before a category has loaded.
        if (currentCategoryChannels.isEmpty()) return

        val currentQuery = etSearch.text?.toString()?.trim() ?: ""
        // Text that was typed but never applied is filtered now.
        if (currentQuery.isNotBlank() && currentQuery != lastAppliedSearchQuery) {
            runSearchFilter(currentQuery)
        }

        // Restores in posted steps, each after a layout pass: first scroll to the saved anchor,
        // then focus the target if it is laid out, else scroll the target to the top and try
        // again, and finally fall back to the anchor item.
        if (pendingRestoreFocus) {
            pendingRestoreFocus = false
            val targetPos = if (lastClickedItemPos != -1) lastClickedItemPos else savedGridScrollPos
            val anchorPos = savedGridScrollPos
            val anchorOffset = savedGridOffset

            recyclerGrid.post {
                val lm = recyclerGrid.layoutManager as? GridLayoutManager
                lm?.scrollToPositionWithOffset(anchorPos, anchorOffset)

                recyclerGrid.post {
                    val vh = recyclerGrid.findViewHolderForAdapterPosition(targetPos)
                    if (vh != null) {
                        vh.itemView.requestFocus()
                    } else {
                        lm?.scrollToPositionWithOffset(targetPos, 0)
                        recyclerGrid.post {
                            val vh2 = recyclerGrid.findViewHolderForAdapterPosition(targetPos)
                            if (vh2 != null) vh2.itemView.requestFocus()
                            else recyclerGrid.findViewHolderForAdapterPosition(anchorPos)?.itemView?.requestFocus()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Swapping in a no-op listener keeps repository callbacks from reaching this destroyed
        // activity.
        PlaylistRepository.setListener(NoOpPlaylistListener())
        closeProgressPopup()
    }

    /**
     * An inner class, so it reads and writes the activity's lastSelectedCategory directly to mark
     * the selected row.
     */
    inner class CategoryListAdapter(
        private var keys: List<String>,
        private var data: Map<String, List<Channel>>,
        private val onCategoryClick: (String, List<Channel>) -> Unit
    ) : RecyclerView.Adapter<CategoryListAdapter.VH>() {

        fun updateData(newK: List<String>, newD: Map<String, List<Channel>>) {
            // The diff is computed against the old keys and data before they are replaced, then
            // dispatched to this adapter.
            val diff = DiffUtil.calculateDiff(CategoryDiffCallback(keys, newK, data, newD))
            keys = newK; data = newD; diff.dispatchUpdatesTo(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, t: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_category_sidebar, parent, false)
            // Rows are made focusable so the D-pad can move between categories.
            v.isFocusable = true
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val cat = keys[position]
            holder.title.text = cat
            // The badge shows the channel count of the category, or 0 when it is absent from the
            // map.
            holder.badge.text = (data[cat]?.size ?: 0).toString()

            holder.itemView.setOnClickListener {
                val oldCat = lastSelectedCategory
                lastSelectedCategory = cat
                // After the selection changes, the old and the new rows are rebound in a posted
                // step so the highlight moves.
                this@BrowserActivity.recyclerCat.post {
                    if (oldCat != null) {
                        val oldIndex = keys.indexOf(oldCat)
                        if (oldIndex != -1) notifyItemChanged(oldIndex)
                    }
                    // bindingAdapterPosition is read at click time because the row may have moved
                    // since it was bound.
                    val currentPos = holder.bindingAdapterPosition
                    if (currentPos != RecyclerView.NO_POSITION) notifyItemChanged(currentPos)
                }
                onCategoryClick(cat, data[cat] ?: listOf())
            }

            val currentType = this@BrowserActivity.intent.getStringExtra("TYPE") ?: "LIVE TV"
            val pinKey = "pinned_cats_${currentType.uppercase()}"
            val prefs = holder.itemView.context.getSharedPreferences("BROWSER_PREFS", Context.MODE_PRIVATE)

            // These must match the labels built in executePlaylistLoading; rows with these labels
            // cannot be pinned.
            val systemOptions = setOf("📺 ALL CHANNELS", "🎬 ALL MOVIES", "🎫 ALL PPV EVENTS", "🕒 ALL HISTORY", "★ ALL FAVORITES", "🍿 ALL SERIES", "★ FAVORIT")
            val isPinnable = !systemOptions.contains(cat)

            if (isPinnable) {
                holder.itemView.setOnLongClickListener {
                    // A mutable copy is edited because the set returned by getStringSet must not
                    // be modified in place.
                    val currentPinned = prefs.getStringSet(pinKey, setOf())?.toMutableSet() ?: mutableSetOf()
                    val statusMsg: String

                    if (currentPinned.contains(cat)) {
                        currentPinned.remove(cat)
                        statusMsg = "📌 Pin dilepas: $cat"
                    } else {
                        currentPinned.add(cat)
                        statusMsg = "📌 Di-pin: $cat (selalu tampil paling atas)"
                    }

                    prefs.edit().putStringSet(pinKey, currentPinned).apply()
                    Toast.makeText(holder.itemView.context, statusMsg, Toast.LENGTH_SHORT).show()
                    // Reloading rebuilds the sidebar order so that pinned categories move up or
                    // back.
                    this@BrowserActivity.executePlaylistLoading()
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    true
                }
            } else holder.itemView.setOnLongClickListener(null)

            // Pins are read from preferences on every call; a selected row is styled as selected
            // even when it is also focused.
            fun applyStyle(isFocused: Boolean) {
                val currentPinnedSet = prefs.getStringSet(pinKey, setOf()) ?: setOf()
                val isPinnedCat = currentPinnedSet.contains(cat)
                val isSelected = cat == this@BrowserActivity.lastSelectedCategory

                // Pinned, pinnable categories get a pin prefix on their title.
                holder.title.text = if (isPinnedCat && isPinnable) "📌 $cat" else cat

                when {
                    isSelected -> { holder.container.setBackgroundColor(Color.parseColor("#009688")); holder.title.setTextColor(Color.WHITE) }
                    isFocused -> { holder.container.setBackgroundColor(Color.parseColor("#33FFFFFF")); holder.title.setTextColor(Color.WHITE) }
                    else -> { holder.container.setBackgroundColor(Color.TRANSPARENT); holder.title.setTextColor(Color.parseColor("#DDDDDD")) }
                }
            }
            // The style is applied once at bind and again on every focus change of the row.
            applyStyle(holder.itemView.hasFocus())
            holder.itemView.setOnFocusChangeListener { _, hasFocus -> applyStyle(hasFocus) }
        }

        override fun getItemCount() = keys.size

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.catName); val badge: TextView = v.findViewById(R.id.catCount); val container: View = v.findViewById(R.id.catContainer)
        }
    }
}
