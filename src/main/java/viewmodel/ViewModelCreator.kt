/*
 * Creates a ViewModel by reflection through its declared no-argument constructor, wrapping a
 * missing constructor, a non-public one, or a failed instantiation or access in a RuntimeException
 * naming the class.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier

public object ViewModelCreator {
    public fun <T : ViewModel> createViewModel(modelClass: Class<T>): T {
        // Get constructor
        val declaredConstructor = try {
            modelClass.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }

        // Check if it's public
        if (!Modifier.isPublic(declaredConstructor.modifiers)) {
            throw RuntimeException("Cannot create an instance of $modelClass")
        }

        // Instantiate object
        return try {
            declaredConstructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
