/*
 * Holds the service and the media index, and refreshes the index once while it is being built.
 */
package app.sync;

final class ExistingMediaDetector {
    private AppContext2 service;
    private MediaIndex mediaIndex;

    ExistingMediaDetector(AppContext2 service, MediaIndex mediaIndex) {
        this.service = service;
        this.mediaIndex = mediaIndex;
        // Building the detector is the existing-media detection: the index records what is there
        // now.
        mediaIndex.refresh();
    }
}
