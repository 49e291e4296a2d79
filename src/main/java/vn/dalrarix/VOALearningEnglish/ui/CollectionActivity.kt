package vn.dalrarix.VOALearningEnglish.ui

import android.os.Build
import android.os.Bundle
import app.collection2.PlaylistFragment
import app.di.AppGlobal
import app.di.AppNavigator
import app.links.MediaCollection
import b.r_2
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import vn.dalrarix.VOALearningEnglish.R

@AndroidEntryPoint
class CollectionActivity : Hilt_CollectionActivity() {
    private val disposables = d7.a_2()
    private lateinit var collectionInfo: MediaCollection

    @Inject lateinit var appGlobal: AppGlobal
    @Inject lateinit var appNavigator: AppNavigator

    private fun updateCollection(info: MediaCollection) {
        // Ignored only when neither the user id nor the collection id matches
        if (info.userId != collectionInfo.userId && info.collectionId != collectionInfo.collectionId) {
            return
        }
        // The held collectionInfo is changed in place rather than replaced, and only name and
        // itemCount are taken from the update.
        collectionInfo.name = info.name
        collectionInfo.itemCount = info.itemCount
        updateActionBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        r_2.b(this, null, null, 3, null)
        super.onCreate(savedInstanceState)
        // API 33+ uses the typed overload; older versions use the untyped call plus a safe cast.
        // Either way, `!!` throws if the "collectionInfo" extra is missing or not a
        // MediaCollection, so callers must always supply it.
        collectionInfo = (if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra("collectionInfo", MediaCollection::class.java) else intent.getSerializableExtra("collectionInfo") as? MediaCollection)!!
        updateActionBar()
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it from saved state.
        if (savedInstanceState == null) {
            val playlistFragment = PlaylistFragment.newInstance(collectionInfo)
            supportFragmentManager.p().r(R.id.fragment_container, playlistFragment).i()
            val updates = appGlobal.collectionUpdates.g(c7.a_2.c())
            disposables.b(updates.j({
                info -> updateCollection(info)
            }, {
                // errors are ignored
            }))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.a()
    }

    private fun updateActionBar() {
        supportActionBar?.v(collectionInfo.name)
        // Programs never get a subtitle set here.
        if (!collectionInfo.isProgram) {
            supportActionBar?.u(collectionInfo.subtitle)
        }
    }
}
