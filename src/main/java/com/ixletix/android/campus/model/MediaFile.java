/*
 * A parcelable description of an image or video: its type, source URI, optional compressed URI,
 * title, folder, and the entry id set after upload. Parcel writing and reading must use the same
 * field order. Equality and hashing ignore the upload-related fields.
 */
package com.ixletix.android.campus.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile implements Parcelable {

    /**
     * Holds Type.IMAGE (0) or Type.VIDEO (1), but no other value is rejected.
     */
    private int  type;
    private String uri;
    private String compressedUri;
    private String title;
    private String folderName;

    // entry id of uploaded media file
    private String entryId;

    /**
     * Leaves type at 0, so an object built this way reports isImage() as true.
     */
    public MediaFile() {
    }

    public MediaFile(int type, String uri) {
        this.type = type;
        this.uri = uri;
    }

    public MediaFile(int type, String uri, String title) {
        this.type = type;
        this.uri = uri;
        this.title = title;
    }

    public MediaFile(int type, String uri, String title, String folderName) {
        this.type = type;
        this.uri = uri;
        this.title = title;
        this.folderName = folderName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isImage() {
        return type == Type.IMAGE;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getCompressedUri() {
        return compressedUri;
    }

    public void setCompressedUri(String compressedUri) {
        this.compressedUri = compressedUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any type other than IMAGE maps to "video", including values outside Type.
     */
    public String getStringType() {
        return type == Type.IMAGE ? "image" : "video";
    }

    public String getPostContentType() {
        return type == Type.IMAGE ? "wall-attachment-photo" : "wall-attachment-video";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is type, uri, title, folderName, entryId, compressedUri. It must match the
        // Parcel constructor, or fields will be read into the wrong slots.
        dest.writeInt(this.type);
        dest.writeString(this.uri);
        dest.writeString(this.title);
        dest.writeString(this.folderName);
        dest.writeString(this.entryId);
        dest.writeString(this.compressedUri);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected MediaFile(Parcel in) {
        this.type = in.readInt();
        this.uri = in.readString();
        this.title = in.readString();
        this.folderName = in.readString();
        this.entryId = in.readString();
        this.compressedUri = in.readString();
    }

    public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
        public MediaFile createFromParcel(Parcel source) {
            return new MediaFile(source);
        }

        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    public static final class Type {
        public static final int IMAGE = 0;
        public static final int VIDEO = 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaFile mediaFile = (MediaFile) o;

        // Compares only type, uri, title and folderName, treating two nulls as equal. Two files
        // that differ only in entryId or compressedUri are equal.
        if (type != mediaFile.type) return false;
        if (uri != null ? !uri.equals(mediaFile.uri) : mediaFile.uri != null) return false;
        if (title != null ? !title.equals(mediaFile.title) : mediaFile.title != null) return false;
        return !(folderName != null ? !folderName.equals(mediaFile.folderName) : mediaFile.folderName != null);

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals. For example, type 1 with all strings null gives 1,
        // then 31, 961, and finally 29791.
        int result = type;
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (folderName != null ? folderName.hashCode() : 0);
        return result;
    }
}
