/*
 * Holds the fixed strings and numbers of the library model: library ids and names, reverse-domain
 * pinning keys, class names, field keys for stored objects, enumeration values for user profile
 * fields, and setlist cover settings. Every member is a read-only value, so the object has no
 * state to set up or keep in order.
 */
package com.fendebex.pulse.ui.library.utils

object LibraryConstants {

    @JvmField
    val kLibraryModelVersion = "1.0.0"
    /**
     * Each of these two ids has a value equal to its own constant name.
     */
    @JvmField
    val kPrivateLibraryId = "kPrivateLibraryId"
    @JvmField
    val kPersonalLibraryId = "kPersonalLibraryId"
    @JvmField
    val kLibraryNamePrivate = "Private Library"
    /**
     * The value begins with an apostrophe and "s", so it reads correctly only when placed directly
     * after an owner's name.
     */
    @JvmField
    val kLibraryNamePersonal = "'s Personal Library"

    /**
     * The eight pinning keys share the same reverse-domain prefix and differ only in their last
     * segment. The setlist song index key ends in "songindex" rather than repeating "setlist".
     */
    @JvmField
    val kLibraryPinningKey = "com.fendebex.metronome.library"
    @JvmField
    val kLibrarySongIndexPinningKey = "com.fendebex.metronome.songlibraryindex"
    @JvmField
    val kLibrarySetlistIndexPinningKey = "com.fendebex.metronome.setlistlibraryindex"
    @JvmField
    val kSongPinningKey = "com.fendebex.metronome.song"
    @JvmField
    val kSongSectionPinningKey = "com.fendebex.metronome.songsection"
    @JvmField
    val kSetlistPinningKey = "com.fendebex.metronome.setlist"
    @JvmField
    val kSetlistSongIndexPinningKey = "com.fendebex.metronome.songindex"
    @JvmField
    val kSongSectionIndexPinningKey = "com.fendebex.metronome.songsectionindex"

    /**
     * These class names cover the same entities as the pinning keys above, except the library
     * itself, so there are seven names against eight keys.
     */
    @JvmField
    val kLibrarySongIndexClassName = "LibrarySongIndex"
    @JvmField
    val kLibrarySetlistIndexClassName = "LibrarySetlistIndex"
    @JvmField
    val kSongClassName = "Song"
    @JvmField
    val kSongSectionClassName = "SongSection"
    @JvmField
    val kSetlistClassName = "Setlist"
    @JvmField
    val kSetlistSongIndexClassName = "SetlistSongIndex"
    @JvmField
    val kSongSectionIndexClassName = "SongSectionIndex"

    /**
     * This is an upper-case token string and not display text.
     */
    @JvmField
    val klibraryCreateSetlistNamePlaceholder = "LIBRARY_CREATE_SETLIST_NAME_PLACEHOLDER"

    @JvmField
    val kObjectId = "objectId"

    @JvmField
    val kLibraryId = "libraryId"

    @JvmField
    val kIsGroupLibrary = "isGroupLibrary"

    @JvmField
    val kModelVersion = "modelVersion"

    @JvmField
    val kDeletedLocally = "deletedLocally"

    @JvmField
    val kLocallyCreatedAt = "locallyCreatedAt"

    @JvmField
    val kName = "name"

    /**
     * Several field keys have a partner formed by adding "UpdatedAt" to the base key, as with name
     * and nameUpdatedAt. The same pattern repeats below for songIds, songSectionIds, coverFile and
     * the tempo and meter fields.
     */
    @JvmField
    val kNameUpdatedAt = "nameUpdatedAt"

    /**
     * The value joins kSongs and kSongSections with a dot, giving the nested path
     * "songs.sections".
     */
    @JvmField
    val kSongsSectionsArray = "songs.sections"

    @JvmField
    val kSongIds = "songIds"

    @JvmField
    val kSongIdsUpdatedAt = "songIdsUpdatedAt"

    @JvmField
    val kSongSectionIds = "songSectionIds"

    @JvmField
    val kSongSectionIdsUpdatedAt = "songSectionIdsUpdatedAt"

    @JvmField
    val kOwner = "owner"

    @JvmField
    val kLibrary = "library"

    @JvmField
    val kNext = "next"

    @JvmField
    val kPrevious = "previous"

    @JvmField
    val kSong = "song"

    @JvmField
    val kSetlist = "setlist"

    @JvmField
    val kSongSection = "section"

    @JvmField
    val kUniqueId = "uniqueId"

    /**
     * This is kSong and kUniqueId joined by a dot, which gives "song.uniqueId". kSetlistId and
     * kSongSectionId follow the same pattern with "setlist" and "section".
     */
    @JvmField
    val kSongId = "song.uniqueId"

    /**
     * This holds the same string as kName, so both constants name the same field.
     */
    @JvmField
    val kSongName = "name"

    @JvmField
    val kSetlistId = "setlist.uniqueId"

    @JvmField
    val kSetlistPosition = "position"

    /**
     * This holds the same string as kSetlistPosition. A song's position and a setlist's position
     * are therefore stored under one key name.
     */
    @JvmField
    val kSongPosition = "position"

    /**
     * kSongSection is "section" rather than "songSection", so this path reads "section.uniqueId".
     */
    @JvmField
    val kSongSectionId = "section.uniqueId"

    @JvmField
    val kCoverFile = "coverFile"

    @JvmField
    val kCoverFileUpdatedAt = "coverFileUpdatedAt"

