/*
 * Holds the title and action views of one list row, looked up once when the holder is created.
 */
package app.collection2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.view.IconicsTextView
import vn.dalrarix.VOALearningEnglish.R

class ItemViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView
    val actionView: IconicsTextView

    init {
        titleView = itemView.findViewById(R.id.title_text)!!
        actionView = itemView.findViewById(R.id.action_text)!!
    }
}
