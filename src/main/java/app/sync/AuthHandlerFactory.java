/*
 * Static-only factory for sign-in that returns an AuthSettingsHandler with a
 * SeamlessAuthRetrieveHandler set as its precondition handler, both built on the same context.
 */
package app.sync;

/**
 * Builds the sign-in chain. Header enrichment runs when the mobile network can vouch for the
 * number; otherwise the stored number signs in with the code the server sends it.
 */
final class AuthHandlerFactory {

    private AuthHandlerFactory() {
    }

    static SsoSettingsHandler getAuthenticationHandler(AppContext context) {
        SsoSettingsHandler handler = new AuthSettingsHandler(context);
        handler.preconditionHandler = new SeamlessAuthRetrieveHandler(context);
        return handler;
    }
}
