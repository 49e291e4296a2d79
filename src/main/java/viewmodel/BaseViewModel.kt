package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bolts.Task

/**
 * A paged list's view model: the displayed items (content and ads) and the paging state.
 */
abstract class BaseViewModel : ViewModel() {
    enum class PagingState { EMPTY, CONTENT, EMPTY_LOADING, CONTENT_LOADING }

    private val listItems = MutableLiveData<List<Any>>()

    fun getListItems(): MutableLiveData<List<Any>> = listItems

    abstract fun canPaginate(): Boolean

    abstract fun getState(): MutableLiveData<PagingState>

    /** Loads the items from [page], the offset of the first item to load. */
    abstract fun loadPage(page: Int): Task<*>
}
