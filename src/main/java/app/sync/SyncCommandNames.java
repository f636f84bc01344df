/*
 * One static lookup: getName switches on the tag byte and returns the command name, or null for
 * any other value.
 */
package app.sync;

/**
 * Names of the SyncML commands by their WBXML tag on code page 0.
 */
final class SyncCommandNames {

    /**
     * Null for a tag that is no command.
     */
    static String getName(byte token) {
        // Any byte not listed falls to default and returns null, so callers must check for null.
        // Example: 41 gives "Status", 7 gives null.
        switch (token) {
            case 5:
                return "Add";
            case 6:
                return "Alert";
            case 8:
                return "Atomic";
            case 13:
                return "Copy";
            case 16:
                return "Delete";
            case 17:
                return "Exec";
            case 19:
                return "Get";
            case 24:
                return "Map";
            case 31:
                return "Put";
            case 32:
                return "Replace";
            case 34:
                return "Results";
            case 35:
                return "Search";
            case 36:
                return "Sequence";
            case 41:
                return "Status";
            case 42:
                return "Sync";
            case 44:
                return "SyncHdr";
            case 59:
                return "Move";
            default:
                return null;
        }
    }
}
