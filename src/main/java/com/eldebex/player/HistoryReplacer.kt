/*
 * Function object that hands a merged channel list to PlaylistRepository.replaceHistory along with
 * the stored activity.
 */
package com.eldebex.player

import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository

internal class HistoryReplacer(val activity: MainActivity) : (List<Channel>) -> Unit {
    override fun invoke(merged: List<Channel>) {
        PlaylistRepository.replaceHistory(activity, merged)
    }
}
