package cn.belrotor.launcher2;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Parcelable.Creator for the AtomItemInfo classes: the parcel names the class written (see
 * AtomItemInfo.writeToParcel), which is made with its no-argument constructor.
 */
public class AtomItemInfoCreator implements Parcelable.Creator {
    private final Class cls;

    public AtomItemInfoCreator(Class cls) {
        this.cls = cls;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        String name = source.readString();
        try {
            // The class named in the parcel must be an AtomItemInfo with a no-argument
            // constructor. The rest of the parcel then fills it in.
            AtomItemInfo item = (AtomItemInfo) Class.forName(name).getDeclaredConstructor().newInstance();
            item.readFromParcel(source);
            return item;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // An unknown class name, a missing constructor or a class that is not an AtomItemInfo
            // gives null instead of an item.
            return null;
        }
    }

    @Override
    public Object[] newArray(int size) {
        // The array's element type is cls, so callers can cast the result to an array of that
        // class.
        return (Object[]) Array.newInstance(cls, size);
    }
}
