/*
 * The sheet's state travels in its arguments Bundle: create writes it and onCreateView reads it
 * back, so it survives a re-creation. Only the listener lives in a plain field. The view is built
 * in code, with a title from the collection's name above a single-choice list of item titles and
 * the given index checked. A click looks up the picked item in the same argument list, so the
 * position and the item always match.
 */
package queue

import adapters.ItemClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.links.MediaCollection
import app.media.ContentItem
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The player bar's playlist button: a sheet listing the items of the current collection with the
 * current one checked. Picking one tells the listener (or the host activity, after a re-creation)
 * and closes the sheet.
 */
class PlaylistPickerSheet : BottomSheetDialogFragment() {
    /**
     * This field is not saved with the fragment. After a re-creation it stays null until set
     * again, and clicks fall back to the host activity if that implements ItemClickListener.
     */
    private var listener: ItemClickListener? = null

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    /**
     * Read again from the arguments on each access, so the adapter and the click handler see the
     * same list.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private val items: List<ContentItem>
        get() = requireArguments().getSerializable("items") as List<ContentItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        val collection = requireArguments().getSerializable("collection") as MediaCollection
        val title = TextView(inflater.context).apply {
            text = collection.name
            textSize = 18f
            setPadding(48, 32, 48, 16)
        }
        val list = ListView(inflater.context)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // An item with a null title shows as an empty row rather than being dropped, so row
        // positions stay equal to indexes in items.
        list.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_single_choice,
            items.map { it.title.orEmpty() })
        // The checked row is the item's index in items, which is also its row position.
        list.setItemChecked(requireArguments().getInt("index"), true)
        list.setOnItemClickListener { _, view, position, _ ->
            (listener ?: activity as? ItemClickListener)?.onItemClick(view, position, items[position])
            dismiss()
        }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(list)
        }
    }

    companion object {
        /**
         * Use this instead of the constructor, so the arguments onCreateView needs are always
         * present.
         */
        fun create(collection: MediaCollection, index: Int, items: List<ContentItem>) =
            PlaylistPickerSheet().apply {
                arguments = Bundle().apply {
                    putSerializable("collection", collection)
                    putInt("index", index)
                    // Copied into an ArrayList, which is Serializable, so any List implementation
                    // can be passed in.
                    putSerializable("items", ArrayList(items))
                }
            }
    }
}
