// Plain stand-in for a widget's AbsSavedState subclass from AppCompat (Toolbar.SavedState; AppCompat is not used):
// the saved state read back from a parcel, holding only its super state.
package widget;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

public class SavedState extends AbsSavedState {
    public SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
