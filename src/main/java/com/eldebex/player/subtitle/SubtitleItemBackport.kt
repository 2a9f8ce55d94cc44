/*
 * Declares an empty class with no members or behaviour.
 */
package com.eldebex.player.subtitle

class SubtitleItemBackport
