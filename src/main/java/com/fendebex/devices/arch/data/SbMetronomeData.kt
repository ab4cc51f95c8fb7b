/*
 * Holds a metronome's tempo, time signature, per-beat accents and subdivision choice, and converts
 * to and from Rhythm. The subdivision identifier and its encoded list are private and set
 * together, either by the Rhythm constructor or by setSubdivisions, which both rebuild the list
 * through MetronomeConstants.getEncodedSubdivisionsList. equals and hashCode compare the accent
 * array by content rather than by reference.
 */
package com.fendebex.devices.arch.data

import com.fendebex.commons.constants.MetronomeConstants
import com.fendebex.commons.constants.SbEncodedSubdivision
import com.fendebex.devices.Rhythm
import java.util.Arrays

data class SbMetronomeData (
        var bpm: Float = MetronomeConstants.DEFAULT_BPM.toFloat(),
        var numerator: Int = MetronomeConstants.DEFAULT_NUMERATOR,
        var denominator: Int = MetronomeConstants.DEFAULT_DENOMINATOR,
        var accentsArray: IntArray = MetronomeConstants.defaultAccents(),
        private var subdivisionIdentifier: Int = 1,
        private var encodedSubdivisionsList: List<SbEncodedSubdivision> = MetronomeConstants.DEFAULT_ENCODED_SUBDIVISIONS
) {

    /**
     * Starts from the defaults, then overwrites each field; the encoded list is built from
     * rhythm.subdivisions, not from rhythm.subdivisionIdentifier.
     */
    constructor(rhythm: Rhythm) : this() {
        this.bpm = rhythm.bpm
        this.numerator = rhythm.numerator
        this.denominator = rhythm.denominator
        // The reference is stored without a copy, so setAccent writes into whatever array
        // rhythm.accents returned.
        this.accentsArray = rhythm.accents
        this.subdivisionIdentifier = rhythm.subdivisionIdentifier
        this.encodedSubdivisionsList = MetronomeConstants.getEncodedSubdivisionsList(rhythm.subdivisions)
    }

    /**
     * Builds a new Rhythm on each read, passing the encoded list's identifiers as subdivisions;
     * subdivisionIdentifier itself is not passed.
     */
    val rhythm: Rhythm
        get() = Rhythm(bpm, numerator, denominator, accentsArray, subdivionsAsIntArray)

    // Keeps the identifier and the encoded list in step
    fun setSubdivisions(subdivisionIdentifier: Int) {
        this.subdivisionIdentifier = subdivisionIdentifier
        this.encodedSubdivisionsList = MetronomeConstants.getEncodedSubdivisionsList(subdivisionIdentifier)
    }

    fun getSubdivisionIdentifier(): Int = subdivisionIdentifier

    fun getEncodedSubdivisionsList(): List<SbEncodedSubdivision> = encodedSubdivisionsList

    val subdivionsAsIntArray: IntArray
        get() = encodedSubdivisionsList.map { it.identifier }.toIntArray()

    fun setAccent(index : Int, type : Int) {
        // Indexes at or past the end are ignored, so with four accents setAccent(4, x) changes
        // nothing.
        if (index < accentsArray.size) {
            accentsArray[index] = type
        }
    }

    override fun toString(): String {
        return "BPM=$bpm\nNumerator=$numerator\nDenominator=$denominator\nAcentsArray=${Arrays.toString(accentsArray)}\nSubdivisionIdentifier=$subdivisionIdentifier\nEncodedSubdivisionsArray=$encodedSubdivisionsList)"
    }

    /**
     * Written out because a data class's generated equals compares IntArray by reference; here
     * accentsArray is compared element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SbMetronomeData

        if (bpm != other.bpm) return false
        if (numerator != other.numerator) return false
        if (denominator != other.denominator) return false
        if (!accentsArray.contentEquals(other.accentsArray)) return false
        if (subdivisionIdentifier != other.subdivisionIdentifier) return false
        if (encodedSubdivisionsList != other.encodedSubdivisionsList) return false

        return true
    }

    /**
     * Hashes the same six fields equals compares, with contentHashCode for the array, so equal
     * objects give equal hashes.
     */
    override fun hashCode(): Int {
        var result = bpm.hashCode()
        result = 31 * result + numerator
        result = 31 * result + denominator
        result = 31 * result + accentsArray.contentHashCode()
        result = 31 * result + subdivisionIdentifier
        result = 31 * result + encodedSubdivisionsList.hashCode()
        return result
    }
}
