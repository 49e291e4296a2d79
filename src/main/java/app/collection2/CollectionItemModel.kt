/*
 * Holds one content row's display values, binds them into the row's views and lets Epoxy compare
 * rows by value. Each setter calls onMutation before it assigns, so Epoxy can reject a change to a
 * model already added; the setter then returns the model so calls can be chained. bind writes the
 * fields into views found by id. Epoxy then calls handlePostBind, which runs the optional binder
 * with the row's position.
 */
package app.collection2

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.ui.base.BaseContentModel

/**
 * The content row model, written by hand where Epoxy's processor would generate it: the setters
 * BaseContentModel.createModel calls, the row's binding (layout/epoxy_content_item) and the
 * binder that runs after each bind.
 */
internal class CollectionItemModel : BaseContentModel(), GeneratedModel<View> {
    /**
     * Stays null unless setBinder is called; once set, it runs after every bind with the model,
     * its view and the position.
     */
    private var binder: ((CollectionItemModel, View, Int) -> Unit)? = null

    fun title(title: String) = apply { onMutation(); this.title = title }
    fun imageUrl(imageUrl: String?) = apply { onMutation(); this.imageUrl = imageUrl }
    fun setDuration(duration: String?) = apply { onMutation(); this.durationText = duration }
    fun publishedDate(publishedDate: String) = apply { onMutation(); this.publishedDate = publishedDate }
    fun viewCount(viewCount: String) = apply { onMutation(); this.viewCount = viewCount }
    fun likeCount(likeCount: String) = apply { onMutation(); this.likeCount = likeCount }
    fun likeColor(likeColor: Int) = apply { onMutation(); this.likeColor = likeColor }
    fun iconText(iconText: String) = apply { onMutation(); this.iconText = iconText }
    fun animationRes(animationRes: Int) = apply { onMutation(); this.animationRes = animationRes }
    fun expanded(expanded: Boolean) = apply { onMutation(); this.expanded = expanded }
    fun clickListener(clickListener: View.OnClickListener?) = apply { onMutation(); this.clickListener = clickListener }
    fun setBinder(binder: (CollectionItemModel, View, Int) -> Unit) = apply { onMutation(); this.binder = binder }

    override fun getDefaultLayout(): Int = R.layout.epoxy_content_item

    override fun bind(view: View) {
        // Safe calls skip any view the layout lacks instead of throwing.
        view.findViewById<TextView>(R.id.title_text)?.text = title
        view.findViewById<TextView>(R.id.duration_text)?.text = durationText
        view.findViewById<TextView>(R.id.date_text)?.text = publishedDate
        view.findViewById<TextView>(R.id.view_count_text)?.text = viewCount
        view.findViewById<TextView>(R.id.btn_toggle_like)?.apply {
            text = likeCount
            // likeColor must be a colour resource id, because it goes through
            // ContextCompat.getColor.
            setTextColor(ContextCompat.getColor(context, likeColor))
        }
        view.findViewById<TextView>(R.id.btn_toggle_play)?.text = iconText
        // The remove button shows only on an expanded row; GONE also frees the space it takes.
        view.findViewById<View>(R.id.btn_remove)?.visibility = if (expanded) View.VISIBLE else View.GONE
        // The row, like, play and remove views share one listener, which receives the view that
        // was tapped.
        for (id in intArrayOf(R.id.item_root, R.id.btn_toggle_like, R.id.btn_toggle_play, R.id.btn_remove)) {
            view.findViewById<View>(id)?.setOnClickListener(clickListener)
        }
    }

    /**
     * Nothing runs before bind.
     */
    override fun handlePreBind(holder: EpoxyViewHolder, objectToBind: View, position: Int) {
    }

    override fun handlePostBind(objectToBind: View, position: Int) {
        binder?.invoke(this, objectToBind, position)
    }

    // The click listener counts too, as Epoxy hashes every attribute: a rebuilt row rebinds the
    // listener of its current item, not one of the item a refresh replaced.
    private fun state() = listOf(title, imageUrl, durationText, publishedDate, viewCount, likeCount, likeColor,
        iconText, animationRes, expanded, clickListener)

    /**
     * super.equals compares Epoxy's own fields (id, view type and shown); state() adds the row's
     * values, so any changed value triggers a rebind.
     */
    override fun equals(other: Any?): Boolean =
        other is CollectionItemModel && super.equals(other) && state() == other.state()

    /**
     * Combines the same fields as equals, so equal models hash alike.
     */
    override fun hashCode(): Int = 31 * super.hashCode() + state().hashCode()
}
