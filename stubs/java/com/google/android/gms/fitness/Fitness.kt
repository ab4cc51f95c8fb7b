// Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by a registry; Fit itself is shut
// down). It answers with no data: reads give no buckets and no data sets; inserts, updates and deletes fail with
// SIGN_IN_REQUIRED, since nobody can sign in (see auth/api/signin/GoogleSignIn.kt).
package com.google.android.gms.fitness

import android.content.Context
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataDeleteRequest
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.request.DataUpdateRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Fitness {
    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount): HistoryClient = HistoryClient()
}

class HistoryClient internal constructor() {

    fun readData(request: DataReadRequest): Task<DataReadResponse> = Tasks.forResult(DataReadResponse(emptyList(), emptyList()))

    fun insertData(dataSet: DataSet): Task<Void> = signInRequired()

    fun updateData(request: DataUpdateRequest): Task<Void> = signInRequired()

    fun deleteData(request: DataDeleteRequest): Task<Void> = signInRequired()

    private fun signInRequired(): Task<Void> = Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))
}

class FitnessOptions private constructor(private val access: Map<DataType, Set<Int>>) : GoogleSignInOptionsExtension {

    override fun getExtensionType(): Int = GoogleSignInOptionsExtension.FITNESS

    override fun toBundle(): Bundle = Bundle()

    /**
     * Whatever data types and access kinds were added, this stub implies no OAuth scopes; Google
     * Fit's FitnessOptions gives the scopes that those data types and access kinds need.
     */
    override fun getImpliedScopes(): List<Scope> = emptyList()

    class Builder internal constructor() {
        private val access = LinkedHashMap<DataType, MutableSet<Int>>()

        fun addDataType(dataType: DataType, accessType: Int): Builder = apply {
            access.getOrPut(dataType) { LinkedHashSet() }.add(accessType)
        }

        fun build(): FitnessOptions = FitnessOptions(access)
    }

    companion object {
        const val ACCESS_READ = 0
        const val ACCESS_WRITE = 1

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
