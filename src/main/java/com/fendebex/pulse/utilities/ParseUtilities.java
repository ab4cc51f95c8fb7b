/*
 * Stores and reads app data in the Parse local datastore through static helpers. Device records
 * live in the "devices" class and are matched by a "uuid" field that holds the device's address.
 * saveDeviceLocally and sveformsLocally look a record up in the background and pin changes, while
 * getWaveformsFromLocal reads one on the calling thread. getParseSetlists and getParseSongs also
 * block the caller and return null on error. buildSongSections turns SongSection values into
 * unsaved "SongSection" Parse objects.
 */
package com.fendebex.pulse.utilities;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.pojos.SongSection;

import java.util.ArrayList;
import java.util.List;

public class ParseUtilities {
    /**
     * Creates or updates the device record asynchronously, so the method returns before the lookup
     * finishes. Pin results are ignored.
     */
    public static void saveDeviceLocally(final PulseDevice device){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.whereEqualTo("uuid", device.getAddress());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject foundDevice, ParseException e) {
                // Only the result is tested, not e, so both a failed lookup and no match lead to a
                // new record with every field set and discreetMode off.
                if(foundDevice == null){
                    ParseObject parseDevice = new ParseObject("devices");
                    parseDevice.put("uuid",device.getAddress());
                    parseDevice.put("name",device.getName());
                    parseDevice.put("colorCodeOne",device.getFirstColorCode());
                    parseDevice.put("colorCodeTwo",device.getColor(1));
                    parseDevice.put("colorCodeThree",device.getColor(2));
                    parseDevice.put("waveform_0",device.getStandardWaveform());
                    parseDevice.put("waveform_1",device.getAccent1Waveform());
                    parseDevice.put("waveform_2",device.getAccent2Waveform());
                    parseDevice.put("discreetMode",false);
                    parseDevice.pinInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                        }
                    });
                }else {
                    // An existing record gets only its discreet mode, name and first color
                    // refreshed; the other colors and the waveforms keep their stored values.
                    foundDevice.put("discreetMode", device.getDiscreetMode());
                    foundDevice.put("name", device.getName());
                    foundDevice.put("colorCodeOne", device.getFirstColorCode());
                    foundDevice.pinInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                        }
                    });
                }
            }
        });
    }
    /**
     * Runs a blocking query on the calling thread. Setlists come back in ascending "position"
     * order, with their songs and each song's sections fetched in the same query. On a
     * ParseException the error is printed and null is returned.
     */
    public static List<ParseSetlist> getParseSetlists() {
        ParseQuery<ParseSetlist> query = ParseQuery.getQuery(ParseSetlist.class);
        query.orderByAscending("position");
        query.fromLocalDatastore();
        query.include("songs.sections");
        List<ParseSetlist> parseSetlists = null;
        try {
            parseSetlists = query.find();
        } catch (ParseException e) {
            System.out.println("error while finding setlists"+e.getMessage());
        }
        return parseSetlists;
    }

    /**
     * Blocks like getParseSetlists, with sections included. It returns null rather than an empty
     * list when the query throws.
     */
    public static List<ParseSong> getParseSongs(){
        ParseQuery<ParseSong> query = ParseQuery.getQuery(ParseSong.class);
        query.fromLocalDatastore();
        query.include("sections");
        List<ParseSong> songs = null;
        try {
            songs = query.find();
        } catch (ParseException e) {
            System.out.println("getting songs" + e.getMessage());
        }
        return songs;
    }

    /**
     * Mirrors the section mapping in Song.getParseSong but also stores the song's name as a plain
     * string in "Song"; "position" is the list index. The objects are not saved here, and an empty
     * input gives an empty result.
     */
    public static List<ParseObject> buildSongSections(String songName,ArrayList<SongSection> songSections){
        ArrayList<ParseObject> parseSections = new ArrayList<>();
        for(int i=0; i<songSections.size();i++){
            ParseObject sectionObject = new ParseObject("SongSection");
            sectionObject.put("Song", songName);
            sectionObject.put("position",i);
            sectionObject.put("bpm", songSections.get(i).getBpm());
            sectionObject.put("length", songSections.get(i).getNumberOfMeasures());
            sectionObject.put("subdivisions",songSections.get(i).getSubdivisions());
            sectionObject.put("accents", songSections.get(i).getAccents());
            sectionObject.put("numerator", songSections.get(i).getNumerator());
            sectionObject.put("denominator", songSections.get(i).getDenominator());
            parseSections.add(sectionObject);
        }
        return parseSections;
    }

    /**
     * Updates the three waveform fields of an existing device record in the background, so the
     * array must hold at least three values. No match or a failed lookup leaves the store
     * untouched with no report, and success is only logged.
     */
    public static void sveformsLocally(String deviceUUID, final int[] waveforms){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.whereEqualTo("uuid", deviceUUID);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject parseDevice, ParseException e) {
                if( e == null){
                    if(parseDevice != null) {
                        parseDevice.put("waveform_0",waveforms[0]);
                        parseDevice.put("waveform_1",waveforms[1]);
                        parseDevice.put("waveform_2",waveforms[2]);
                        parseDevice.pinInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e==null){
                                    System.out.println("waveforms saved");
                                }
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Reads the three waveforms on the calling thread. When no record matches, getFirst throws a
     * ParseException, so the method returns null and callers must check for it. Otherwise the
     * array holds waveform_0 to waveform_2 in order.
     */
    public static int[] getWaveformsFromLocal(String deviceUUID){
        int[] waveforms = new int[3];
        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.whereEqualTo("uuid", deviceUUID);
        ParseObject parseDevice;
        try {
            parseDevice = query.getFirst();
            waveforms[0] = parseDevice.getInt("waveform_0");
            waveforms[1] = parseDevice.getInt("waveform_1");
            waveforms[2] = parseDevice.getInt("waveform_2");
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return waveforms;
    }
}
