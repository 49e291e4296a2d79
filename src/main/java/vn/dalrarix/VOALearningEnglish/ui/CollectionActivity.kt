/*
 * Shows one media collection. It reads a MediaCollection from the "collectionInfo" intent extra,
 * sets the action bar from it and, on a fresh start, places a PlaylistFragment for it. It also
 * listens on appGlobal.collectionUpdates on the main thread. When an update matches this
 * collection, it writes the new name and count into the same object and redraws the action bar.
 */
package vn.dalrarix.VOALearningEnglish.ui

import android.os.Build
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import app.collection2.PlaylistFragment
import app.di.AppGlobal
import app.di.AppNavigator
import app.links.MediaCollection
import app.media.CollectionInfo
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import javax.inject.Inject
import vn.dalrarix.VOALearningEnglish.R

@AndroidEntryPoint
class CollectionActivity : Hilt_CollectionActivity() {
    private val disposables = CompositeDisposable()
    /**
     * Set once in onCreate and then changed in place by updateCollection.
     */
    private lateinit var collectionInfo: MediaCollection

    @Inject lateinit var appGlobal: AppGlobal
    @Inject lateinit var appNavigator: AppNavigator

    private fun updateCollection(info: CollectionInfo) {
        // Ignored unless both the user id and the collection id match
        if (info.userId != collectionInfo.userId || info.collectionId != collectionInfo.collectionId) {
            return
        }
        // Only the name and item count are taken from the update; the other fields keep their
        // intent values.
        collectionInfo.name = info.name
        collectionInfo.itemCount = info.itemCount
        updateActionBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed lookup, and older versions use a cast. The !! throws if
        // the extra is missing or not a MediaCollection, so every caller must supply it.
        collectionInfo = (if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra("collectionInfo", MediaCollection::class.java) else intent.getSerializableExtra("collectionInfo") as? MediaCollection)!!
        updateActionBar()
        // On recreation the fragment manager restores the fragment, and replacing it again would
        // drop that fragment's state.
        if (savedInstanceState == null) {
            val playlistFragment = PlaylistFragment.newInstance(collectionInfo)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, playlistFragment).commit()
        }
        // Each created instance subscribes, a recreated one too, and onDestroy disposes it.
        val updates = appGlobal.collectionUpdates.observeOn(AndroidSchedulers.mainThread())
        disposables.add(updates.subscribe({
            info -> updateCollection(info)
        }, {
            // errors are ignored
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // A disposed CompositeDisposable also disposes anything added to it later.
        disposables.dispose()
    }

    private fun updateActionBar() {
        supportActionBar?.setTitle(collectionInfo.name)
        // Program collections never get a subtitle here, so the bar keeps whatever it showed
        // before.
        if (!collectionInfo.isProgram) {
            supportActionBar?.setSubtitle(collectionInfo.subtitle)
        }
    }
}
