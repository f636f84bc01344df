/*
 * Computes sunrise and sunset for an instant and a latitude and longitude using the sunrise
 * equation, storing the results in public fields. Times are in epoch milliseconds, or -1 when the
 * sun does not cross the threshold that day. status is 0 when the instant lies between sunrise and
 * sunset or the sun never drops below the threshold, and 1 otherwise.
 */
package app.sync;

final class SunriseCalculator {
    static SunriseCalculator instance;
    public long sunset;
    public long sunrise;
    public int status;

    public final void calculate(long timeMillis, double latitude, double longitude) {
        // days since 2000-01-01 12:00 UTC
        float days = ((float) (timeMillis - 946728000000L)) / 8.64E7f;
        float meanAnomaly = (0.01720197f * days) + 6.24006f;
        double eclipticLongitude = meanAnomaly + (Math.sin(meanAnomaly) * 0.03341960161924362d)
                + (Math.sin(2.0f * meanAnomaly) * 3.4906598739326E-4d)
                + (Math.sin(3.0f * meanAnomaly) * 5.236000106378924E-6d) + 1.796593063d + 3.141592653589793d;
        double longitudeOffset = (-longitude) / 360.0d;
        // Math.round picks the whole-day cycle nearest the instant for this longitude, so transit
        // is the closest solar noon, counted in days from the reference noon.
        double transit = Math.round((days - 9.0E-4f) - longitudeOffset) + 9.0E-4f + longitudeOffset
                + (Math.sin(meanAnomaly) * 0.0053d) + (Math.sin(2.0d * eclipticLongitude) * -0.0069d);
        double declination = Math.asin(Math.sin(eclipticLongitude) * Math.sin(0.4092797040939331d));
        double latitudeRad = latitude * 0.01745329238474369d;
        double cosHourAngle = (Math.sin(-0.10471975803375244d) - (Math.sin(latitudeRad) * Math.sin(declination)))
                / (Math.cos(latitudeRad) * Math.cos(declination));
        // A value of 1 or more means there is no crossing and the sun stays below all day, giving
        // status 1. A value of -1 or less means it stays above, giving status 0.
        if (cosHourAngle >= 1.0d) {
            this.status = 1;
            this.sunset = -1;
            this.sunrise = -1;
        } else if (cosHourAngle <= -1.0d) {
            this.status = 0;
            this.sunset = -1;
            this.sunrise = -1;
        } else {
            // hour angle as a fraction of a day
            float hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586d);
            // For example, hourAngle 0.25 and transit 1.0 put sunset 1.25 days and sunrise 0.75
            // days after the reference noon, converted to milliseconds.
            this.sunset = Math.round((hourAngle + transit) * 8.64E7d) + 946728000000L;
            this.sunrise = Math.round((transit - hourAngle) * 8.64E7d) + 946728000000L;
            if (this.sunrise < timeMillis && this.sunset > timeMillis) {
                this.status = 0;
            } else {
                this.status = 1;
            }
        }
    }
}
