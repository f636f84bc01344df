/*
 * Holds a numeric code and a text. When a label is given, the number that follows "X-O3SIS-" in it
 * becomes sisCode, which otherwise stays -1.
 */
package app.sync;

public final class SisHeader  {
    public String label;
    public int sisCode = -1;
    public int code;
    public String text;

    public SisHeader(int code, String text) {
        this(code, text, null, (byte) 0);
    }

    private SisHeader(int code, String text, String label, byte unused) {
        this.code = code;
        this.text = text;
        if (label != null) {
            this.sisCode = parseSisCode(label);
        }
    }

    public SisHeader(int code, String text, String label) {
        this(code, text, label, (byte) 0);
    }

    /**
     * Everything after the marker must parse as an int: "X-O3SIS-12" gives 12, while
     * "X-O3SIS-12;x" or a label without the marker gives -1.
     */
    private static int parseSisCode(String label) {
        if (label == null) return -1;
        int markerIndex = label.indexOf("X-O3SIS-");
        if (markerIndex != -1) {
            try {
                return Integer.parseInt(label.substring(markerIndex + "X-O3SIS-".length(), label.length()));
            } catch (Exception ignored) {
            }
        }
        return -1;
    }
}
