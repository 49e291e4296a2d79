package app.playlists

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.dalrarix.VOALearningEnglish.R

class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)!!

    val title: TextView = itemView.findViewById(R.id.title)!!

    val subtitle: TextView = itemView.findViewById(R.id.subtitle)!!

    /**
     * Only the rows of AddToPlaylistFragment have a checkbox; it is null in the others.
     */
    val checkbox = itemView.findViewById<CheckBox>(R.id.checkbox)
}
