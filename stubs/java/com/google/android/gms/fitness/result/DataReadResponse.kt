// Stand-in for Google Fit's read answer (com.google.android.gms:play-services-fitness, not served); see ../Fitness.kt.
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataSet

class DataReadResponse(val buckets: List<Bucket>, val dataSets: List<DataSet>)
