package vn.dalrarix.VOALearningEnglish.ui.viewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.collection.CollectionService
import app.di.AppConfig
import app.di.AppGlobal
import app.di.AppSettings
import app.images.WebResourceController
import app.links.MediaCollection
import vn.dalrarix.VOALearningEnglish.data.models.Article

/** Makes the ArticleViewModel of one article, opened at a position of a collection (or -1). */
class ArticleViewModelFactory(private val make: () -> ArticleViewModel) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = make() as T

    /** The graph's provider of factories: the screen knows the article only at runtime. */
    class ViewModelFactoryProvider(
        private val appConfig: AppConfig,
        private val appGlobal: AppGlobal,
        private val collectionService: CollectionService,
        private val webResourceController: WebResourceController,
        private val appSettings: AppSettings
    ) {
        fun create(article: Article, collection: MediaCollection?, index: Int) = ArticleViewModelFactory {
            ArticleViewModel(article, collection, index, appConfig, appGlobal, collectionService, webResourceController, appSettings)
        }
    }
}
