package update;

import java.util.List;

import app.web.ResponseInfo;

/**
 * A signed client manifest after it passed verification: its build id, the lowest app version it
 * runs on, the store link shown to an older app ("" unless it is https), and its files.
 */
public final class BuildManifest {
    public final String buildId;
    public final int minAppVersion;
    public final String notice;
    public final List<ResponseInfo> files;

    public BuildManifest(String buildId, int minAppVersion, String notice, List<ResponseInfo> files) {
        this.buildId = buildId;
        this.minAppVersion = minAppVersion;
        this.notice = notice;
        this.files = files;
    }
}
