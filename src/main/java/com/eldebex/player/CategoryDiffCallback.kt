/*
 * Describes to DiffUtil how two ordered category-key lists differ, matching rows by key.
 */
package com.eldebex.player

import androidx.recyclerview.widget.DiffUtil

import com.eldebex.player.model.Channel

class CategoryDiffCallback(
    private val oldKeys: List<String>,
    private val newKeys: List<String>,
    private val oldData: Map<String, List<Channel>>,
    private val newData: Map<String, List<Channel>>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldKeys.size
    override fun getNewListSize() = newKeys.size

    override fun areItemsTheSame(old: Int, new: Int) = oldKeys[old] == newKeys[new]

    override fun areContentsTheSame(old: Int, new: Int): Boolean {
        val oldKey = oldKeys[old]
        val newKey = newKeys[new]
        // Contents match only when channel counts match, so same-sized lists with different
        // channels read as unchanged; a key absent from its map counts as zero.
        return oldKey == newKey && (oldData[oldKey]?.size ?: 0) == (newData[newKey]?.size ?: 0)
    }
}
