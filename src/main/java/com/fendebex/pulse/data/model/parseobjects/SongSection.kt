/*
 * Models one song section as a Parse-backed library record holding tempo, time signature and
 * per-beat accent and subdivision lists, each paired with its own last-changed date. initObject
 * must run first on a new instance. It assigns a fresh id, the library link, placeholder values
 * and all five dates, then returns the same object so calls can chain. setValues and setDefaults
 * replace the values afterwards, and validateByNumerator keeps both lists as long as the
 * numerator. The per-field dates are checked against their values in
 * restoreByComparingToItsSyncedVersionIfNeeded, which then re-runs that length check.
 */
package com.fendebex.pulse.data.model.parseobjects

import com.parse.ParseClassName
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.library.data.LibraryRecord
import com.fendebex.pulse.utilities.Utils
import java.util.Date
import java.util.UUID

@ParseClassName("SongSection")
class SongSection : LibraryRecord() {

    private val TAG = javaClass.simpleName

    /**
     * Setting null removes the key from the record instead of storing a null value, which is how a
     * shared copy ends up with no library link.
     */
    var libraryId: String?
        get() = get("libraryId") as? String
        set(value) {
            if (value != null) {
                put("libraryId", value)
            } else {
                remove("libraryId")
            }
        }
    var bpm: Float?
        get() = (get("bpm") as? Number)?.toFloat()
        set(value) {
            if (value != null) {
                put("bpm", value)
            } else {
                remove("bpm")
            }
        }
    var numerator: Int? by ParseDelegate()
    var denominator: Int? by ParseDelegate()
    var accents: ArrayList<Int> by ParseDelegate()
    var subdivisions: ArrayList<Int> by ParseDelegate()
    var bpmUpdatedAt by ParseDelegate<Date?>()
    var numeratorUpdatedAt by ParseDelegate<Date?>()
    var denominatorUpdatedAt by ParseDelegate<Date?>()
    var accentsUpdatedAt by ParseDelegate<Date?>()
    var subdivisionsUpdatedAt by ParseDelegate<Date?>()

    fun initObject(): SongSection {
        uniqueId = UUID.randomUUID().toString()
        flaggedForViolatingContentPolicy = false
        deletedLocally = false
        modelVersion = "1.0.0"
        bpmUpdatedAt = Date()
        numeratorUpdatedAt = Date()
        denominatorUpdatedAt = Date()
        accentsUpdatedAt = Date()
        subdivisionsUpdatedAt = Date()

        // Links the section to the standard library's id; duplicateForSharing clears this again on
        // its copy.
        libraryId =  Library().standardLibrary.uniqueId
        val zero = 0
        val one = 1
        bpm = 0F
        numerator = zero
        denominator = zero

        // The lists start with four entries even though the numerator is 0 here: the first beat is
        // accented (1) and the rest are not, and each beat has one subdivision.
        accents = arrayListOf(one, zero, zero, zero)
        subdivisions = arrayListOf(one, one, one, one)

        return this
    }

    override fun setAllValuesUpdatedAtToNow() {
        bpmUpdatedAt = Date()
        numeratorUpdatedAt = Date()
        denominatorUpdatedAt = Date()
        accentsUpdatedAt = Date()
        subdivisionsUpdatedAt = Date()
    }

    /**
     * Takes raw arrays and stores them as ArrayLists; the numerator and denominator dates are
     * stamped when the current value is null or differs from the new one.
     */
    fun setValues(_bpm: Float, _numerator: Int, _denominator: Int, _accents: IntArray, _subdivisions: IntArray) {
        if (_bpm != bpm) {
            bpmUpdatedAt = Date()
        }
        if (numerator == null || _numerator != numerator) {
            numeratorUpdatedAt = Date()
        }
        if (denominator == null || _denominator != denominator) {
            denominatorUpdatedAt = Date()
        }
        if (accents != null) {
            accentsUpdatedAt = Date()
        }
        if (subdivisions != null) {
            subdivisionsUpdatedAt = Date()
        }

        bpm = _bpm
        numerator = _numerator
        denominator = _denominator
        accents = Utils.convertArray(_accents)
        subdivisions = Utils.convertArray(_subdivisions)
        // Stamps all five date fields with the current time once the new values are stored.
        setAllValuesUpdatedAtToNow()
    }

    fun setDefaults() {
        // Restores 120 bpm in 4/4 with one accented beat followed by three plain ones; the date
        // fields are left as they were.
        bpm = 120F
        numerator = 4
        denominator = 4

        accents = arrayListOf(1, 0, 0, 0)
        subdivisions = arrayListOf(1, 1, 1, 1)
    }

    /**
     * Invokes the callback at once with no error, so a local save proceeds without extra work.
     */
    override fun beforeSaveLocally(completion: (error: Error?) -> Unit) {
        completion(null)
    }

    override fun beforeDeleteLocally(completion: (error: Error?) -> Unit) {
        completion(null)
    }

    // Pads or trims accents and subdivisions to the numerator's length
    fun validateByNumerator() {
        // Example: numerator 3 turns accents [1,0,0,0] into [1,0,0]. Numerator 6 turns
        // subdivisions [1,1,1,1] into six 1s, because missing accents are filled with 0 and
        // missing subdivisions with 1.
        if (numerator == null) return
        accents?.let {
            if (numerator == null || it.size != numerator) {
                val localAccents = ArrayList<Int>()
                for (i in 0 until numerator!!) {
                    localAccents.add(if (i < it.size) it[i] else 0)
                }
                accents = localAccents
            }
        }
        subdivisions?.let {
            if (numerator == null || it.size != numerator) {
                val localSubdivisions = ArrayList<Int>()
                for (i in 0 until numerator!!) {
                    localSubdivisions.add(if (i < it.size) it[i] else 1)
                }
                subdivisions = localSubdivisions
            }
        }
    }

    override fun restoreByComparingToItsSyncedVersionIfNeeded() {
        // Each call names a value key and the key of the date that tracks it.
        compareBy("bpm", "bpmUpdatedAt")
        compareBy("numerator", "numeratorUpdatedAt")
        compareBy("denominator", "denominatorUpdatedAt")
        compareBy("accents", "accentsUpdatedAt")
        compareBy("subdivisions", "subdivisionsUpdatedAt")
        // Runs last so both lists match whatever numerator remains after the comparisons.
        validateByNumerator()

    }

    /**
     * Returns null when bpm, numerator or denominator is unset. Otherwise the copy gets a new
     * uniqueId from initObject, no library link, and this section's values.
     */
    fun duplicateForSharing(): SongSection? {
        val _bpm: Float = bpm ?: return null
        val _numerator: Int = numerator ?: return null
        val _denominator: Int = denominator ?: return null

        val songSection = SongSection().initObject()
        songSection.libraryId = null
        songSection.setValues(_bpm, _numerator, _denominator, accents.toIntArray(), subdivisions.toIntArray())

        return songSection
    }
}
