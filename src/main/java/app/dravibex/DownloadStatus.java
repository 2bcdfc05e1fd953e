/*
 * Names four download outcomes: success, error, existing file, still downloading.
 */
package app.dravibex;

public enum DownloadStatus {
    SUCCESS,
    ERROR,
    EXIST_FILE,
    DOWNLOADING
}
