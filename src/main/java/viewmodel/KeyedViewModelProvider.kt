package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Companion.VIEW_MODEL_KEY
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelProvider.OnRequeryFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.KClass

/**
 * This class allows you to instantiate view models and retain them in a [ViewModelStore].
 */
public class KeyedViewModelProvider(
    private val store: ViewModelStore,
    private val factory: Factory,
    private val defaultExtras: CreationExtras
) {
    /**
     * One lock per provider, so a look-up and a create for the same key cannot interleave and
     * store two instances.
     */
    private val lock = Any()

    /**
     * Returns an existing [ViewModel] from the [ViewModelStore] or creates a new one and puts it there.
     *
     * When defining [ViewModel], use [VM] to specify the expected type.
     *
     * @param modelClass VM class that will be instantiated.
     *
     * @param key The key to use to identify the [ViewModel].
     */
    public fun <VM : ViewModel> getViewModel(modelClass: KClass<VM>, key: String = ViewModelKeys.defaultKey(modelClass)): VM {
        synchronized(lock) {
            val viewModel = store[key]

            // isInstance(null) is false. A missing entry, or one of another class, falls through
            // to creating a new instance.
            if (modelClass.isInstance(viewModel)) {
                if (factory is OnRequeryFactory) {
                    // Non-null here, because isInstance has just returned true.
                    factory.onRequery(viewModel!!)
                }
                @Suppress("UNCHECKED_CAST")
                return viewModel as VM
            }

            val extras = MutableCreationExtras(defaultExtras)
            // The factory receives, through VIEW_MODEL_KEY, the key the new view model is stored
            // under. Other extras come from defaultExtras.
            extras[VIEW_MODEL_KEY] = key

            // The new instance replaces any entry of another class under the same key.
            return ViewModelFactories.createViewModelCompat(factory, modelClass, extras)
                .also { store.put(key, it) }
        }
    }
}
