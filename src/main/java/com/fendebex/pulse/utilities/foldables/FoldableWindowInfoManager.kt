/*
 * Singleton that listens for window layout changes on registered activities. It republishes each
 * change as LiveData: the whole layout and its first folding feature. Values arrive only after
 * start registers an activity, and stop unregisters it. classifyPosture uses the same order as the
 * helper, and shouldUseSw720 is true only for BOOK or FLAT_WITH_FOLD.
 */
package com.fendebex.pulse.utilities.foldables

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo

object FoldableWindowInfoManager {

    enum class Posture { NONE, FLAT_WITH_FOLD, TABLETOP, BOOK }

    /**
     * Built once, from the tracker of the first activity passed to start, and reused for every
     * later activity.
     */
    private var adapter: WindowInfoTrackerCallbackAdapter? = null

    /**
     * Keyed by activity so that stop can remove the exact consumer instance that start registered.
     */
    private val consumers = HashMap<Activity, Consumer<WindowLayoutInfo>>()

    private val _windowLayoutInfo = MutableLiveData<WindowLayoutInfo>()
    val windowLayoutInfo: LiveData<WindowLayoutInfo> = _windowLayoutInfo

    private val _foldingFeature = MutableLiveData<FoldingFeature?>()
    val foldingFeature: LiveData<FoldingFeature?> = _foldingFeature

    private val listener: (WindowLayoutInfo) -> Unit = { info ->
        _windowLayoutInfo.postValue(info)
        val ff = info.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()
        _foldingFeature.postValue(ff)
    }

    /**
     * Reads the last value already applied on the main thread. It is null before the first layout
     * and may lag behind a value still being posted.
     */
    val currentFoldingFeature: FoldingFeature?
        get() = _foldingFeature.value

    fun classifyPosture(foldingFeature: FoldingFeature?): Posture = when {
        foldingFeature == null -> Posture.NONE
        foldingFeature.state == FoldingFeature.State.HALF_OPENED &&
                foldingFeature.orientation == FoldingFeature.Orientation.HORIZONTAL -> Posture.TABLETOP
        foldingFeature.state == FoldingFeature.State.HALF_OPENED &&
                foldingFeature.orientation == FoldingFeature.Orientation.VERTICAL -> Posture.BOOK
        foldingFeature.state == FoldingFeature.State.FLAT -> Posture.FLAT_WITH_FOLD
        else -> Posture.NONE
    }

    fun shouldUseSw720(foldingFeature: FoldingFeature?): Boolean {
        val p = classifyPosture(foldingFeature)
        return p == Posture.BOOK || p == Posture.FLAT_WITH_FOLD
    }

    @Synchronized
    fun start(activity: Activity) {
        val tracker = WindowInfoTracker.getOrCreate(activity)
        if (adapter == null) {
            adapter = WindowInfoTrackerCallbackAdapter(tracker)
        }
        val executor = ContextCompat.getMainExecutor(activity)
        // getOrPut reuses the existing consumer when start is called twice for one activity, so
        // the same object is passed again.
        val consumer = consumers.getOrPut(activity) { Consumer(listener) }
        adapter?.addWindowLayoutInfoListener(activity, executor, consumer)
    }

    @Synchronized
    fun stop(activity: Activity) {
        // A stop before any start, or for an activity that was never started, does nothing.
        val a = adapter ?: return
        consumers.remove(activity)?.let { a.removeWindowLayoutInfoListener(it) }
    }
}
