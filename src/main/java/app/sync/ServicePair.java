package app.sync;

final class ServicePair {
    private AppContext2 primary;
    private MediaIndex secondary;

    ServicePair(AppContext2 primary, MediaIndex secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
