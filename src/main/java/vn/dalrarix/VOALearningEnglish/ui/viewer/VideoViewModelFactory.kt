package vn.dalrarix.VOALearningEnglish.ui.viewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.collection.CollectionService
import app.di.AppConfig
import app.di.AppSettings
import app.images.WebResourceController
import app.links.MediaCollection
import vn.dalrarix.VOALearningEnglish.data.models.Video

/** Makes the VideoViewerViewModel of one video, opened at a position of a collection (or -1). */
class VideoViewModelFactory(private val make: () -> VideoViewerViewModel) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = make() as T

    /** The graph's provider of factories: the screen knows the video only at runtime. */
    class Provider(
        private val appConfig: AppConfig,
        private val collectionService: CollectionService,
        private val webResourceController: WebResourceController,
        private val appSettings: AppSettings
    ) {
        fun create(video: Video, collection: MediaCollection?, index: Int) = VideoViewModelFactory {
            VideoViewerViewModel(video, collection, index, appConfig, collectionService, webResourceController, appSettings)
        }
    }
}
