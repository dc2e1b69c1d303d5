/*
 * Formats a millisecond count as zero-padded hours, minutes and seconds, leaving out any unit that
 * is zero.
 */
package com.ixtatec.assistant;

public class DurationFormatter {

    // Hours are not wrapped at a full day.
    public static String formatDuration(final Long millis) {
        Integer ONE_SECOND = 1000;
        Integer SECONDS = 60;
        Integer MINUTES = 60;

        Long millisRest = millis;

        // For example, 3,725,000 ms gives 1 hour with 125,000 left, then 2 minutes with 5,000
        // left, then 5 seconds, so the result is "01h02m05s"; 3,605,000 ms gives "01h05s".
        Long hours = millisRest / (ONE_SECOND * SECONDS * MINUTES);
        millisRest -= hours * ONE_SECOND * SECONDS * MINUTES;

        Long minutes = millisRest / (ONE_SECOND * SECONDS);
        millisRest -= minutes * ONE_SECOND * SECONDS;

        // Leftover milliseconds are dropped, so anything under 1000 ms yields an empty string. A
        // null argument fails when it is unboxed.
        Long seconds = millisRest / ONE_SECOND;

        StringBuffer buffer = new StringBuffer();

        if(hours>0) {
            if (hours < 10) {
                buffer.append("0");
            }
            buffer.append(hours + "h");
        }

        if(minutes>0) {
            if (minutes < 10) {
                buffer.append("0");
            }
            buffer.append(minutes + "m");
        }

        if(seconds>0) {
            if (seconds < 10) {
                buffer.append("0");
            }
            buffer.append(seconds+ "s");
        }

        return buffer.toString();
    }
}
