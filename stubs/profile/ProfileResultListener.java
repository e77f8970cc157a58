// Plain stand-in for androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback as the shrunk build implements it:
// the real callback's methods take (int, Object), and the shrunk build kept a result method and one diagnostic.
package profile;

import java.io.Serializable;

public interface ProfileResultListener {
    void onResult(int code, Serializable data);

    void onDiagnostic();
}
