/*
 * Groups channels under one display title, keeping the order of the list it was given.
 */
package com.eldebex.player.model

data class Category(
    val title: String,
    val channels: List<Channel>
)
