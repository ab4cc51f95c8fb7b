package com.fendebex.pulse.ui.debug_screen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.DataType.AGGREGATE_STEP_COUNT_DELTA
import com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataDeleteRequest
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.request.DataUpdateRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.fendebex.pulse.databinding.ActivityGoogleFitBinding
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Debug screen that uses the Google Fit History API to insert, update, read and delete
 * step count data.
 *
 * It asks for permissions on these scopes:
 * * [DataType.TYPE_STEP_COUNT_DELTA] for read and write permissions
 * * [DataType.AGGREGATE_STEP_COUNT_DELTA] for write permissions
 */
class GoogleFitDebugScreen : AppCompatActivity() {

    /**
     * Assigned in onCreate. updateLog reads it, so no action may run before onCreate.
     */
    lateinit var binding: ActivityGoogleFitBinding

    /**
     * Retains the action to run once the activity recognition permission request completes.
     *
     * @see onRequestPermissionsResult
     */
    private var pendingPermissionAction: FitActionRequestCode? = null

    /**
     * Shows the date only, in the default locale and time zone, even though the range boundaries
     * are computed in UTC.
     */
    private val dateFormat = DateFormat.getDateInstance()

    /**
     * The [FitnessOptions] used to configure the Fitness API with the required [DataType]s
     * (Step counts) and permissions (Read/write).
     *
     * OAuth 2.0: [FitnessOptions] specifies the permissions/scopes the app requires to
     * access the user's fitness data.
     */
    private val fitnessOptions by lazy {
        FitnessOptions.builder()
            .addDataType(TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
            .addDataType(TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
            .build()
    }

    /**
     * This must not overlap the Fit sign-in request codes, which are the enum ordinals 0 to 3.
     */
    private val REQUEST_ACTIVITY_RECOGNITION_PERMISSION = 1001



    /**
     * The ordinal of each value is the request code for the Fit sign-in. onActivityResult maps it
     * back by position, so reordering values changes which action resumes.
     */
    enum class FitActionRequestCode {
        /**
         * Creates a data point in the History API. Once the data is inserted, the data will be read
         * back in the form of step count.
         */
        INSERT_AND_READ_DATA,
        /**
         * Updates step count data in the History API. Once the data is updated, the data will be
         * read back in the form of step count.
         */
        UPDATE_AND_READ_DATA,
        /**
         * Deletes data in the History API. The value of today's step count will be deleted.
         */
        DELETE_DATA,
        /**
         * Reads data from the History API in the form of the step count of the past week.
         */
        READ_ONLY_DATA
    }

    /**
     * The branches return different types (Task or Unit). The result is Any and callers ignore it.
     */
    private fun performActionForRequestCode(requestCode: FitActionRequestCode) = when (requestCode) {
        FitActionRequestCode.INSERT_AND_READ_DATA -> insertAndReadData()
        FitActionRequestCode.UPDATE_AND_READ_DATA -> updateAndReadData()
        FitActionRequestCode.READ_ONLY_DATA -> readDataOnly()
        FitActionRequestCode.DELETE_DATA -> deleteData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityGoogleFitBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvGoogleFitRead.setOnClickListener { fitSignIn(FitActionRequestCode.READ_ONLY_DATA) }
        binding.tvGoogleFitInsert.setOnClickListener { fitSignIn(FitActionRequestCode.INSERT_AND_READ_DATA) }
    }

    private fun requestPermission(action: FitActionRequestCode): Boolean {
        if (ContextCompat.checkSelfPermission(this,  Manifest.permission.ACTIVITY_RECOGNITION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            // Only one runtime request is in flight at a time. A second action while one is
            // pending is not stored and is lost.
            if (pendingPermissionAction == null) {
                pendingPermissionAction = action  // Guardamos la acción pendiente
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    REQUEST_ACTIVITY_RECOGNITION_PERMISSION
                )
            }
        }
        // False tells the caller to stop. The stored action resumes from
        // onRequestPermissionsResult if the user grants it.
        return false
    }



    private fun getLastWeekTime(): Long {
        val currentTime = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTime
        // Steps back 7 calendar days in the default time zone.
        calendar.add(Calendar.DAY_OF_YEAR, -7)
        return calendar.timeInMillis
    }

    /**
     * Checks that the activity recognition permission and the Fit OAuth permissions are granted,
     * and if so, executes the specified action. Otherwise it requests the missing permissions.
     */
    private fun fitSignIn(requestCode: FitActionRequestCode) {
        // The runtime permission is checked before the Fit OAuth scopes. The OAuth prompt only
        // appears once it is granted.
        if (!requestPermission(requestCode)) return

        if (oAuthPermissionsApproved()) {
            performActionForRequestCode(requestCode)
        } else {
            // The ordinal is passed as the request code so onActivityResult can tell which action
            // to resume.
            GoogleSignIn.requestPermissions(
                this, requestCode.ordinal, getGoogleAccount(), fitnessOptions
            )
        }
    }

    /**
     * Checks whether the Google account has granted the permissions in [fitnessOptions].
     */
    private fun oAuthPermissionsApproved() = GoogleSignIn.hasPermissions(
        getGoogleAccount(),
        fitnessOptions
    )

    /**
     * Gets a Google account for use in creating the Fitness client. This is achieved by either
     * using the last signed in account, or if necessary, prompting the user to sign in.
     * `getAccountForExtension` is recommended over `getLastSignedInAccount` as the latter can
     * return `null` if there has been no sign in before.
     */
    private fun getGoogleAccount() = GoogleSignIn.getAccountForExtension(this, fitnessOptions)

    /**
     * Inserts and reads data by chaining [Task] from [insertData] and [readHistoryData].
     */
    private fun insertAndReadData() = insertData().continueWith { readHistoryData() }

    /**
     * Updates and reads data by chaining [Task] from [updateData] and [readHistoryData].
     */
    private fun updateAndReadData() = updateData().continueWithTask { readHistoryData() }

    /**
     * Reads data only
     */
    private fun readDataOnly() = readHistoryData()

    /** Updates a [DataSet] from the history API. */
    private fun updateData(): Task<Void> {
        val dataSet = updateFitnessData()
        // The update covers the time interval of the first data point.
        val startTime = dataSet.dataPoints[0].getStartTime(TimeUnit.MILLISECONDS)
        val endTime = dataSet.dataPoints[0].getEndTime(TimeUnit.MILLISECONDS)

        updateLog("Updating the dataset in the History API.")

        // The request's interval is the point's own interval, so the data set lies inside it.
        val request = DataUpdateRequest.Builder()
            .setDataSet(dataSet)
            .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()

        // Invoke the History API with the HistoryClient object and update request.
        return Fitness.getHistoryClient(this, getGoogleAccount())
            .updateData(request)
            .addOnSuccessListener {
                updateLog("Data update was successful.")
            }
            .addOnFailureListener { e ->
                updateLog("There was a problem updating the dataset. $e")
            }
    }

    /** Creates a [DataSet] and inserts it into the history API. */
    private fun insertData(): Task<Void> {
        // Create a new dataset and insertion request.
        val dataSet = insertFitnessData()

        updateLog("Inserting the dataset in the History API.")

        // Invoke the History API with the HistoryClient object and data set, and then process the
        // result in a callback.
        return Fitness.getHistoryClient(this, getGoogleAccount())
            .insertData(dataSet)
            .addOnSuccessListener {
                updateLog("Data insert was successful!")
            }
            .addOnFailureListener { e ->
                updateLog("There was a problem inserting the dataset. $e")
            }
    }

    private fun readHistoryData(): Task<DataReadResponse> {
        val readRequest = queryFitnessData()

        return Fitness.getHistoryClient(this, getGoogleAccount())
            .readData(readRequest)
            .addOnSuccessListener { dataReadResponse ->
                updateLog(
                    "Total steps: " +
                        dataReadResponse.buckets
                            .flatMap { it.dataSets }
                            .flatMap { it.dataPoints }
                            .sumBy {
                                // This sums points across all buckets. The 7-day range spans more
                                // than one 5-day bucket, and the total still covers the whole
                                // week.
                                it.getValue(Field.FIELD_STEPS).asInt()
                            }
                )
            }
            .addOnFailureListener { e ->
                Log.d("MC_", "error --> $e")
                // The read continuation runs whether or not the insert or update failed, so this
                // can follow an earlier failure message.
                updateLog("There was a problem reading the data. $e")
            }
    }

    /**
     * Creates a [DataSet] for step count data.
     */
    private fun updateFitnessData(): DataSet {
        updateLog("Creating a new data update request.")

        // Set a start and end time for our data, using a start time of 50 minutes before this moment.
        val cal = Calendar.getInstance(TimeZone.getTimeZone(("UTC")))
        val now = Date()
        cal.time = now
        val endTime = cal.timeInMillis
        // This is a 50-minute window. Example: an end of 12:00 UTC gives a start of 11:10 UTC,
        // holding 1000 steps.
        cal.add(Calendar.MINUTE, -50)
        val startTime = cal.timeInMillis

        val dataSource = DataSource.Builder()
            .setAppPackageName(this)
            .setDataType(TYPE_STEP_COUNT_DELTA)
            .setStreamName("MC- step count")
            .setType(DataSource.TYPE_RAW)
            .build()

        val stepCountDelta = 1000

        // Create a data set
        return DataSet.builder(dataSource)
            .add(
                DataPoint.builder(dataSource).setField(Field.FIELD_STEPS, stepCountDelta)
                    .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build()
            )
            .build()
    }


    private fun insertFitnessData(): DataSet {
        updateLog("Creating a new data insert request.")

        // Set a start and end time for our data, using a start time of 1 hour before this moment.
        val cal = Calendar.getInstance(TimeZone.getTimeZone(("UTC")))
        val now = Date()
        cal.time = now
        val endTime = cal.timeInMillis
        // This is a one-hour window. Example: an end of 12:00 UTC gives a start of 11:00 UTC,
        // holding 950 steps.
        cal.add(Calendar.HOUR_OF_DAY, -1)
        val startTime = cal.timeInMillis

        val dataSource = DataSource.Builder()
            .setAppPackageName(this)
            .setDataType(TYPE_STEP_COUNT_DELTA)
            .setStreamName("MC- step count")
            .setType(DataSource.TYPE_RAW)
            .build()

        val stepCountDelta = 950

        // Create a data set
        return DataSet.builder(dataSource)
            .add(
                DataPoint.builder(dataSource).setField(Field.FIELD_STEPS, stepCountDelta)
                    .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build()
            )
            .build()
    }

    /**
     * Builds a request for the step count of the past week, aggregated into 5-day buckets.
     */
    private fun queryFitnessData(): DataReadRequest {
        // Setting a start and end date using a range of 1 week before this moment.
        val cal = Calendar.getInstance(TimeZone.getTimeZone(("UTC")))
        val now = Date()
        cal.time = now
        val endTime = cal.timeInMillis
        // One week back in UTC is exactly 7 × 24 hours.
        cal.add(Calendar.WEEK_OF_YEAR, -1)
        val startTime = cal.timeInMillis

        updateLog("Range Start: ${dateFormat.format(startTime)}")
        updateLog("Range End: ${dateFormat.format(endTime)}")

        return DataReadRequest.Builder()
            // The data request can specify multiple data types to return, effectively
            // combining multiple data queries into one call.
            .aggregate(TYPE_STEP_COUNT_DELTA, AGGREGATE_STEP_COUNT_DELTA)
            // Analogous to a "Group By" in SQL, defines how data should be aggregated.
            // bucketByTime allows for a time span, whereas bucketBySession would allow
            // bucketing by "sessions", which would need to be defined in code.
            .bucketByTime(5, TimeUnit.DAYS)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Delete a [DataSet] from the History API. In this example, we delete all
     * step count data for the past 24 hours.
     */
    private fun deleteData() {
        updateLog("Deleting today's step count data.")

        // Set a start and end time for our data, using a start time of 1 day before this moment.
        val cal = Calendar.getInstance(TimeZone.getTimeZone(("UTC")))
        val now = Date()
        cal.time = now
        val endTime = cal.timeInMillis
        // This is a rolling 24 hours ending now, always exactly 24 hours in UTC, not the calendar
        // day.
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val startTime = cal.timeInMillis

        // Create a delete request object, providing a data type and a time interval
        val request = DataDeleteRequest.Builder()
            .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
            .addDataType(TYPE_STEP_COUNT_DELTA)
            .build()

        // Invoke the History API to delete the data with the HistoryClient object and
        // delete request, and then specify a callback that will check the result.
        Fitness.getHistoryClient(this, getGoogleAccount())
            .deleteData(request)
            .addOnSuccessListener {
                // At this point, the data has been deleted.
                updateLog("Successfully deleted today's step count data.")
            }
            .addOnFailureListener { e ->
                updateLog("Failed to delete today's step count data. $e")
            }
    }

    private fun oAuthErrorMsg(requestCode: Int, resultCode: Int) {
        val message = """
            There was an error signing into Fit. Check the troubleshooting section of the README
            for potential issues.
            Request code was: $requestCode
            Result code was: $resultCode
        """.trimIndent()
        updateLog(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result resumes an action. Cancel or error logs the codes instead.
        if (resultCode == Activity.RESULT_OK) {
            // Logs "null" when the result carries no intent data.
            updateLog(data?.data.toString())
            // getOrNull ignores codes outside the enum range, such as the runtime permission code.
            FitActionRequestCode.values().getOrNull(requestCode)?.let { action ->
                if (requestPermission(action)) {
                    performActionForRequestCode(action)
                }
            }
        } else {
            oAuthErrorMsg(requestCode, resultCode)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_ACTIVITY_RECOGNITION_PERMISSION) {
            val action = pendingPermissionAction
            // The pending action is cleared before the result is checked, so a later tap can
            // request again even after a denial.
            pendingPermissionAction = null
            // An empty result array means the request was interrupted and is treated as a denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                updateLog("Physical activity permission denied. Allow it in Android app settings before using Google Fit debug actions.")
                return
            }

            if (action != null) {
                // The whole check runs again. The permission is now granted, so this moves on to
                // the OAuth step.
                fitSignIn(action)
            }
        }
    }

    private fun readData() {
        // Reads raw points, unaggregated. Each point is logged separately rather than as a total.
        val readRequest = DataReadRequest.Builder()
            .read(TYPE_STEP_COUNT_DELTA)
            .setTimeRange(getLastWeekTime(), System.currentTimeMillis(), TimeUnit.MILLISECONDS)
            .build()

        Fitness.getHistoryClient(this, getGoogleAccount())
            .readData(readRequest)
            .addOnSuccessListener { dataReadResponse ->
                dataReadResponse.dataSets.forEach { dataSet ->
                    dataSet.dataPoints.forEach { dataPoint ->
                        updateLog("Total steps: ${dataPoint.getValue(Field.FIELD_STEPS).asInt()}")
                    }
                }
            }
            .addOnFailureListener { e ->
                updateLog("There was a problem getting the step count. $e")
            }
    }


    private fun updateLog(textToAdd: String) {
        // Each entry goes on a new line, so the log grows by one line per call and is never
        // cleared.
        val newText = "${binding.tvGoogleFitLog.text}\n$textToAdd"
        binding.tvGoogleFitLog.text = newText
    }
}
