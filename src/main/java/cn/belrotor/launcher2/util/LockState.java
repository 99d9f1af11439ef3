package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The password and the pattern of one lock (its name), kept as SHA-256 hashes in the app's
 * preferences.
 */
public class LockState {
    private final SharedPreferences prefs;

    public LockState(Context context, String name) {
        // Each name has its own preferences file, "lock_" plus the name.
        prefs = context.getSharedPreferences("lock_" + name, Context.MODE_PRIVATE);
    }

    /** A lock has one kind at a time: a new password replaces the pattern, and the reverse. */
    public boolean setPassword(String password) {
        // commit() returns false when the write fails; nothing is changed then.
        return prefs.edit().remove("pattern").putString("password", hash(password)).commit();
    }

    public boolean setPattern(List pattern) {
        // The list's text is hashed, so order matters: [0, 4, 8] and [8, 4, 0] differ.
        return prefs.edit().remove("password").putString("pattern", hash(pattern.toString())).commit();
    }

    /** Drops the pattern (0) or the password (1). */
    public void clear(int mode) {
        // Any mode other than 0 clears the password.
        prefs.edit().remove(mode == 0 ? "pattern" : "password").commit();
    }

    public boolean verifyPassword(String password) {
        return hasPasswordLock() && hash(password).equals(prefs.getString("password", null));
    }

    public boolean verifyPattern(List pattern) {
        return hasPatternLock() && hash(pattern.toString()).equals(prefs.getString("pattern", null));
    }

    public boolean hasPasswordLock() {
        return prefs.contains("password");
    }

    public boolean hasPatternLock() {
        return prefs.contains("pattern");
    }

    public boolean isTactileFeedbackEnabled() {
        // On while never set; this class never writes it.
        return prefs.getBoolean("tactile_feedback", true);
    }

    /** The locks are kept only while external storage is mounted. */
    public static boolean isSdAvailable() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                // Two lower-case hex digits per byte: 32 bytes give a 64-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide SHA-256 and UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
