package app.sync;

final class ServicePair {
    private AppContext2 primary;
    private MediaIndex secondary;

    ServicePair(AppContext2 primary, MediaIndex secondary) {
        this.primary = primary;
        this.secondary = secondary;
        // Building the pair is the existing-media detection: the index records what is there now.
        secondary.refresh();
    }
}
