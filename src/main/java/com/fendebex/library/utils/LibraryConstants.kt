/*
 * Holds the string keys and fixed values that the library layer shares. These are Parse column
 * names used in queries, profile choice identifiers, Parse class names and local pinning labels,
 * plus a few setlist cover image settings. Every value is a compile-time constant, so it is
 * inlined where it is used, and a change takes effect only when the using code is recompiled.
 */
package com.fendebex.library.utils

object LibraryConstants {
    /**
     * Cover image settings for setlists; the two numbers carry no unit in this object, so check
     * where they are used before changing them.
     */
    const val setlistCoverName = "image.jpg"
    const val setlistCoverSize = 200
    const val setlistCoverLimitedSize = 20480
    /**
     * The value repeats the constant's own name, the same pattern the profile choice keys below
     * follow.
     */
    const val klibraryCreateSetlistNamePlaceholder = "LIBRARY_CREATE_SETLIST_NAME_PLACEHOLDER"

    // Parse
    const val kObjectId = "objectId"

    /**
     * [Library]
     */
    const val kLibrary = "library"

    /**
     * [LibraryRecord]
     */
    const val kLibraryId = "libraryId"

    /**
     * The models' unique identifier
     */
    const val kUniqueId = "uniqueId"

    /**
     * ModelVersion String, sentinel for any model changes
     * since cloud record creation.
     */
    const val kModelVersion = "modelVersion"

    /**
     * [SongSection]
     */
    const val kCoverFileUpdatedAt = "coverFileUpdatedAt"
    /**
     * Each SongSection field key here has a matching UpdatedAt key with the same stem, so renaming
     * one means renaming its partner.
     */
    const val kCoverFile = "coverFile"
    const val kSubdivisionsUpdatedAt = "subdivisionsUpdatedAt"
    const val kSubdivisions = "subdivisions"
    const val kAccentsUpdatedAt = "accentsUpdatedAt"
    const val kAccents = "accents"
    const val kLengthUpdatedAt = "lengthUpdatedAt"
    const val kLength = "length"
    const val kDenominatorUpdatedAt = "denominatorUpdatedAt"
    const val kDenominator = "denominator"
    const val kNumeratorUpdatedAt = "numeratorUpdatedAt"
    const val kNumerator = "numerator"
    const val kBpmUpdatedAt = "bpmUpdatedAt"
    const val kBpm = "bpm"
    const val kNameUpdatedAt = "nameUpdatedAt"
    const val kName = "name"

    /**
     * [Song]
     */
    const val kNext = "next"
    const val kPrevious = "previous"
    /**
     * kSongSections ("sections") and kSongSectionIds ("songSectionIds") are distinct columns, and
     * only the second has an UpdatedAt key of its own.
     */
    const val kSongSections = "sections"
    const val kSongSectionIdsUpdatedAt = "songSectionIdsUpdatedAt"
    const val kSongSectionIds = "songSectionIds"
    const val kSetlist = "setlist"

    /**
     * [SetlistSongIndex]
     */
    const val kSetlistPosition = "position"
    const val kSongSection = "section"
    /**
     * Dotted keys such as this one, kSongsSectionsArray, kSongId and kSetlistId are two-part paths
     * made of a relation key and a nested key, so renaming either part changes the path.
     */
    const val kSongSectionId = "section.uniqueId"

    /**
     * [Setlist]
     */
    const val kSongIdsUpdatedAt = "songIdsUpdatedAt"
    const val kSongIds = "songIds"
    const val kSongsSectionsArray = "songs.sections"
    const val kSong = "song"
    const val kSongId = "song.uniqueId"
    const val kSongs = "songs"

    /**
     * [Setlist]
     */
    const val kIsGroupLibrary = "isGroupLibrary"
    const val kOwner = "owner"

    /**
     * [User]
     */
    const val kUserLevel = "userLevel"
    /**
     * Keys of user profile columns. kDeletedLocally also sits in this group, and
     * LibraryHelper.createQueryForLocalData keeps only records where it equals false.
     */
    const val kBirthday = "birthday"
    const val kGender = "gender"
    const val kEmail = "email"
    const val kMusicTeacher = "musicTeacher"
    const val kLevelOfExpertise = "levelOfExpertise"
    const val kMusicStyle = "musicStyle"
    const val kInstrument = "instrument"
    const val kMusicGroup = "musicGroup"
    const val kCompleteName = "completeName"
    const val kPlayedAt = "playedAt"
    const val kTimesUsed = "timesUsed"
    const val kDeletedLocally = "deletedLocally"

