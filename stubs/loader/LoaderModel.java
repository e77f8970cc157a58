// Plain stand-in for androidx.loader.app.LoaderManagerImpl.LoaderViewModel (package-private in androidx.loader).
package loader;

import androidx.lifecycle.ViewModel;

public class LoaderModel extends ViewModel {
}
