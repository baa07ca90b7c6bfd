/*
 * Carries no data; posted on the bus to signal that the update APK is ready to install.
 */
package app.download;

public class DownloadFinishedEvent {
}