    @JvmField
    val kAccents = "accents"

    @JvmField
    val kDenominator = "denominator"

    @JvmField
    val kNumerator = "numerator"

    @JvmField
    val kBpm = "bpm"

    @JvmField
    val kSubdivisions = "subdivisions"

    @JvmField
    val kLength = "length"

    @JvmField
    val kCompleteName = "completeName"

    /**
     * These six keys are the UpdatedAt partners of the six meter and tempo keys just above them,
     * one for each.
     */
    @JvmField
    val kDenominatorUpdatedAt = "denominatorUpdatedAt"

    @JvmField
    val kNumeratorUpdatedAt = "numeratorUpdatedAt"

    @JvmField
    val kBpmUpdatedAt = "bpmUpdatedAt"

    @JvmField
    val kAccentsUpdatedAt = "accentsUpdatedAt"

    @JvmField
    val kSubdivisionsUpdatedAt = "subdivisionsUpdatedAt"

    @JvmField
    val kLengthUpdatedAt = "lengthUpdatedAt"

    @JvmField
    val kEmail = "email"

    @JvmField
    val kPlayedAt = "playedAt"

    @JvmField
    val kSongs = "songs"

    @JvmField
    val kTimesUsed = "timesUsed"

    @JvmField
    val kBirthday = "birthday"

    @JvmField
    val kGender = "gender"

    @JvmField
    val kLevelOfExpertise = "levelOfExpertise"

    @JvmField
    val kMusicStyle = "musicStyle"

    @JvmField
    val kInstrument = "instrument"

    @JvmField
    val kUserLevel = "userLevel"

    @JvmField
    val kMusicGroup = "musicGroup"

    @JvmField
    val kMusicTeacher = "musicTeacher"

    @JvmField
    val kSongSections = "sections"

    /**
     * Each musical style value equals its own constant name, so the stored string and the Kotlin
     * identifier match exactly. The instrument, gender and skill level values below follow the
     * same rule.
     */
    @JvmField
    val kMusicalStyleRnB = "kMusicalStyleRnB"

    @JvmField
    val kMusicalStyleHipHop = "kMusicalStyleHipHop"

    @JvmField
    val kMusicalStyleReggae = "kMusicalStyleReggae"

    @JvmField
    val kMusicalStylePop = "kMusicalStylePop"

    @JvmField
    val kMusicalStyleCountry = "kMusicalStyleCountry"

    @JvmField
    val kMusicalStyleLatin = "kMusicalStyleLatin"

    @JvmField
    val kMusicalStyleFlamenco = "kMusicalStyleFlamenco"

    @JvmField
    val kMusicalStyleJazz = "kMusicalStyleJazz"

    @JvmField
    val kMusicalStyleClassical = "kMusicalStyleClassical"

    @JvmField
    val kMusicalStyleElectronic = "kMusicalStyleElectronic"

    @JvmField
    val kMusicalStyleMetal = "kMusicalStyleMetal"

    @JvmField
    val kMusicalStyleRock = "kMusicalStyleRock"

    @JvmField
    val kMusicalStyleNotAMusician = "kMusicalStyleNotAMusician"

    @JvmField
    val kMusicalStyleNotClassified = "kMusicalStyleNotClassified"

    /**
     * The instrument set has the same two closing values as the musical styles, NotAMusician and
     * NotClassified.
     */
    @JvmField
    val kInstrumentClassKeys = "kInstrumentClassKeys"

    @JvmField
    val kInstrumentClassGuitar = "kInstrumentClassGuitar"

    @JvmField
    val kInstrumentClassBassGuitar = "kInstrumentClassBassGuitar"

    @JvmField
    val kInstrumentClassUkelele = "kInstrumentClassUkelele"

    @JvmField
    val kInstrumentClassWoodwind = "kInstrumentClassWoodwind"

    @JvmField
    val kInstrumentClassBrassReed = "kInstrumentClassBrassReed"

    @JvmField
    val kInstrumentClassBrass = "kInstrumentClassBrass"

    @JvmField
    val kInstrumentClassHighStrings = "kInstrumentClassHighStrings"

    @JvmField
    val kInstrumentClassLowStrings = "kInstrumentClassLowStrings"

    @JvmField
    val kInstrumentClassVocal = "kInstrumentClassVocal"

    @JvmField
    val kInstrumentClassPercussive = "kInstrumentClassPercussive"

    @JvmField
    val kInstrumentClassNotAMusician = "kInstrumentClassNotAMusician"

    @JvmField
    val kInstrumentClassNotClassified = "kInstrumentClassNotClassified"

    @JvmField
    val kGenderMale = "kGenderMale"

    @JvmField
    val kGenderFemale = "kGenderFemale"

    /**
     * Only three skill levels are defined, from Novice through Advanced to Professional.
     */
    @JvmField
    val kSkillLevelNovice = "kSkillLevelNovice"

    @JvmField
    val kSkillLevelAdvanced = "kSkillLevelAdvanced"

    @JvmField
    val kSkillLevelProfessional = "kSkillLevelProfessional"

    @JvmField
    val setlistCoverSize = 200

    /**
     * This is a fixed file name, so every setlist cover uses the same name.
     */
    @JvmField
    val setlistCoverName = "image.jpg"

    /**
     * The product 20 * 1024 evaluates to 20480.
     */
    @JvmField
    val setlistCoverLimitedSize = 20 * 1024
}
