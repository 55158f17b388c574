/*
 * Carries one picked PDF's name, URI string and size text from one component to another. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, name then uri
 * then size, or they arrive swapped. CREATOR is what the platform calls to rebuild the object.
 */
package com.pelbelor.bu.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PDF found on storage: display name, file URI string and size in bytes (as text). Parcelable so
 * the picker can return it as an intent extra.
 */
public class PdfFilePickerModel implements Parcelable {

    private final String name;
    private final String uri;
    private final String size;

    public PdfFilePickerModel(String name, String uri, String size) {
        this.name = name;
        this.uri = uri;
        this.size = size;
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; a null written there reads back as
     * null.
     */
    protected PdfFilePickerModel(Parcel in) {
        name = in.readString();
        uri = in.readString();
        size = in.readString();
    }

    public static final Creator<PdfFilePickerModel> CREATOR = new Creator<PdfFilePickerModel>() {
        @Override
        public PdfFilePickerModel createFromParcel(Parcel in) {
            return new PdfFilePickerModel(in);
        }

        @Override
        public PdfFilePickerModel[] newArray(int size) {
            return new PdfFilePickerModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uri);
        dest.writeString(size);
    }
}
