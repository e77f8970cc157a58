/*
 * The three end states a DownloadResult can record: DONE, MISSING, FAILED.
 */
package app.web;

public enum Outcome {
    DONE,
    MISSING,
    FAILED
    ;
}
