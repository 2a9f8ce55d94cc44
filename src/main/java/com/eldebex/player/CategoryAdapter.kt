package com.eldebex.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldebex.player.model.Category
import com.eldebex.player.model.Channel

class CategoryAdapter(
    private val categories: List<Category>,
    private val onChannelClick: (Channel) -> Unit,
    private val onChannelFocus: (Channel, Int) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.VH>() {

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.txtCategoryTitle)
        val recycler: RecyclerView = v.findViewById(R.id.recyclerInner)
    }

    // Card pool shared between the rows for fast recycling
    private val viewPool = RecyclerView.RecycledViewPool().apply {
        // View type 0 is assumed for the cards; at most 12 spare cards are kept across all rows.
        setMaxRecycledViews(0, 12)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_category_row, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val cat = categories[position]
        holder.title.text = cat.title

        // A recycled row keeps its adapter, layout manager and pool; only its data is swapped.
        if (holder.recycler.adapter is ChannelAdapter) {
            (holder.recycler.adapter as ChannelAdapter).updateData(cat.channels)
        } else {
            holder.recycler.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false).apply {
                    initialPrefetchItemCount = 2
                }
                adapter = ChannelAdapter(cat.channels, onChannelClick, onChannelFocus)
                setRecycledViewPool(viewPool)
                setItemViewCacheSize(6)
                itemAnimator = null
            }
        }

        // The row starts dimmed until one of its cards gets focus
        holder.recycler.alpha = 0.5f
        holder.title.alpha = 0.5f

        // The RecyclerView itself takes no focus; focus goes to the cards
        holder.recycler.isFocusable = false
        holder.recycler.isFocusableInTouchMode = false
        holder.recycler.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        // Safer listener: attached again every time so a recycled view is never left without one
        holder.recycler.clearOnChildAttachStateChangeListeners()
        // The listener sees only views attached after this point, so cards already on screen keep
        // the focus listener set by an earlier bind.
        holder.recycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // The card's own listener (border, onFocus) keeps running under the row fade.
                val cardFocus = view.onFocusChangeListener
                view.setOnFocusChangeListener { v, hasFocus ->
                    cardFocus?.onFocusChange(v, hasFocus)
                    val hasChildFocused = (0 until holder.recycler.childCount).any {
                        holder.recycler.getChildAt(it)?.hasFocus() == true
                    }

                    // A running fade is cancelled first so quick focus moves cannot leave an older
                    // animation to finish on the wrong alpha.
                    holder.recycler.animate().cancel()
                    holder.title.animate().cancel()

                    // Highlights the whole row while one of its cards has focus
                    val finalAlpha = if (hasChildFocused) 1.0f else 0.5f
                    holder.recycler.animate().alpha(finalAlpha).setDuration(120).start()
                    holder.title.animate().alpha(finalAlpha).setDuration(120).start()
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // Detached cards may be reused in another row through the shared pool, so the
                // listener tied to this holder is dropped.
                view.onFocusChangeListener = null
            }
        })
    }

    override fun getItemCount(): Int = categories.size
}
