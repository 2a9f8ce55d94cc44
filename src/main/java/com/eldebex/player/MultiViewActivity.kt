/*
 * Runs up to four independent ExoPlayer instances, one per slot, each shown in its own PlayerView.
 * onCreate wires each slot's add button, slot view and border by index. A click opens
 * showChannelPicker for that index, whose PickerAdapter lists PlaylistRepository.cachedChannels
 * and hands the chosen channel to playInSlot. playInSlot releases whatever player the slot held
 * before building a new one with the channel's headers, so players and playerViews stay aligned by
 * index. onDestroy releases all four slots.
 */
package com.eldebex.player

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldebex.player.databinding.ActivityMultiViewBinding
import com.eldebex.player.databinding.DialogGlassListBinding
import com.eldebex.player.databinding.ItemGlassListBinding
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import org.json.JSONObject

/**
 * Four players side by side. Each slot's add button picks a channel from the loaded playlist;
 * picking again replaces that slot's player.
 */
class MultiViewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMultiViewBinding
    private lateinit var playerViews: List<PlayerView>
    /**
     * Indexed like playerViews. A null entry is a slot with nothing playing.
     */
    private val players = arrayOfNulls<ExoPlayer>(4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        binding = ActivityMultiViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        playerViews = listOf(binding.playerView1, binding.playerView2, binding.playerView3, binding.playerView4)
        val slots = listOf(binding.slot1, binding.slot2, binding.slot3, binding.slot4)
        val addButtons = listOf(binding.btnAdd1, binding.btnAdd2, binding.btnAdd3, binding.btnAdd4)
        val borders = listOf(binding.border1, binding.border2, binding.border3, binding.border4)

        // All four lists are built in the same slot order, so index i ties an add button, slot,
        // border, player view and player together.
        for (i in 0 until 4) {
            // The D-pad moves between the add buttons; the player views take no keys.
            playerViews[i].useController = false
            addButtons[i].setOnClickListener { showChannelPicker(i) }
            // One listener is shared by the slot and its add button, so the border stays visible
            // while either of them holds focus.
            val focusListener = View.OnFocusChangeListener { _, hasFocus ->
                borders[i].visibility = if (hasFocus) View.VISIBLE else View.GONE
            }
            slots[i].onFocusChangeListener = focusListener
            addButtons[i].onFocusChangeListener = focusListener
        }
        // Closing goes through onDestroy, which releases every player.
        binding.btnExitMulti.setOnClickListener { finish() }
        // Gives the D-pad a starting point on the first slot's add button.
        binding.btnAdd1.requestFocus()
    }

    private fun showChannelPicker(slot: Int) {
        val dialogBinding = DialogGlassListBinding.inflate(layoutInflater)
        val dialog = Dialog(this).apply {
            setContentView(dialogBinding.root)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The title uses a 1-based slot number, so slot index 0 shows as 1.
        dialogBinding.txtDialogTitle.text = "Pilih Channel (Layar ${slot + 1})"
        dialogBinding.recyclerGlassList.layoutManager = LinearLayoutManager(this)
        // The channel list is read at the moment the picker opens. The dialog is dismissed before
        // playInSlot builds the new player.
        dialogBinding.recyclerGlassList.adapter = PickerAdapter(PlaylistRepository.cachedChannels) { ch ->
            dialog.dismiss()
            playInSlot(slot, ch)
        }
        dialogBinding.btnCloseDialog.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun playInSlot(slot: Int, ch: Channel) {
        // Without this release, the slot's old player would keep decoding and playing audio after
        // its view is handed to the new one.
        players[slot]?.release()
        // Same client and data source as the player screen, so the channel's headers reach every
        // request of the stream.
        val headers = PlayerActivity.buildHeaders(ch)
        // The headers go both into the client and into the default request properties of every
        // request.
        val dataSourceFactory = OkHttpDataSource.Factory(NetworkClientProvider.buildPlayerClient(headers))
            .setDefaultRequestProperties(headers)
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()
        players[slot] = player
        playerViews[slot].player = player
        // playWhenReady starts playback as soon as preparation completes, with no further call
        // needed.
        player.setMediaItem(MediaItem.fromUri(ch.streamUrl))
        player.prepare()
        player.playWhenReady = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each entry is also set back to null, so no released player stays referenced.
        for (i in players.indices) {
            players[i]?.release()
            players[i] = null
        }
    }

    /**
     * The list is fixed when the adapter is created, so positions captured at bind time stay
     * valid.
     */
    inner class PickerAdapter(private val list: List<Channel>, private val onPick: (Channel) -> Unit) : RecyclerView.Adapter<PickerAdapter.VH>() {
        inner class VH(val b: ItemGlassListBinding) : RecyclerView.ViewHolder(b.root)
        override fun onCreateViewHolder(p: ViewGroup, t: Int): VH {
            val b = ItemGlassListBinding.inflate(LayoutInflater.from(p.context), p, false)
            b.root.isFocusable = true
            return VH(b)
        }
        override fun onBindViewHolder(h: VH, pos: Int) {
            h.b.txtItemName.text = list[pos].name
            h.itemView.setOnClickListener { onPick(list[pos]) }
        }
        override fun getItemCount() = list.size
    }
}
