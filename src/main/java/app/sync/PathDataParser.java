/*
 * Parses SVG path data into commands, each a letter with its numbers, and draws elliptical arcs as
 * cubic Bezier curves on an android Path. parse cuts the string at command letters and parseValues
 * reads the floats after each letter; copyFloats trims the value buffer and backs the deep copy in
 * copyPathData. addArc uses none of this state and works only from its arguments.
 */
package app.sync;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * Holds one SVG-style path command: its letter and the numbers that follow it.
 */
public final class PathDataParser {
    /**
     * Command letter, the first character of the trimmed command text.
     */
    char type;
    /**
     * Numbers in order of appearance; empty for z, Z and a lone trailing letter.
     */
    float[] values;

    PathDataParser() {}

    private PathDataParser(char type, float[] values) {
        this.type = type;
        this.values = values;
    }

    /**
     * Returns a new newLength array with the first min(newLength, original.length) values and
     * zeros after; e.g. a 10-slot buffer and newLength 3 give 3 values.
     */
    private static float[] copyFloats(float[] original, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        if (originalLength < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int bound = newLength < originalLength ? newLength : originalLength;
        float[] copy = new float[newLength];
        System.arraycopy(original, 0, copy, 0, bound);
        return copy;
    }

    // Approximates an elliptical arc with cubic Bezier segments.
    static void addArc(Path path, float x0, float y0, float x1, float y1, float radiusX, float radiusY,
            float rotation, boolean largeArc, boolean sweep) {
        double cos;
        double sin;
        double x0Unit;
        double y0Unit;
        double x1Unit;
        double y1Unit;
        double dx;
        double dy;
        double midX;
        double midY;
        double disc;
        double radians;
        // shrink the radii until both end points fit on the ellipse
        while (true) {
            // Rotating by -rotation and dividing by the radii maps the ellipse onto a unit circle
            // for the geometry below.
            radians = Math.toRadians(rotation);
            cos = Math.cos(radians);
            sin = Math.sin(radians);
            x0Unit = (x0 * cos + y0 * sin) / radiusX;
            y0Unit = (-x0 * sin + y0 * cos) / radiusY;
            x1Unit = (x1 * cos + y1 * sin) / radiusX;
            y1Unit = (-x1 * sin + y1 * cos) / radiusY;
            dx = x0Unit - x1Unit;
            dy = y0Unit - y1Unit;
            midX = (x0Unit + x1Unit) / 2.0;
            midY = (y0Unit + y1Unit) / 2.0;
            double distSquared = dx * dx + dy * dy;
            // Coinciding end points draw nothing and leave the path untouched.
            if (distSquared == 0.0) {
                return;
            }
            // disc = 1/d² − 1/4 for unit-space chord d is negative when d exceeds the diameter 2;
            // the radii then grow by d / 1.99999 and the loop retries. Example: d = 4 gives disc =
            // −0.1875, the radii about double, and the next pass has d ≈ 1.99999.
            disc = 1.0 / distSquared - 0.25;
            if (!(disc < 0.0)) {
                break;
            }
            float scale = (float) (Math.sqrt(distSquared) / 1.99999);
            radiusX *= scale;
            radiusY *= scale;
        }
        // root·d equals √(1 − (d/2)²), the midpoint-to-centre distance, so the offset runs along
        // the chord's perpendicular; largeArc == sweep picks which of the two centres is used.
        double root = Math.sqrt(disc);
        double offsetX = root * dx;
        double offsetY = root * dy;
        double centerX;
        double centerY;
        if (largeArc == sweep) {
            centerX = midX - offsetY;
            centerY = midY + offsetX;
        } else {
            centerX = midX + offsetY;
            centerY = midY - offsetX;
        }
        double angle = Math.atan2(y0Unit - centerY, x0Unit - centerX);
        double sweepAngle = Math.atan2(y1Unit - centerY, x1Unit - centerX) - angle;
        // 6.283185307179586 is 2π; shifting by it makes the sign of sweepAngle match sweep, e.g.
        // −π/2 with sweep true becomes 3π/2.
        if (sweep != (sweepAngle >= 0.0)) {
            if (sweepAngle > 0.0) {
                sweepAngle -= 6.283185307179586;
            } else {
                sweepAngle += 6.283185307179586;
            }
        }
        double scaledCenterX = centerX * radiusX;
        double scaledCenterY = centerY * radiusY;
        double prevX = x0;
        double prevY = y0;
        double rotatedCenterY = scaledCenterX * sin + scaledCenterY * cos;
        double rotatedCenterX = scaledCenterX * cos - scaledCenterY * sin;
        // Each segment spans at most π/4; a sweep of 3π/2 gives 6 segments.
        int segments = (int) Math.ceil(Math.abs(4.0 * sweepAngle / Math.PI));
        double cosTheta = Math.cos(radians);
        double sinTheta = Math.sin(radians);
        double cosStart = Math.cos(angle);
        double sinStart = Math.sin(angle);
        double prevDerivX = -radiusX * cosTheta * sinStart - radiusY * sinTheta * cosStart;
        double prevDerivY = -radiusX * sinTheta * sinStart + radiusY * cosTheta * cosStart;
        double segmentAngle = sweepAngle / segments;
        for (int i = 0; i < segments; i++) {
            double nextAngle = angle + segmentAngle;
            double sinNext = Math.sin(nextAngle);
            double cosNext = Math.cos(nextAngle);
            double endX = radiusX * cosTheta * cosNext + rotatedCenterX - radiusY * sinTheta * sinNext;
            double endY = radiusX * sinTheta * cosNext + rotatedCenterY + radiusY * cosTheta * sinNext;
            double endDerivX = -radiusX * cosTheta * sinNext - radiusY * sinTheta * cosNext;
            double endDerivY = -radiusX * sinTheta * sinNext + radiusY * cosTheta * cosNext;
            double tan = Math.tan((nextAngle - angle) / 2.0);
            // alpha scales the end tangents into control-point offsets for a cubic that
            // approximates this arc step.
            double alpha = Math.sin(nextAngle - angle) * (Math.sqrt(3.0 * tan * tan + 4.0) - 1.0) / 3.0;
            // The first cubic starts from (x0, y0), so the path's current point should already be
            // there; each cubic ends on the ellipse.
            path.cubicTo((float) (prevX + alpha * prevDerivX), (float) (prevY + alpha * prevDerivY),
                    (float) (endX - alpha * endDerivX), (float) (endY - alpha * endDerivY),
                    (float) endX, (float) endY);
            angle = nextAngle;
            prevX = endX;
            prevY = endY;
            prevDerivX = endDerivX;
            prevDerivY = endDerivY;
        }
    }

    /**
     * Deep copy: every command gets its own values array, so edits to the copy leave the source
     * intact; null gives null.
     */
    public static PathDataParser[] copyPathData(PathDataParser[] source) {
        if (source == null) {
            return null;
        }
        PathDataParser[] copy = new PathDataParser[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = new PathDataParser(source[i]);
        }
        return copy;
    }

    private PathDataParser(PathDataParser source) {
        type = source.type;
        values = copyFloats(source.values, source.values.length);
    }

    /**
     * Returns the index of the first ASCII letter from offset on, except e and E which belong to
     * exponents like 1e-3, or the length if none; (c − 65)(c − 90) ≤ 0 holds just for 'A' to 'Z',
     * likewise 97 to 122 for lowercase.
     */
    private static int skipToCommand(String nodeStr, int offset) {
        int currentIndex;
        for (currentIndex = offset; currentIndex < nodeStr.length(); currentIndex++) {
            char currentChar = nodeStr.charAt(currentIndex);
            if (((currentChar - 65) * (currentChar - 90) <= 0 || (currentChar - 97) * (currentChar - 122) <= 0)
                    && currentChar != 'e' && currentChar != 'E') {
                return currentIndex;
            }
        }
        return currentIndex;
    }

    public static PathDataParser[] parse(String commandStr) {
        if (commandStr == null) {
            return null;
        }
        ArrayList<PathDataParser> commandList = new ArrayList();
        int start = 0;
        // end starts one past start so the current command's letter is skipped; end++ does the
        // same on each pass.
        int end = 1;
        while (end < commandStr.length()) {
            end = skipToCommand(commandStr, end);
            String commandSubStr = commandStr.substring(start, end).trim();
            if (commandSubStr.length() > 0) {
                float[] values = parseValues(commandSubStr);
                commandList.add(new PathDataParser(commandSubStr.charAt(0), values));
            }
            start = end;
            end++;
        }
        // Trace for "M1 2z": the loop yields M [1, 2] and stops with start 4, end 5, so this adds
        // the lone z with no values; an empty string gives an empty array.
        if (end - start == 1 && start < commandStr.length()) {
            commandList.add(new PathDataParser(commandStr.charAt(start), new float[0]));
        }

        return commandList.toArray(new PathDataParser[commandList.size()]);
    }

    private static float[] parseValues(String values) {
        int lastValIndex = 0;
        if (((values.charAt(0) == 'z') | (values.charAt(0) == 'Z'))) {
            return new float[0];
        }
        try {
            // Every number takes at least one character, so this many slots suffice before
            // trimming.
            float[] vals = new float[values.length()];
            ParseState parseState = new ParseState();
            int eIndex = values.length();
            int i = 1;
            while (i < eIndex) {
                int currentIndex = i;
                int endPosition = i;
                boolean foundSeparator = false;
                parseState.isDelimited = false;
                boolean isDotOccurred = false;
                boolean isExponentOccurred = false;

                int charIndex = endPosition;
                while (charIndex < values.length()) {
                    boolean isPrevExponent = isExponentOccurred;
                    isExponentOccurred = false;
                    // A space or comma ends a number; a minus not opening it, or a second dot,
                    // also ends it but starts the next, so isDelimited keeps that character.
                    // Example: "M-1.5-2e-3,4" gives -1.5, -0.002 and 4.
                    switch (values.charAt(charIndex)) {
                        case ' ':
                        case ',':
                            foundSeparator = true;
                            break;
                        case '-':
                            // a minus starts a new number unless it follows an exponent
                            if (charIndex != currentIndex && !isPrevExponent) {
                                foundSeparator = true;
                                parseState.isDelimited = true;
                            }
                            break;
                        case '.':
                            if (!isDotOccurred) {
                                isDotOccurred = true;
                                break;
                            }
                            foundSeparator = true;
                            parseState.isDelimited = true;
                            break;
                        case 'E':
                        case 'e':
                            isExponentOccurred = true;
                            break;
                        default:
                            break;
                    }
                    if (foundSeparator) {
                        break;
                    }
                    charIndex++;
                }
                parseState.endIndex = charIndex;
                endPosition = parseState.endIndex;
                // Two separators in a row leave an empty run that adds nothing.
                if (currentIndex < endPosition) {
                    int nextValIndex = lastValIndex + 1;
                    vals[lastValIndex] = Float.parseFloat(values.substring(currentIndex, endPosition));
                    lastValIndex = nextValIndex;
                }
                if (parseState.isDelimited) {
                    i = endPosition;
                } else {
                    i = endPosition + 1;
                }
            }
            return copyFloats(vals, lastValIndex);
        } catch (NumberFormatException ne) {
            // Bad numbers are rethrown unchecked with the command text in the message.
            throw new RuntimeException("error in parsing \"" + values + "\"", ne);
        }
    }

    /**
     * Per-number scan result: where the scan stopped and whether the stop character opens the next
     * number.
     */
    static final class ParseState {
        boolean isDelimited;
        int endIndex;
    }
}
