/*
 * Converts a lock pattern's cell list to a digit string and back, one character per cell.
 */
package cn.belrotor.launcher2.util;

import java.util.ArrayList;
import java.util.List;

/** A pattern (cells 0-8) as a string of its digits, and back. */
public class PatternSerializer {
    public static String patternToString(List pattern) {
        StringBuilder text = new StringBuilder();
        for (Object cell : pattern) {
            text.append(cell);
        }
        return text.toString();
    }

    public static List stringToPattern(String text) {
        List<Integer> pattern = new ArrayList<Integer>();
        for (char c : text.toCharArray()) {
            // Each character becomes its digit value, so "0125" gives [0, 1, 2, 5]; only cells 0
            // to 9 survive a round trip.
            pattern.add(c - '0');
        }
        return pattern;
    }
}
