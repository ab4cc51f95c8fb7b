/*
 * Loads the learn screen's favorites, authors, categories and the current user's video progress as
 * four separate requests, and publishes each result through its own LiveData. fetchData sets the
 * status to LOADING and starts all four requests. Each request clears its completion flag when it
 * starts and sets it in its callback. A shared check moves the status to SUCCESS only when all
 * four flags are set and no request has failed. Any failure sets ERROR, which stays until the next
 * fetchData call.
 */
package com.fendebex.pulse.ui.learn.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.data.model.parseobjects.learn.ContentCategory
import com.fendebex.pulse.data.model.parseobjects.learn.ContentFavorite
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItemUserViewProgressVideo
import com.fendebex.pulse.utilities.datastore.ParseUtilities

class LearnViewModel : ViewModel() {

    enum class Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    // CALLBACK
    var contentCategories = MutableLiveData<List<ContentCategory>>()

    var itemUserViewProgress =
            MutableLiveData<ArrayList<ContentItemUserViewProgressVideo>>()

    var contentFavorite = MutableLiveData<List<ContentFavorite>>()

    var contentAuthors = MutableLiveData<List<ContentAuthor>>()

    var status: MutableLiveData<Status> = MutableLiveData()

    /**
     * There is one flag per request, and each callback sets its flag whether the request succeeded
     * or failed.
     */
    private var fetchFeaturedDataCompleted: Boolean = false
    private var fetchAuthorCompleted: Boolean = false
    private var fetchCategoryCompleted: Boolean = false
    private var fetchVideoProgressCompleted: Boolean = false

    // UI STATE VALUES
    var selectedContentRowItem: ContentRowItem? = null
    /**
     * The selection fields are kept here for the UI to share, and nothing in this class reads or
     * writes them.
     */
    var selectedContentViewProgressVideos = arrayListOf<ContentItemUserViewProgressVideo>()
    var selectedAuthor: ContentAuthor? = null
    var selectedCategoryRowItem: CategoryRowItem? = null

    fun fetchData() {
        // Setting LOADING first also replaces an ERROR left from an earlier run, so a retry can
        // still reach SUCCESS.
        changeStatus(Status.LOADING)
        getDataFeatured()
        fetchContentAuthor()
        fetchContentCategory()
        fetchViewProgress()
    }

    private fun changeStatus(status: Status) {
        // Assigning an equal value would notify observers again, so an unchanged status is
        // skipped.
        if (this.status.value != status) {
            this.status.value = status
        }
    }

    private fun getDataFeatured() {
        fetchFeaturedDataCompleted = false
        ContentFavorite.fetchContentFavorite { contentFavorites, e ->
            fetchFeaturedDataCompleted = true
            if (e != null) {
                handleError()
                return@fetchContentFavorite
            }
            contentFavorite.value = contentFavorites
            handleFetchDataSuccess()
        }
    }

    private fun fetchContentAuthor() {
        fetchAuthorCompleted = false
        ContentAuthor.fetchContentAuthor { contentAuthor, e ->
            fetchAuthorCompleted = true
            if (e != null) {
                handleError()
            } else {
                contentAuthors.value = contentAuthor!!
                handleFetchDataSuccess()
            }
        }
    }

    private fun fetchContentCategory() {
        fetchCategoryCompleted = false
        ContentCategory.fetchContentCategory { contentCategory, e ->
            fetchCategoryCompleted = true
            if (e != null) {
                handleError()
                return@fetchContentCategory
            }

            // sortedByDescending is stable, so shuffling first only randomizes the order among
            // equal priorities: priorities 3, 1, 3 give the two 3s first in either order, then the
            // 1.
            contentCategories.value =
                    contentCategory
                            ?.shuffled()
                            ?.sortedByDescending { it.priority }

            handleFetchDataSuccess()
        }
    }

    private fun fetchViewProgress() {
        fetchVideoProgressCompleted = false
        // Requires a current user: App logs an anonymous one in on a new install.
        ContentItemUserViewProgressVideo.fetchContentProgressVideo(ParseUtilities.getCurrentUser()!!) { contentProgressVideo, e ->
            fetchVideoProgressCompleted = true
            if (e != null) {
                handleError()
            } else {
                // A null result is published as an empty list, so after a successful fetch
                // observers always get a list rather than null.
                val progressList = arrayListOf<ContentItemUserViewProgressVideo>()
                contentProgressVideo?.let {
                    progressList.addAll(it)
                }
                itemUserViewProgress.value = progressList

                handleFetchDataSuccess()
            }
        }
    }

    private fun handleFetchDataSuccess() {
        if (status.value != Status.ERROR &&
                fetchFeaturedDataCompleted &&
                fetchAuthorCompleted &&
                fetchCategoryCompleted &&
                fetchVideoProgressCompleted
        ) {
            changeStatus(Status.SUCCESS)
        }
    }

    private fun handleError() {
        changeStatus(Status.ERROR)
    }
}
