package app.core

import app.collection.CollectionService

/** Home's injected service is the collection service the graph provides. */
typealias InjectedService = CollectionService
