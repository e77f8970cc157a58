package app.web;

import helpers.WebVerifyUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class DownloadFiles {
    public final File dir;

    public DownloadFiles(File file) {
        this.dir = file;
    }

    /**
     * Both files share the WebVerifyUtils.sha1Hex(str) stem. Delete results are ignored, so an absent file is not
     * an error.
     */
    public final void clear(String str) throws IOException, NoSuchAlgorithmException {
        partFileFor(str).delete();
        new File(this.dir, WebVerifyUtils.sha1Hex(str) + ".meta").delete();
    }

    public final File partFileFor(String str) throws IOException, NoSuchAlgorithmException {
        return new File(this.dir, WebVerifyUtils.sha1Hex(str) + ".part");
    }
}
