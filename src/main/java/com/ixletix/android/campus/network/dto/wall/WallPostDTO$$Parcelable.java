/*
 * Flattens a WallPostDTO into an Android Parcel and rebuilds it from one. writeToParcel and the
 * CREATOR each start a fresh IdentityCollection and then call the static write or read. Both use
 * the same layout: an int identity key first, followed by the fields only when the instance is new
 * to this parcel. A key that was already seen stands for an instance written earlier, so read
 * returns that instance instead of building another. getParcel hands the wrapped or rebuilt DTO
 * back to callers.
 */
package com.ixletix.android.campus.network.dto.wall;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * write and read must handle the fields in the same order: wall_feed_item_id, wall_post_id,
 * wall_context_id, wall_type, wall_context_name, create_user_id, posterData_id,
 * posterData_fullname, posterData_picture, posterData_picture_thumbnail_url,
 * posterData_instructor_role, isAnnouncement, post_text, post_content_type, attachment_entry_id,
 * attachment_title, file_found, file_name, file_data, date_updated, date_updated_formatted,
 * dateNewPost, iLike, num_of_likes, num_of_comments. Any change must update both methods.
 */
public class WallPostDTO$$Parcelable implements Parcelable, ParcelWrapper<com.ixletix.android.campus.network.dto.wall.WallPostDTO> {

/**
 * Android finds this through the public static field named CREATOR to rebuild the wrapper; it
 * unwraps through read with its own IdentityCollection.
 */
public static final WallPostDTO$$Parcelable.Creator$$0 CREATOR = new Creator$$0();
/**
 * The wrapped DTO; set once by the constructor and returned as is by getParcel.
 */
private WallPostDTO item;

public WallPostDTO$$Parcelable(WallPostDTO item$$2) {
    item = item$$2;
}

public void writeToParcel(Parcel parcel$$0, int flags) {
    // Keys are only meaningful within one parcel, so each top-level write gets a new collection,
    // matching the new one made in createFromParcel.
    write(item, parcel$$0, flags, new IdentityCollection());
}

public static void write(WallPostDTO item, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
    int key = identityMap$$0.getKey(item);
    // A known key means this same instance already went into this parcel, so only its key is
    // written, and the read side resolves it to the object it built earlier.
    if (key != -1) {
        parcel$$0.writeInt(key);
    } else {
        // A new item gets a key first, followed by its fields; booleans go as 1 or 0.
        parcel$$0.writeInt(identityMap$$0.put(item));
        parcel$$0.writeInt(item.wall_feed_item_id);
        parcel$$0.writeInt(item.wall_post_id);
        parcel$$0.writeInt(item.wall_context_id);
        parcel$$0.writeString(item.wall_type);
        parcel$$0.writeString(item.wall_context_name);
        parcel$$0.writeInt(item.create_user_id);
        parcel$$0.writeInt(item.posterData_id);
        parcel$$0.writeString(item.posterData_fullname);
        parcel$$0.writeString(item.posterData_picture);
        parcel$$0.writeString(item.posterData_picture_thumbnail_url);
        parcel$$0.writeInt(item.posterData_instructor_role);
        parcel$$0.writeInt(item.isAnnouncement ? 1 : 0);
        parcel$$0.writeString(item.post_text);
        parcel$$0.writeString(item.post_content_type);
        parcel$$0.writeString(item.attachment_entry_id);
        parcel$$0.writeString(item.attachment_title);
        parcel$$0.writeString(item.file_found);
        parcel$$0.writeString(item.file_name);
        parcel$$0.writeString(item.file_data);
        parcel$$0.writeString(item.date_updated);
        parcel$$0.writeString(item.date_updated_formatted);
        parcel$$0.writeString(item.dateNewPost);
        parcel$$0.writeInt(item.iLike);
        parcel$$0.writeInt(item.num_of_likes);
        parcel$$0.writeInt(item.num_of_comments);
    }
}

@Override
public int describeContents() {
    // No field is a file descriptor, so no content flags are reported.
    return 0;
}

public WallPostDTO getParcel() {
    return item;
}

public static WallPostDTO read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
    int id = parcel$$0.readInt();
    if (identityMap$$0.containsKey(id)) {
        // A reserved key has no finished object behind it yet, so there is nothing valid to return
        // and reading stops.
        if (identityMap$$0.isReserved(id)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // Returning the stored instance keeps shared references shared after unparcelling, since
        // repeats were written as key only.
        return (WallPostDTO) identityMap$$0.get(id);
    } else {
        // The slot is reserved and the new instance put under it before any field is read, so a
        // later reference to the same key finds this object.
        int key = identityMap$$0.reserve();
        WallPostDTO item = new WallPostDTO();
        identityMap$$0.put(key, item);
        item.wall_feed_item_id = parcel$$0.readInt();
        item.wall_post_id = parcel$$0.readInt();
        item.wall_context_id = parcel$$0.readInt();
        item.wall_type = parcel$$0.readString();
        item.wall_context_name = parcel$$0.readString();
        item.create_user_id = parcel$$0.readInt();
        item.posterData_id = parcel$$0.readInt();
        item.posterData_fullname = parcel$$0.readString();
        item.posterData_picture = parcel$$0.readString();
        item.posterData_picture_thumbnail_url = parcel$$0.readString();
        item.posterData_instructor_role = parcel$$0.readInt();
        // write emits only 1 or 0, so 1 gives true and every other value gives false.
        item.isAnnouncement = parcel$$0.readInt() == 1;
        item.post_text = parcel$$0.readString();
        item.post_content_type = parcel$$0.readString();
        item.attachment_entry_id = parcel$$0.readString();
        item.attachment_title = parcel$$0.readString();
        item.file_found = parcel$$0.readString();
        item.file_name = parcel$$0.readString();
        item.file_data = parcel$$0.readString();
        item.date_updated = parcel$$0.readString();
        item.date_updated_formatted = parcel$$0.readString();
        item.dateNewPost = parcel$$0.readString();
        item.iLike = parcel$$0.readInt();
        item.num_of_likes = parcel$$0.readInt();
        item.num_of_comments = parcel$$0.readInt();
        // The parcel position now sits after num_of_comments, ready for whatever the caller wrote
        // next.
        return item;
    }
}

public static final class Creator$$0 implements Parcelable.Creator<WallPostDTO$$Parcelable> {

    @Override
    public WallPostDTO$$Parcelable createFromParcel(Parcel parcel$$0) {
        return new WallPostDTO$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public WallPostDTO$$Parcelable[] newArray(int size) {
        // Elements start as null; Android fills them through createFromParcel.
        return new WallPostDTO$$Parcelable[size];
    }
}
}
