/*
 * Tells DiffUtil how an old and a new channel list differ, so a RecyclerView adapter can apply
 * only the changes.
 */
package com.eldebex.player

import androidx.recyclerview.widget.DiffUtil
import com.eldebex.player.model.Channel

class PlayerActivityOverlayDiffCallback(private val oldItems: List<Channel>, private val newItems: List<Channel>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int { return oldItems.size }
    override fun getNewListSize(): Int { return newItems.size }
    /**
     * Identity is the stream URL, so two channels with the same URL count as the same item.
     */
    override fun areItemsTheSame(oldItemPos: Int, newItemPos: Int): Boolean { return oldItems[oldItemPos].streamUrl == newItems[newItemPos].streamUrl }
    /**
     * Relies on Channel equality to decide whether a matched item needs rebinding.
     */
    override fun areContentsTheSame(oldItemPos: Int, newItemPos: Int): Boolean { return oldItems[oldItemPos] == newItems[newItemPos] }
}
