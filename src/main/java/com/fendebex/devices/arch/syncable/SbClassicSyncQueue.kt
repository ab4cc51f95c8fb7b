package com.fendebex.devices.arch.syncable

import com.fendebex.commons.util.SbLog
import com.fendebex.devices.arch.syncable.SyncConstants.DELTA_SKEW_DIVISOR
import com.fendebex.devices.arch.syncable.SyncConstants.SB_SYNC_SKEW_CONVERGENCE_THRESHOLD
import com.fendebex.devices.arch.syncable.SyncConstants.SKEW_POLARITY_SCALAR_STEP_SIZE
import com.fendebex.devices.arch.syncable.SyncConstants.SKEW_QUEUE_SIZE
import com.fendebex.devices.utilities.UpdateStableSyncStateListener
import kotlin.math.abs

/**
 * Newest skew sits at index 0. clear() resets the samples but keeps the learned scalar, its
 * derivative and the throttle.
 */
class SbClassicSyncQueue {

    val queue = FloatArray(SKEW_QUEUE_SIZE)
    var skewCounter = 0
    var deltaSkew = 0f
    var skewPolarity = false
    var isStable = false
    var skewPolarityScalar = 12.5f
    var syncScalarDerivative = 0f
    /**
     * Starts at 0, so the first convergence pass never moves the scalar; that zero step then sets
     * it to 1.
     */
    var syncScalarStepThrottle = 0f

    fun clear() {
        // Only the first skewCounter slots are read anywhere, so later slots need no zeroing.
        for (i in 0 until skewCounter) {
            queue[i] = 0f
        }
        deltaSkew = 0f
        skewCounter = 0
        isStable = false
    }

    fun processQueueCustomFilter(
            listener: UpdateStableSyncStateListener?,
            macAddress: String
    ): Float {

        var skewSum = 0f
        var skewSumAbsolute = 0f
        skewPolarity = queue[0] >= 0

        for (i in 0 until skewCounter) {
            skewSum += queue[i]
            skewSumAbsolute += abs(queue[i])
        }
        // skewAvg is skewSum divided by sampleSize
        val skewAvg = skewSum / skewCounter
        val skewAvgAbsolute = skewSumAbsolute / skewCounter
        val olderSkewAvgAbsolute = (skewSumAbsolute - abs(queue[0])) / (skewCounter - 1)
        // if a new value is much greater than the average of the earlier sampled values,
        // the device is regarded as "disturbed", so the queue is reset here
        if (skewCounter > 1 && (abs(queue[0]) / olderSkewAvgAbsolute) > 5.0f) {
            isStable = false
            clear()
            listener?.updateStableSyncStateForClassicSyncDevice(false, macAddress)
            return 0f
        }

        // the most recent skew is returned to the caller
        val finalDeltaSkew = queue[0]

        // the following section iteratively approaches convergence
        if (abs(skewAvg) > SB_SYNC_SKEW_CONVERGENCE_THRESHOLD) {

            val deltaDerivative = this.deltaSkew

            // remember the previous scalar and its derivative
            val tempSkewScalar = skewPolarityScalar
            val tempSkewScalarDerivative = syncScalarDerivative

            // divide the skew avg by the remaining range of the scalar to get the delta skew
            this.deltaSkew = skewAvg / (DELTA_SKEW_DIVISOR - skewPolarityScalar)

            // if deltaSkew is negative, step the scalar down while it keeps falling, up otherwise
            if (this.deltaSkew < 0) {
                if (this.deltaSkew < deltaDerivative) {
                    skewPolarityScalar -= (SKEW_POLARITY_SCALAR_STEP_SIZE * syncScalarStepThrottle)
                } else {
                    skewPolarityScalar += (SKEW_POLARITY_SCALAR_STEP_SIZE * syncScalarStepThrottle)
                }
            }
            // if deltaSkew is positive, step the scalar down while it keeps rising, up otherwise
            else if (this.deltaSkew > 0) {
                if (this.deltaSkew > deltaDerivative) {
                    skewPolarityScalar -= (SKEW_POLARITY_SCALAR_STEP_SIZE * syncScalarStepThrottle)
                } else {
                    skewPolarityScalar += (SKEW_POLARITY_SCALAR_STEP_SIZE * syncScalarStepThrottle)
                }
            }

            syncScalarDerivative = skewPolarityScalar - tempSkewScalar

            // Back to step size 1 whenever the scalar stood still or its step changed; otherwise
            // the throttle may grow by 1.
            if (syncScalarDerivative == 0f || syncScalarDerivative != tempSkewScalarDerivative) {
                syncScalarStepThrottle = 1f
            } else {
                // increase throttle if polarity and derivative are aligning to increase speed of learning
                if ((tempSkewScalarDerivative < skewPolarityScalar && syncScalarDerivative > 0) || (tempSkewScalarDerivative > skewPolarityScalar && syncScalarDerivative < 0)) {
                    syncScalarStepThrottle += 1f
                }
            }

            // Reset skewPolarityScalar if it goes out of bounds
            if (skewPolarityScalar >= DELTA_SKEW_DIVISOR) {
                skewPolarityScalar = DELTA_SKEW_DIVISOR - 0.1f
            } else if (skewPolarityScalar < DELTA_SKEW_DIVISOR / 10f) {
                skewPolarityScalar = DELTA_SKEW_DIVISOR / 10f
            }

            SbLog.log("SbClassicSyncQueue", "SBP skewPolarityScalar = $skewPolarityScalar")

        } else {
            // reset deltaSkew if convergence threshold is met
            this.deltaSkew = 0f
        }

        // Returns the newest raw skew; the averaging only drives deltaSkew.
        return finalDeltaSkew
    }

    fun prependToQueue(valueToPrepend: Float) {
        // Expects skewCounter to already count the new value: at 1 nothing shifts, and once full
        // the oldest entry drops off.
        val vcount = if (skewCounter >= SKEW_QUEUE_SIZE) SKEW_QUEUE_SIZE - 1 else skewCounter - 1
        // Shift the elements
        System.arraycopy(queue, 0, queue, 1, vcount)

        queue[0] = valueToPrepend
    }
}
