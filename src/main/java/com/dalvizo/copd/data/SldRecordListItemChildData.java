/*
 * One record entry that can be passed between Android components as a Parcelable. writeToParcel
 * writes eight strings and then delType as an int; the Parcel constructor, reached through
 * CREATOR, reads them back the same way. The only declared constructor takes a Parcel.
 */
package com.dalvizo.copd.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SldRecordListItemChildData implements Parcelable{
    public String id;
    public String recordTime;
    /**
     * 是否有配药
     * */
    public String hasPills;
    public String source;
    public String dateStr;
    public String type;
    public String sourceType;
    public String isSmooth;
    /**
     * Starts at 0; the Parcel constructor replaces it with the int that writeToParcel wrote last.
     */
    public int delType = 0;

    /**
     * Reads fields in exactly the order writeToParcel writes them: eight strings, then delType as
     * an int. Changing one order without the other misassigns every later field.
     */
    protected SldRecordListItemChildData(Parcel in) {
        id = in.readString();
        recordTime = in.readString();
        hasPills = in.readString();
        source = in.readString();
        dateStr = in.readString();
        type = in.readString();
        sourceType = in.readString();
        isSmooth = in.readString();
        delType = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; createFromParcel
     * simply delegates to the Parcel constructor.
     */
    public static final Creator<SldRecordListItemChildData> CREATOR = new Creator<SldRecordListItemChildData>() {
        @Override
        public SldRecordListItemChildData createFromParcel(Parcel in) {
            return new SldRecordListItemChildData(in);
        }

        @Override
        public SldRecordListItemChildData[] newArray(int size) {
            return new SldRecordListItemChildData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so no special content flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is ignored; a null string field is written as null and read back as
        // null.
        parcel.writeString(id);
        parcel.writeString(recordTime);
        parcel.writeString(hasPills);
        parcel.writeString(source);
        parcel.writeString(dateStr);
        parcel.writeString(type);
        parcel.writeString(sourceType);
        parcel.writeString(isSmooth);
        parcel.writeInt(delType);
    }
}