    /**
     * [Particular]
     */
    const val kSkillLevelNovice = "kSkillLevelNovice"
    /**
     * Each profile choice key equals its own identifier text, so changing the text changes the
     * value that is written and matched.
     */
    const val kSkillLevelAdvanced = "kSkillLevelAdvanced"
    const val kSkillLevelProfessional = "kSkillLevelProfessional"
    const val kGenderFemale = "kGenderFemale"
    const val kGenderMale = "kGenderMale"
    const val kInstrumentClassBassGuitar = "kInstrumentClassBassGuitar"
    const val kInstrumentClassBrass = "kInstrumentClassBrass"
    const val kInstrumentClassBrassReed = "kInstrumentClassBrassReed"
    const val kInstrumentClassGuitar = "kInstrumentClassGuitar"
    const val kInstrumentClassHighStrings = "kInstrumentClassHighStrings"
    const val kInstrumentClassKeys = "kInstrumentClassKeys"
    const val kInstrumentClassLowStrings = "kInstrumentClassLowStrings"
    const val kInstrumentClassNotAMusician = "kInstrumentClassNotAMusician"
    const val kInstrumentClassNotClassified = "kInstrumentClassNotClassified"
    const val kInstrumentClassPercussive = "kInstrumentClassPercussive"
    const val kInstrumentClassUkelele = "kInstrumentClassUkelele"
    const val kInstrumentClassVocal = "kInstrumentClassVocal"
    const val kInstrumentClassWoodwind = "kInstrumentClassWoodwind"
    const val kMusicalStyleClassical = "kMusicalStyleClassical"
    const val kMusicalStyleCountry = "kMusicalStyleCountry"
    const val kMusicalStyleElectronic = "kMusicalStyleElectronic"
    const val kMusicalStyleFlamenco = "kMusicalStyleFlamenco"
    const val kMusicalStyleHipHop = "kMusicalStyleHipHop"
    const val kMusicalStyleJazz = "kMusicalStyleJazz"
    const val kMusicalStyleLatin = "kMusicalStyleLatin"
    const val kMusicalStyleMetal = "kMusicalStyleMetal"
    const val kMusicalStyleNotAMusician = "kMusicalStyleNotAMusician"
    const val kMusicalStyleNotClassified = "kMusicalStyleNotClassified"
    const val kMusicalStylePop = "kMusicalStylePop"
    const val kMusicalStyleReggae = "kMusicalStyleReggae"
    const val kMusicalStyleRnB = "kMusicalStyleRnB"
    const val kMusicalStyleRock = "kMusicalStyleRock"


    /**
     * Dotted path to a setlist's uniqueId, declared apart from the Setlist keys above.
     */
    const val kSetlistId = "setlist.uniqueId"

    /**
     * [Library] PINNING
     */
    const val kLibraryPinningKey = "com.fendebex.metronome.library"
    /**
     * Literal labels whose values repeat their own names, like the profile choice keys.
     */
    const val kPersonalLibraryId = "kPersonalLibraryId"
    const val kPrivateLibraryId = "kPrivateLibraryId"
    const val kLibraryModelVersion = "1.0.0"
    /**
     * Begins with an apostrophe so it can follow an owner's name, for example "<owner>" joined
     * with this gives "<owner>'s Personal Library".
     */
    const val kLibraryNamePersonal = "'s Personal Library"
    const val kLibraryNamePrivate = "Private Library"
    /**
     * Names of the Parse classes as plain strings, for code that refers to a class by name rather
     * than by type.
     */
    const val kSongClassName = "Song"
    const val kSongSectionClassName = "SongSection"
    const val kSongSectionIndexClassName = "SongSectionIndex"
    const val kLibrarySongIndexClassName = "LibrarySongIndex"
    const val kLibrarySetlistIndexClassName = "LibrarySetlistIndex"
    const val kSetlistSongIndexClassName = "SetlistSongIndex"
    const val kSetlistClassName = "Setlist"
    /**
     * Labels that group pinned objects by class in the local datastore. Two of them, "songindex"
     * and "songlibraryindex", differ only by a prefix, so every label has to stay distinct.
     */
    const val kSongPinningKey = "com.fendebex.metronome.song"
    const val kSetlistPinningKey = "com.fendebex.metronome.setlist"
    const val kSongSectionPinningKey = "com.fendebex.metronome.songsection"
    const val kSongSectionIndexPinningKey = "com.fendebex.metronome.songsectionindex"
    const val kLibrarySongIndexPinningKey = "com.fendebex.metronome.songlibraryindex"
    const val kLibrarySetlistIndexPinningKey = "com.fendebex.metronome.setlistlibraryindex"
    const val kSetlistSongIndexPinningKey = "com.fendebex.metronome.songindex"
    /**
     * kSetlistPosition and kSongPosition both equal "position", and kName and kSongName both equal
     * "name"; changing one of a pair does not change the other.
     */
    const val kSongPosition = "position"
    const val kSongName = "name"
}
