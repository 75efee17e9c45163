/*
 * Lets Android pass a WallLikeDTO through a Parcel. writeToParcel and createFromParcel each start
 * a new IdentityCollection and give it to the static write and read, which use it to map keys to
 * instances. An instance already written in the same parcel is stored only as its key, so repeats
 * of one like come back as one shared object.
 */
package com.ixletix.android.campus.network.dto.wall;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * write and read must handle the fields in the same order: userid, fullname, picture. Any change
 * must update both methods.
 */
public class WallLikeDTO$$Parcelable implements Parcelable, ParcelWrapper<com.ixletix.android.campus.network.dto.wall.WallLikeDTO> {

public static final WallLikeDTO$$Parcelable.Creator$$0 CREATOR = new Creator$$0();
private WallLikeDTO item;

public WallLikeDTO$$Parcelable(WallLikeDTO item$$2) {
    item = item$$2;
}

public void writeToParcel(Parcel parcel$$0, int flags) {
    write(item, parcel$$0, flags, new IdentityCollection());
}

public static void write(WallLikeDTO item, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
    // getKey gives -1 for an item not yet written into this parcel; any other value is the key
    // from its earlier write, and only that int is stored.
    int key = identityMap$$0.getKey(item);
    if (key != -1) {
        parcel$$0.writeInt(key);
    } else {
        // A new item gets a key first, followed by its three fields.
        parcel$$0.writeInt(identityMap$$0.put(item));
        parcel$$0.writeInt(item.userid);
        parcel$$0.writeString(item.fullname);
        parcel$$0.writeString(item.picture);
    }
}

@Override
public int describeContents() {
    // 0 because the parcel carries no file descriptors.
    return 0;
}

public WallLikeDTO getParcel() {
    return item;
}

public static WallLikeDTO read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
    int id = parcel$$0.readInt();
    if (identityMap$$0.containsKey(id)) {
        // A key that is reserved but not yet filled means an instance refers back to itself while
        // it is still being built.
        if (identityMap$$0.isReserved(id)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (WallLikeDTO) identityMap$$0.get(id);
    } else {
        // The key is reserved before the fields are read, so the nth new item read gets the key
        // write gave the nth new item.
        int key = identityMap$$0.reserve();
        WallLikeDTO item = new WallLikeDTO();
        identityMap$$0.put(key, item);
        item.userid = parcel$$0.readInt();
        item.fullname = parcel$$0.readString();
        item.picture = parcel$$0.readString();
        return item;
    }
}

public static final class Creator$$0 implements Parcelable.Creator<WallLikeDTO$$Parcelable> {

    @Override
    public WallLikeDTO$$Parcelable createFromParcel(Parcel parcel$$0) {
        // Each read starts a new collection, so keys from one parcel never resolve to objects from
        // another.
        return new WallLikeDTO$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public WallLikeDTO$$Parcelable[] newArray(int size) {
        return new WallLikeDTO$$Parcelable[size];
    }
}
}
