package vn.dalrarix.sdk.ui.recycler

import com.airbnb.epoxy.EpoxyController

/**
 * An EpoxyController whose models are built from a list of items; setting the items rebuilds them.
 */
abstract class INNLRecyclerController : EpoxyController() {
    @JvmField
    protected var items: List<*> = emptyList<Any>()

    fun setItems(items: List<*>?) {
        this.items = items ?: emptyList<Any>()
        requestModelBuild()
    }
}
