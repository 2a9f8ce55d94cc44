package com.eldebex.player

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.eldebex.player.databinding.DialogChannelOptionsBinding
import com.eldebex.player.databinding.ItemChannelBinding
import com.eldebex.player.databinding.ItemChannelGridBinding
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.util.FavoriteManager
import com.eldebex.player.util.ViewFormatter

/**
 * Channel cards. The browser grid passes isLive and isHistory and gets the large card with title,
 * category and views; the rows of CategoryAdapter pass only the callbacks and get the logo card.
 */
class ChannelAdapter(
    private var items: List<Channel>,
    private val onClick: (Channel) -> Unit,
    private val onFocus: (Channel, Int) -> Unit,
    private val isLive: Boolean = false,
    private val isHistory: Boolean = false,
    private val isGrid: Boolean = true
) : RecyclerView.Adapter<ChannelAdapter.VH>() {

    /**
     * A call with only the three callbacks resolves to this constructor rather than to the primary
     * one with defaults, because Kotlin prefers the candidate that needs no default values. Those
     * callers therefore get isGrid = false and the logo card.
     */
    constructor(items: List<Channel>, onClick: (Channel) -> Unit, onFocus: (Channel, Int) -> Unit) :
        this(items, onClick, onFocus, false, false, false)

    inner class VH(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        // The binding type follows isGrid, which is fixed for the adapter, so every holder of one
        // adapter has the same binding class and the cast cannot meet the other type.
        val border: View = if (binding is ItemChannelGridBinding) binding.viewBorderCard else (binding as ItemChannelBinding).viewBorder

        // Reads the item at focus time, so it is made once per card and not on every bind.
        val focusListener = View.OnFocusChangeListener { _, hasFocus ->
            border.visibility = if (hasFocus) View.VISIBLE else View.GONE
            // A card that is detached or waiting on a pending update reports NO_POSITION, and
            // items must not be indexed with it.
            val pos = bindingAdapterPosition
            if (hasFocus && pos != RecyclerView.NO_POSITION) onFocus(items[pos], pos)
        }
    }

    fun updateData(list: List<Channel>) {
        items = list
        // Any list change goes through here or applyDiff, so the whole list is rebound without
        // animation.
        notifyDataSetChanged()
    }

    /** Runs off the main thread; the result goes to applyDiff on Main. */
    fun calculateDiffAsync(list: List<Channel>): Pair<List<Channel>, DiffUtil.DiffResult> {
        // The old list is captured at call time; applyDiff must get the result of the latest call,
        // or the dispatched moves will not describe the actual lists.
        val old = items
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = list.size
            // Identity is the stream URL, so a channel whose name, thumbnail or view count changed
            // is updated in place rather than removed and inserted.
            override fun areItemsTheSame(o: Int, n: Int) = old[o].streamUrl == list[n].streamUrl
            // Contents are compared with Channel's equals, so any changed field rebinds the card.
            override fun areContentsTheSame(o: Int, n: Int) = old[o] == list[n]
        })
        return list to result
    }

    fun applyDiff(list: List<Channel>, result: DiffUtil.DiffResult) {
        // items is replaced before dispatch because the dispatched notifications bind from items
        // straight away.
        items = list
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        val binding = if (isGrid) ItemChannelGridBinding.inflate(inflater, parent, false)
        else ItemChannelBinding.inflate(inflater, parent, false)
        // Cards must take focus, or the D-pad can never reach them and focusListener never runs.
        binding.root.isFocusable = true
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val ch = items[position]
        val b = holder.binding
        if (b is ItemChannelGridBinding) {
            b.txtTitle.text = ch.name
            b.txtMeta.text = ch.category
            // Live cards never show views; VOD cards show them once a count is known.
            if (!isLive && ch.viewsCount > 0) {
                b.txtViews.visibility = View.VISIBLE
                b.txtViews.text = ViewFormatter.formatWithIcon(ch.viewsCount)
            } else {
                b.txtViews.visibility = View.GONE
            }
            Glide.with(b.imgLogo).load(ch.thumbnail).placeholder(R.drawable.ic_launcher_background).into(b.imgLogo)
            // Only grid cards get the options dialog; logo cards have no long press.
            holder.itemView.setOnLongClickListener { showOptions(it.context, ch); true }
        } else if (b is ItemChannelBinding) {
            Glide.with(b.imgLogo).load(ch.thumbnail).placeholder(R.drawable.ic_launcher_background).into(b.imgLogo)
        }
        // Recycled cards keep the border of their previous item, so it is set again from the
        // current focus.
        holder.border.visibility = if (holder.itemView.isFocused) View.VISIBLE else View.GONE
        // The click captures the channel bound here, not the position, so a later list change
        // cannot shift it onto another channel.
        holder.itemView.setOnClickListener { onClick(ch) }
    }

    // Set again on every attach: a CategoryAdapter row wraps the card's listener when the card is
    // attached and drops it when the card is detached.
    override fun onViewAttachedToWindow(holder: VH) {
        holder.itemView.onFocusChangeListener = holder.focusListener
    }

    override fun getItemCount() = items.size

    // Long press on a grid card: toggles the favourite, or in history removes the entry.
    private fun showOptions(context: Context, ch: Channel) {
        val binding = DialogChannelOptionsBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context).apply {
            setContentView(binding.root)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        binding.txtDialogTitle.text = ch.name
        // Favourite state is read once when the dialog opens; both the button label and the action
        // use that value.
        val isFav = FavoriteManager.isFavorite(context, ch.streamUrl)
        binding.btnFavorite.text = when {
            isHistory -> "Hapus dari Riwayat"
            isFav -> "Hapus dari Favorit"
            else -> "Tambah ke Favorit"
        }
        binding.btnFavorite.setOnClickListener {
            when {
                isHistory -> {
                    PlaylistRepository.removeFromHistory(context, ch.streamUrl)
                    // Found by URL, because a view count update may have replaced the instance.
                    val pos = items.indexOfFirst { it.streamUrl == ch.streamUrl }
                    if (pos != -1) {
                        // A new list replaces items rather than editing it, since items may be a
                        // list also held by the caller.
                        items = items.toMutableList().apply { removeAt(pos) }
                        notifyItemRemoved(pos)
                    }
                    Toast.makeText(context, "Dihapus dari Riwayat", Toast.LENGTH_SHORT).show()
                }
                isFav -> {
                    FavoriteManager.removeFavorite(context, ch.streamUrl)
                    Toast.makeText(context, "Dihapus dari Favorit", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    FavoriteManager.addFavorite(context, ch.streamUrl)
                    Toast.makeText(context, "★ Ditambahkan ke Favorit", Toast.LENGTH_SHORT).show()
                }
            }
            dialog.dismiss()
        }
        binding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // The main button gets focus first, so a D-pad centre press right away triggers the
        // labelled action.
        binding.btnFavorite.requestFocus()
    }
}
