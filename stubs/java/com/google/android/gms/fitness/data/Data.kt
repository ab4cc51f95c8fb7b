// Stand-in for Google Fit's data model (com.google.android.gms:play-services-fitness, not served); see ../Fitness.kt.
package com.google.android.gms.fitness.data

import android.content.Context
import java.util.concurrent.TimeUnit

class Field private constructor(val name: String) {
    companion object {
        @JvmField
        val FIELD_STEPS = Field("steps")
    }
}

class Value(private val value: Int) {
    fun asInt(): Int = value
}

class DataSource private constructor(val packageName: String?, val dataType: DataType?, val streamName: String?, val type: Int) {

    class Builder {
        private var packageName: String? = null
        private var dataType: DataType? = null
        private var streamName: String? = null
        private var type = TYPE_RAW

        fun setAppPackageName(context: Context): Builder = apply { packageName = context.packageName }
        fun setDataType(dataType: DataType): Builder = apply { this.dataType = dataType }
        fun setStreamName(streamName: String): Builder = apply { this.streamName = streamName }
        fun setType(type: Int): Builder = apply { this.type = type }
        /**
         * This stub builds even when no data type was set, which leaves dataType null; Google
         * Fit's DataSource.Builder throws IllegalStateException in that case.
         */
        fun build(): DataSource = DataSource(packageName, dataType, streamName, type)
    }

    companion object {
        const val TYPE_RAW = 0
        const val TYPE_DERIVED = 1
    }
}

class DataPoint private constructor(
    val dataSource: DataSource,
    private val values: Map<Field, Value>,
    private val startNanos: Long,
    private val endNanos: Long
) {
    fun getValue(field: Field): Value = values[field] ?: Value(0)
    fun getStartTime(unit: TimeUnit): Long = unit.convert(startNanos, TimeUnit.NANOSECONDS)
    fun getEndTime(unit: TimeUnit): Long = unit.convert(endNanos, TimeUnit.NANOSECONDS)

    class Builder internal constructor(private val dataSource: DataSource) {
        private val values = LinkedHashMap<Field, Value>()
        private var start = 0L
        private var end = 0L

        fun setField(field: Field, value: Int): Builder = apply { values[field] = Value(value) }
        fun setTimeInterval(start: Long, end: Long, unit: TimeUnit): Builder = apply {
            this.start = unit.toNanos(start)
            this.end = unit.toNanos(end)
        }
        fun build(): DataPoint = DataPoint(dataSource, values, start, end)
    }

    companion object {
        @JvmStatic
        fun builder(dataSource: DataSource): Builder = Builder(dataSource)
    }
}

class DataSet private constructor(val dataSource: DataSource, val dataPoints: List<DataPoint>) {

    class Builder internal constructor(private val dataSource: DataSource) {
        private val points = ArrayList<DataPoint>()
        fun add(dataPoint: DataPoint): Builder = apply { points.add(dataPoint) }
        fun build(): DataSet = DataSet(dataSource, points)
    }

    companion object {
        @JvmStatic
        fun builder(dataSource: DataSource): Builder = Builder(dataSource)
    }
}

class Bucket(val dataSets: List<DataSet>)
