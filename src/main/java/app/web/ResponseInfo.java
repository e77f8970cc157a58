package app.web;

public final class ResponseInfo {
    public final long size;
    public final String etag;
    public final String contentRange;

    /**
     * No null checks: etag and contentRange are stored as given.
     */
    public ResponseInfo(long size, String etag, String contentRange) {
        this.size = size;
        this.etag = etag;
        this.contentRange = contentRange;
    }
}
