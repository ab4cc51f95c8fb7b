// Stand-in for Google Fit's history requests (com.google.android.gms:play-services-fitness, not served); see
// ../Fitness.kt.
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

class DataReadRequest private constructor(val dataTypes: List<DataType>, val startMillis: Long, val endMillis: Long) {

    class Builder {
        private val types = ArrayList<DataType>()
        private var start = 0L
        private var end = 0L

        fun read(dataType: DataType): Builder = apply { types.add(dataType) }
        /**
         * Only the output type is kept; Google Fit's builder also records the input type to
         * aggregate from.
         */
        fun aggregate(input: DataType, output: DataType): Builder = apply { types.add(output) }
        /**
         * The bucket size is dropped, so no read is split into time buckets.
         */
        fun bucketByTime(duration: Int, unit: TimeUnit): Builder = this
        fun setTimeRange(start: Long, end: Long, unit: TimeUnit): Builder = apply {
            this.start = unit.toMillis(start)
            this.end = unit.toMillis(end)
        }
        fun build(): DataReadRequest = DataReadRequest(types, start, end)
    }
}

class DataUpdateRequest private constructor(val dataSet: DataSet?, val startMillis: Long, val endMillis: Long) {

    class Builder {
        private var dataSet: DataSet? = null
        private var start = 0L
        private var end = 0L

        fun setDataSet(dataSet: DataSet): Builder = apply { this.dataSet = dataSet }
        fun setTimeInterval(start: Long, end: Long, unit: TimeUnit): Builder = apply {
            this.start = unit.toMillis(start)
            this.end = unit.toMillis(end)
        }
        fun build(): DataUpdateRequest = DataUpdateRequest(dataSet, start, end)
    }
}

class DataDeleteRequest private constructor(val dataTypes: List<DataType>, val startMillis: Long, val endMillis: Long) {

    class Builder {
        private val types = ArrayList<DataType>()
        private var start = 0L
        private var end = 0L

        fun addDataType(dataType: DataType): Builder = apply { types.add(dataType) }
        fun setTimeInterval(start: Long, end: Long, unit: TimeUnit): Builder = apply {
            this.start = unit.toMillis(start)
            this.end = unit.toMillis(end)
        }
        fun build(): DataDeleteRequest = DataDeleteRequest(types, start, end)
    }
}
