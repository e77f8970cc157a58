// Plain stand-in for androidx.fragment.app.FragmentManagerViewModel (package-private in androidx.fragment; the fragment
// library is not on the class path): the view model that holds whether its state is saved automatically.
package androidx.fragment.app;

import androidx.lifecycle.ViewModel;

public final class FragmentManagerViewModel extends ViewModel {
    public final boolean stateAutomaticallySaved;

    public FragmentManagerViewModel(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}
