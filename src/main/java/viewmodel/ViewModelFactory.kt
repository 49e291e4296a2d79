package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory

/**
 * `Factory` that uses reflection to create [ViewModel]s.
 */
public object ViewModelFactory : Factory {
    /**
     * The model class needs a public no-argument constructor, or this throws RuntimeException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ViewModelCreator.createViewModel(modelClass)
    }
}
