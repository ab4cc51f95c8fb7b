package com.fendebex.standins

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.changes.Change
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Instant
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Stands for the Health Connect app, which the real HealthConnectClient (androidx.health.connect) reaches through the
 * platform; it isn't installed here. A [HealthConnectClient] that keeps the records written to it in memory: an insert
 * gives each record an id (a record with the same clientRecordId replaces the one before, as Health Connect dedups),
 * reads and deletes filter by type, id and (for interval records such as steps) time range, and the step total aggregates the kept steps. All permissions
 * count as granted. It joins where the app's code gets its client, `HealthConnectClient.getOrCreate(context)` (and asks
 * `getSdkStatus`): with [Join] among the shadows and `androidx.health.connect.client` among Robolectric's instrumented
 * packages (`@Config(shadows = [HealthConnectStandIn.Join::class], instrumentedPackages = [HealthConnectStandIn.PACKAGE])`),
 * both answer from the stand-in [install]ed, as if the Health Connect app were there; with none installed, Health Connect
 * is unavailable.
 */
class HealthConnectStandIn : HealthConnectClient {
    /** Makes this the Health Connect the app reaches. */
    fun install() = apply { installed = this }

    @Implements(HealthConnectClient.Companion::class)
    class Join {
        @Implementation
        protected fun getSdkStatus(context: Context, providerPackageName: String): Int =
            if (installed != null) HealthConnectClient.SDK_AVAILABLE else HealthConnectClient.SDK_UNAVAILABLE

        @Implementation
        protected fun getSdkStatus(context: Context): Int = getSdkStatus(context, HealthConnectClient.DEFAULT_PROVIDER_PACKAGE_NAME)

        @Implementation
        protected fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient =
            installed ?: throw UnsupportedOperationException("Health Connect is not available")

        @Implementation
        protected fun getOrCreate(context: Context): HealthConnectClient = getOrCreate(context, HealthConnectClient.DEFAULT_PROVIDER_PACKAGE_NAME)
    }

    companion object {
        const val PACKAGE = "androidx.health.connect.client"

        @Volatile
        var installed: HealthConnectStandIn? = null
            private set
    }

    /** The records kept, by id. */
    val records = LinkedHashMap<String, Record>()

    override val permissionController = object : PermissionController {
        override suspend fun getGrantedPermissions(): Set<String> =
            setOf(HealthPermission.getWritePermission(StepsRecord::class), HealthPermission.getReadPermission(StepsRecord::class))
        override suspend fun revokeAllPermissions() = Unit
    }

    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse = synchronized(this.records) {
        InsertRecordsResponse(records.map { record ->
            val clientId = record.metadata.clientRecordId
            val id = this.records.entries.firstOrNull { clientId != null && it.value.metadata.clientRecordId == clientId }?.key
                ?: UUID.randomUUID().toString()
            this.records[id] = record
            id
        })
    }

    override suspend fun updateRecords(records: List<Record>) {
        insertRecords(records)
    }

    override suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) {
        synchronized(records) { records.entries.removeIf { (id, r) ->
            recordType.isInstance(r) && (id in recordIdsList || r.metadata.clientRecordId in clientRecordIdsList)
        } }
    }

    override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) {
        synchronized(records) { records.values.removeIf { recordType.isInstance(it) && it.within(timeRangeFilter) } }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> =
        ReadRecordResponse(synchronized(records) { records[recordId] }?.takeIf { recordType.isInstance(it) } as T? ?: throw IllegalArgumentException("no record $recordId"))

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> =
        ReadRecordsResponse(synchronized(records) { records.values.toList() }.filter { request.recordType.isInstance(it) && it.within(request.timeRangeFilter) }.map { it as T }, null)

    override suspend fun aggregate(request: AggregateRequest): AggregationResult {
        val steps = synchronized(records) { records.values.toList() }.filterIsInstance<StepsRecord>().filter { it.within(request.timeRangeFilter) }.sumOf { it.count }
        return AggregationResult(mapOf(StepsRecord.COUNT_TOTAL.metricKey to steps), emptyMap(), emptySet())
    }

    override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> = emptyList()

    override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> = emptyList()

    override suspend fun getChangesToken(request: ChangesTokenRequest): String = records.size.toString()

    override suspend fun getChanges(changesToken: String): ChangesResponse =
        ChangesResponse(emptyList<Change>(), changesToken, false, false)

    private fun Record.within(filter: TimeRangeFilter): Boolean {
        if (this !is IntervalRecord) return true
        return !startTime.isBefore(filter.startTime ?: Instant.MIN) && !endTime.isAfter(filter.endTime ?: Instant.MAX)
    }
}
