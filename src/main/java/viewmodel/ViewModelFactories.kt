/*
 * Creates a view model through a Factory, trying the KClass-with-extras overload first and falling
 * back to older create overloads.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

public object ViewModelFactories {
    public fun <VM : ViewModel> createViewModelCompat(
        factory: Factory,
        modelClass: KClass<VM>,
        extras: CreationExtras
    ): VM {
        // AbstractMethodError means the factory lacks that overload; the last fallback drops the
        // extras entirely.
        return try {
            factory.create(modelClass, extras)
        } catch (_: AbstractMethodError) {
            @Suppress("DEPRECATION")
            try {
                factory.create(modelClass.java, extras)
            } catch (_: AbstractMethodError) {
                factory.create(modelClass.java)
            }
        }
    }
}
