package app.web;

public final class ResponseInfo {
    public final long size;
    public final String url;
    public final String etag;

    /**
     * No null checks: url and etag are stored as given.
     */
    public ResponseInfo(long size, String url, String etag) {
        this.size = size;
        this.url = url;
        this.etag = etag;
    }
}
