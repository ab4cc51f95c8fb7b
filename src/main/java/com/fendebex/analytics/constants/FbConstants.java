/*
 * Holds the string keys used for analytics reporting. The first group names events: app opens,
 * home card opens, first use of each wearable and metronome sessions. The second names user
 * properties or event parameters, such as profile details, owned devices and music background.
 * Fields in an interface are implicitly public, static and final, so every class that implements
 * or references it shares these same values.
 */
package com.fendebex.analytics.constants;

public interface FbConstants {

    /**
     * The right-hand strings are the values that get sent, not the field names, so editing one
     * changes what is recorded for that event.
     */
    public static String kFBEventNameAppOpen                            = "App Opens";
    public static String kFBEventHomeCardName                           = "Card Name";
    public static String kFBEventHomeCardOpened                         = "Home Card";
    public static String kFBEventNameCoreFirstUse                       = "Core First Use";
    public static String kFBEventNameSBPFirstUse                        = "SBP Fist Use";
    public static String kFBEventNameMetronomeSession                   = "Metronome Session";

    /**
     * Several property keys differ from their field names; for example
     * kFBEventParameterLevelOfExpertise sends "Skill Level" and
     * kFBEventParameterNumberOfConnectedCores sends "Number of Core".
     */
    public static String kFBEventParameterName                          = "Name";
    public static String kFBEventParameterEmail                         = "Email";
    public static String kFBEventParameterBirthday                      = "Birthday";
    public static String kFBEventParameterGender                        = "Gender";
    public static String kFBEventParameterSBPOwner                      = "SBP Owner";
    public static String kFBEventParameterCoreSteelUser                 = "Core Steel User";
    public static String kFBEventParameterCorePolycarbonateUser         = "Core Polycarbonate User";
    public static String kFBEventParameterNumberOfConnectedCores        = "Number of Core";
    public static String kFBEventParameterNumberOfConnectedPulses       = "Number of SBP";
    public static String kFBEventParameterMultipleWearableUser          = "Multiple Wearable User";
    public static String kFBEventParameterLevelOfExpertise              = "Skill Level";
    public static String kFBEventParameterUserLevel                     = "User Level";
    public static String kFBEventParameterCountry                       = "Country";
    public static String kFBEventParameterInstrument                    = "Instrument";
    public static String kFBEventParameterMusicTeacher                  = "Music Teacher";
    public static String kFBEventParameterMusicStyle                    = "Music Style";
    public static String kFBEventParameterMemberOfGroup                 = "Music Group";

}
