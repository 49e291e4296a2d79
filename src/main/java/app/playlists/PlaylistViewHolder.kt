package app.playlists

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)

    val title: TextView = itemView.findViewById(R.id.title)

    val subtitle: TextView = itemView.findViewById(R.id.subtitle)

    /**
     * This id comes from the com.google.android.play.core.hsdp R class, not the app's own, so the
     * row layout must use that id.
     */
    val checkbox = itemView.findViewById<CheckBox>(com.google.android.play.core.hsdp.R.id.checkbox)
}
