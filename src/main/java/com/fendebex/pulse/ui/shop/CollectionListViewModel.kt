/*
 * Loads the collection list once at construction and exposes it through three LiveData values: the
 * list, a loading flag and the last error. loadCollections starts the fetchCollectionList use case
 * from BaseApplication and keeps the returned handle so onCleared can cancel it. A successful
 * response removes one collection by title, orders the rest by the fixed id list in the companion
 * object, then keeps only entries with a description or a listed id. Every path out of a load
 * clears the loading flag: success, callback error and thrown exception.
 */
package com.fendebex.pulse.ui.shop

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.shopify.sample.BaseApplication
import com.shopify.sample.core.UseCase
import com.shopify.sample.domain.model.CollectionListItem

class CollectionListViewModel(application: Application) : AndroidViewModel(application) {

    private val _collections = MutableLiveData<List<CollectionListItem>>(emptyList())
    val collections: LiveData<List<CollectionListItem>> = _collections

    /**
     * Starts true because init begins a load straight away.
     */
    private val _loading = MutableLiveData(true)
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<Throwable?>(null)
    val error: LiveData<Throwable?> = _error

    /**
     * Replaced on each call to loadCollections, so onCleared cancels only the most recent request.
     */
    private var cancelable: UseCase.Cancelable? = null

    init {
        loadCollections()
    }

    override fun onCleared() {
        cancelable?.cancel()
        super.onCleared()
    }

    fun loadCollections() {
        val app = getApplication<Application>()
        // Without BaseApplication there is no way to reach the use cases, so the load ends at once
        // with an error instead of a request.
        if (app !is BaseApplication) {
            _loading.value = false
            _error.value = IllegalStateException("Application is not BaseApplication")
            return
        }
        _loading.value = true
        // Clears any earlier error so a retry does not keep showing the old failure while it
        // loads.
        _error.value = null
        try {
            cancelable = app.useCases().fetchCollectionList().execute(
                app,
                object : UseCase.Callback1<List<CollectionListItem>> {
                    override fun onResponse(list: List<CollectionListItem>) {
                        // Sorting runs before the description filter, and filtering only removes
                        // entries, so the final list keeps the fixed order.
                        val filtered = list
                            .filter { it.title != "The Metronome app shop" }
                            .let(::sortCollections)
                            .filter { collection ->
                                // Keep collections that have a description or a known collection id.
                                !collection.description.isNullOrBlank() ||
                                    IOS_COLLECTION_ORDER.contains(collection.id)
                            }
                        _collections.value = filtered
                        _loading.value = false
                    }

                    override fun onError(throwable: Throwable) {
                        _error.value = throwable
                        _loading.value = false
                    }
                },
            )
        } catch (throwable: Throwable) {
            _error.value = throwable
            _loading.value = false
        }
    }

    private fun sortCollections(collections: List<CollectionListItem>): List<CollectionListItem> {
        // Maps each listed id to its position, for example COLLECTION_ID_PULSE to 2.
        val orderIndex = IOS_COLLECTION_ORDER.withIndex().associate { (index, id) -> id to index }
        // Listed ids sort by that index. Any other id gets Int.MAX_VALUE, so unlisted collections
        // come after all listed ones and are ordered among themselves by title.
        return collections.sortedWith(
            compareBy<CollectionListItem> { collection ->
                orderIndex[collection.id] ?: Int.MAX_VALUE
            }.thenBy { it.title },
        )
    }

    companion object {
        const val COLLECTION_ID_WAVE = "gid://shopify/Collection/442358825211"
        const val COLLECTION_ID_WAVE_PRO = "gid://shopify/Collection/448291733755"
        const val COLLECTION_ID_PULSE = "gid://shopify/Collection/442358857979"
        const val COLLECTION_ID_CORE2 = "gid://shopify/Collection/442358923515"
        const val COLLECTION_ID_SPARK = "gid://shopify/Collection/442358989051"
        const val COLLECTION_ID_MINUENDO = "gid://shopify/Collection/442359087355"
        const val COLLECTION_ID_MUSIC_TECH = "gid://shopify/Collection/442359120123"
        const val COLLECTION_ID_PLAYTRONICA = "gid://shopify/Collection/442359185659"
        const val COLLECTION_ID_MERCH = "gid://shopify/Collection/442359218427"

        /**
         * Sets the display order and also the set of ids that are kept even when a collection's
         * description is blank.
         */
        private val IOS_COLLECTION_ORDER = listOf(
            COLLECTION_ID_WAVE,
            COLLECTION_ID_WAVE_PRO,
            COLLECTION_ID_PULSE,
            COLLECTION_ID_CORE2,
            COLLECTION_ID_SPARK,
            COLLECTION_ID_MINUENDO,
            COLLECTION_ID_MUSIC_TECH,
            COLLECTION_ID_PLAYTRONICA,
            COLLECTION_ID_MERCH,
        )
    }
}
