package viewmodel

import kotlin.reflect.KClass

public object ViewModelKeys {
    /**
     * The key a class's default instance is stored under; it is the key androidx's
     * ViewModelProvider uses, so both find the same instance in one store.
     */
    public fun defaultKey(modelClass: KClass<*>): String {
        val name = requireNotNull(modelClass.java.canonicalName) {
            "Local and anonymous classes can not be ViewModels"
        }
        return "androidx.lifecycle.ViewModelProvider.DefaultKey:$name"
    }
}
