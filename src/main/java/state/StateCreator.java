/*
 * Implements the class-loader-aware Parcelable creator contract, and every method branches on the
 * type fixed in the constructor, so one instance returns one kind of object and arrays of the
 * matching element type.
 */
package state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import widget.SavedState;

/**
 * One creator serves two parcelable types chosen by type: 0 restores the shared
 * AbsSavedState.EMPTY_STATE, and any other value builds a new SavedState.
 */
public final class StateCreator implements android.os.Parcelable.ClassLoaderCreator {
    public final int type;

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader loader1) {
        switch (this.type) {
            case 0:
                // Type 0 reads the nested parcelable and requires it to be null, since only then
                // can the shared EMPTY_STATE singleton be returned; anything else throws
                // IllegalStateException.
                Parcelable superState = parcel.readParcelable(loader1);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            default:
                return new SavedState(parcel, loader1);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                // A null ClassLoader makes Parcel fall back to its default loader for the nested
                // value.
                Parcelable superState = parcel.readParcelable(null);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            default:
                return new SavedState(parcel, null);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.type) {
            case 0:
                return new AbsSavedState[size];
            default:
                return new SavedState[size];
        }
    }

    public StateCreator(int i) {
        this.type = i;
    }
}
