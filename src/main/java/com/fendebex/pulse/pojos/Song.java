/*
 * Models a song as an ordered list of sections. When constructed, it derives the song's total
 * measure count and play time from those sections and caches them in fields. The totals and the
 * sections travel across Android parcels, and getParseSong writes them into a Parse "Song" object
 * with one nested "SongSection" object per section.
 */
package com.fendebex.pulse.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;

import java.util.ArrayList;

public class Song implements Parcelable{

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Parse id of the stored song. Both constructors set it, but getParseSong does not write it
     * into the object it builds.
     */
    String objectId;
    String name;
    ArrayList<SongSection> songSections;
    /**
     * Taken from the first section's bpm. It stays 0 when the list is null or empty, and no getter
     * exposes it.
     */
    int startBPM;
    int lengthInMeasures;
    float lengthInSeconds;
    /**
     * A null list skips every derived value, so startBPM, lengthInMeasures and lengthInSeconds
     * stay 0. An empty list gives totals of 0.
     */
    public Song(String objectId, String name, ArrayList<SongSection> songSections){
        this.name = name;
        this.songSections = songSections;
        this.objectId = objectId;
        if(songSections != null){
            if(songSections.size() > 0) {
                startBPM = songSections.get(0).getBpm();
            }
            updateLengthOfMeasures();
            setTotalTimeInSeconds();
        }
    }

    /**
     * Sums each section's beats times the milliseconds per beat, then divides by 1000. Example: a
     * 4/4 section at 120 bpm over 8 measures gives 4 × 8 × 500 / 1000 = 16 seconds. The product is
     * float because getIntervalInMillis returns float, so fractional seconds are kept. Only the
     * numerator counts beats; the denominator is not used.
     */
    private void setTotalTimeInSeconds() {
        float totalTimeInSeconds = 0;
        for(int i = 0; i<songSections.size(); i++) {
            int numerator = songSections.get(i).getNumerator();
            int bpm = songSections.get(i).getBpm();
            int numberOfMeasures = songSections.get(i).getNumberOfMeasures();
            totalTimeInSeconds += numerator * numberOfMeasures * getIntervalInMillis(bpm)/1000;
        }
        lengthInSeconds = totalTimeInSeconds;
    }

    public float getTotalTimeInSeconds(){
        return lengthInSeconds;
    }

    /**
     * Adds up numberOfMeasures over all sections, so sections of 8 and 4 measures give 12.
     */
    private void updateLengthOfMeasures() {
        int lengthOfMeasures = 0;
        for(int i = 0; i<songSections.size(); i++){
            lengthOfMeasures += songSections.get(i).getNumberOfMeasures();
        }
        lengthInMeasures = lengthOfMeasures;
    }

    /**
     * Inserts at the given index and shifts later sections; ArrayList throws
     * IndexOutOfBoundsException outside 0..size. The cached totals and startBPM are not
     * recomputed.
     */
    public void addSongSection(SongSection sectionarg, int position){
        songSections.add(position,sectionarg);
    }

    /**
     * Reads the time signature of the first section only, or returns 0 when there are no sections.
     */
    public int getNumerator(){
        int numerator = 0;
        if(songSections != null && songSections.size()>0)
            numerator = songSections.get(0).getNumerator();
        return numerator;
    }

    /**
     * Returns the first section's denominator, or 0 with no sections.
     */
    public int getDeniminator(){
        int numerator = 0;
        if(songSections != null && songSections.size()>0)
            numerator = songSections.get(0).getDenominator();
        return numerator;
    }

    /**
     * Milliseconds per beat, so 120 bpm gives 500. A bpm of 0 gives float infinity rather than an
     * exception.
     */
    public float getIntervalInMillis(int bpm){
        return 60*1000f/bpm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SongSection> getSongSections() {
        return songSections;
    }

    /**
     * Replaces the list without recomputing lengthInMeasures or lengthInSeconds.
     */
    public void setSongSections(ArrayList<SongSection> songSections) {
        this.songSections = songSections;
    }

    public int getLengthInMeasures() {
        return lengthInMeasures;
    }

    /**
     * Builds an unsaved Parse object. "length" is the cached measure count, and each section's
     * "position" records its list index.
     */
    public ParseObject getParseSong(){
        ParseObject parseSong = new ParseObject("Song");
        parseSong.put("name", getName());
        parseSong.put("length", getLengthInMeasures());
        ArrayList<ParseObject> parseSections = new ArrayList<>();
        for(int i=0; i<getSongSections().size();i++){
            SongSection songSection = getSongSections().get(i);
            ParseObject sectionObject = new ParseObject("SongSection");
            sectionObject.put("bpm", songSection.getBpm());
            sectionObject.put("position",i);
            sectionObject.put("bpm", songSection.getBpm());
            sectionObject.put("length", songSection.getNumberOfMeasures());
            sectionObject.put("subdivisions",songSection.getSubdivisions());
            sectionObject.put("accents", songSection.getAccents());
            sectionObject.put("numerator", songSection.getNumerator());
            sectionObject.put("denominator", songSection.getDenominator());
            parseSections.add(sectionObject);
        }
        parseSong.put("SongSection", parseSections);
        return parseSong;
    }

    public void setLengthInMeasures(int lengthInMeasures) {
        this.lengthInMeasures = lengthInMeasures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is read positionally, so this write order must match the read order in the
        // Parcel constructor exactly.
        dest.writeString(this.name);
        dest.writeInt(this.startBPM);
        dest.writeInt(this.lengthInMeasures);
        dest.writeFloat(this.lengthInSeconds);
        dest.writeString(this.objectId);
        dest.writeTypedList(songSections);
    }

    protected Song(Parcel in) {
        this.name = in.readString();
        this.startBPM = in.readInt();
        this.lengthInMeasures = in.readInt();
        this.lengthInSeconds = in.readFloat();
        this.objectId = in.readString();
        // Sections are rebuilt through SongSection.CREATOR, matching writeTypedList in
        // writeToParcel.
        this.songSections = in.createTypedArrayList(SongSection.CREATOR);
    }

    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
