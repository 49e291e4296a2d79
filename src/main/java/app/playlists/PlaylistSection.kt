/*
 * Turns one list of playlist entries into a header-and-rows section for a sectioned RecyclerView
 * adapter. The adapter gets holders from the two factory methods and fills them through the bind
 * methods. The header shows the title, plus a styled action button only when action text is given.
 * Each row shows a collection's text, icon and checked state, and may swap the icon for a cover
 * image found through the content service. Clicks pass through private handlers to the three
 * nullable callback fields, so callers set those after construction, and an unset field makes the
 * click do nothing.
 */
package app.playlists

import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.collection.CollectionService
import vn.dalrarix.VOALearningEnglish.R
import app.images.WebResourceController
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import app.links.MediaCollection
import app.collection2.ItemViewHolder

class PlaylistSection(
    private val title: String?,
    private val actionText: String?,
    private val playlists: List<Any?>,
    private val selectedIds: Set<Int>?,
    private val contentRepository: CollectionService,
    private val webResourceController: WebResourceController,
    sectionParameters: SectionParameters
) : Section(sectionParameters) {
    var headerClickListener: (() -> Unit)? = null
    var itemClickListener: ((MediaCollection) -> Unit)? = null
    var checkListener: ((MediaCollection, Boolean) -> Unit)? = null
    /**
     * Counts every entry, including null or non-MediaCollection ones; those still take a row, but
     * onBindItemViewHolder returns without setting anything on it.
     */
    override fun getContentItemsTotal() = playlists.size
    public override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    public override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return PlaylistViewHolder(view)
    }

    public override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder !is ItemViewHolder) return

        holder.titleView.text = title
        if (actionText != null) {
            holder.actionView.visibility = View.VISIBLE
            holder.actionView.text = actionText
            TextViewCompat.setTextAppearance(
                holder.actionView,
                R.style.TextAppearance_MaterialComponents_Button
            )
            holder.actionView.setTextColor(ContextCompat.getColor(holder.actionView.context, R.color.accent))
            holder.actionView.isAllCaps = false
            // Setting the listener on every bind replaces any listener left on a recycled header
            // holder.
            holder.actionView.setOnClickListener { onHeaderClicked() }
        } else {
            holder.actionView.visibility = View.GONE
        }
    }

    public override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlaylistViewHolder) {
            // Out-of-range positions and entries that are not a MediaCollection return here,
            // before any view is touched.
            val collection = playlists.getOrNull(position) as? MediaCollection ?: return
            val context = holder.itemView.context

            holder.title.text = collection.name
            holder.subtitle.text = collection.subtitle
            holder.thumbnail.setImageDrawable(collection.icon(context))
            // A null selection set means no row is checked; a row without a checkbox skips this
            // step.
            holder.checkbox?.isChecked = collection.collectionId in (selectedIds ?: emptySet())

            // The icon set above stays when the collection has no cover or no media info is found
            // for it.
            if (collection.hasCover()) {
                val mediaInfo = contentRepository.findMediaInfo(collection)
                if (mediaInfo != null) {
                    webResourceController.loadImage(
                        mediaInfo.cover,
                        mediaInfo.globalId(),
                        0,
                        holder.thumbnail
                    )
                }
            }

            holder.itemView.setOnClickListener { onItemClicked(collection) }
            holder.checkbox?.setOnClickListener { view -> onCheckChanged(collection, view) }
        }
    }

    private fun onHeaderClicked() {
        headerClickListener?.invoke()
    }

    private fun onItemClicked(collection: MediaCollection) {
        itemClickListener?.invoke(collection)
    }

    private fun onCheckChanged(collection: MediaCollection, view: View) {
        // CompoundButton toggles before its click listener runs, so this reads the new state; a
        // view that is not a CompoundButton reports false.
        checkListener?.invoke(collection, (view as? CompoundButton)?.isChecked ?: false)
    }
}
