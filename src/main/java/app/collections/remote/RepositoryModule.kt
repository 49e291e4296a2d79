/*
 * Supplies the DAO factories and binds the Parse-backed data source and the Realm-backed
 * repository to their interfaces, returning the given instances unchanged.
 */
package app.collections.remote

import app.collection.CollectionInfoDaoFactory
import collection.CollectionInfoDaoFactoryImpl
import app.collection.CollectionItemDaoFactory
import collection.CollectionItemDaoFactoryImpl
import app.collection.ContentItemDaoFactory
import collection.ContentItemDaoFactoryImpl
import app.collection.ContentRepository
import remote.ContentDataSource
import app.links.MediaCollection
import vn.dalrarix.VOALearningEnglish.data.models.CollectionItem

object RepositoryModule {

    /**
     * The info and item DAO factories are built over the model classes they store; the content
     * factory takes no arguments.
     */
    fun provideCollectionInfoDao(): CollectionInfoDaoFactory = CollectionInfoDaoFactoryImpl(
        MediaCollection::class.java
    )

    fun provideCollectionItemDao(): CollectionItemDaoFactory = CollectionItemDaoFactoryImpl(
        CollectionItem::class.java
    )

    fun provideContentItemDao(): ContentItemDaoFactory = ContentItemDaoFactoryImpl(
    )

    /**
     * Returns the passed ParseCollectionRepository, so callers asking for a ContentDataSource
     * receive that same object.
     */
    fun provideContentDataSource(
        dataSource: ParseCollectionRepository
    ): ContentDataSource {
        return dataSource
    }

    fun provideContentRepository(
        repository: ParseRealmContentRepository
    ): ContentRepository {
        return repository
    }
}
