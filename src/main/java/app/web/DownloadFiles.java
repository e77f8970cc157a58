package app.web;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class DownloadFiles {
    public final File dir;

    public DownloadFiles(File file) {
        this.dir = file;
    }

    /**
     * Both files share the F.c.c(str) stem. Delete results are ignored, so an absent file is not
     * an error.
     */
    public final void delete2(String str) throws IOException, NoSuchAlgorithmException {
        partFileFor(str).delete();
        new File(this.dir, F.c.c(str) + ".meta").delete();
    }

    public final File partFileFor(String str) throws IOException, NoSuchAlgorithmException {
        return new File(this.dir, F.c.c(str) + ".part");
    }
}
