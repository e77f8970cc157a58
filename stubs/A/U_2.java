// Plain stand-in for androidx.core.os.BuildCompat.Api30Impl.getExtensionVersion (a private class in androidx.core):
// the framework's SdkExtensions.getExtensionVersion.
package A;

import android.os.ext.SdkExtensions;

public final class U_2 {
    private U_2() {}

    public static int a(int extension) { return SdkExtensions.getExtensionVersion(extension); }
}
