/*
 * Static chat helpers: time formatting, media kind from a MIME type or file extension, a name's
 * extension, a stored visitor id, screen width and clipboard copy. The three media checks share
 * one private matcher.
 */
package com.kf5.sdk.system.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ChatUtils {
    /** Formats a time given in seconds. */
    public static String formatTime(long seconds) {
        // Multiplies by 1000 because Date takes milliseconds, so 1 second becomes 1000 ms; the
        // text uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * True when the lower-cased input starts with the kind plus "/" ("IMAGE/PNG" matches "image"),
     * or equals one listed suffix exactly ("JPG" matches); null gives false, and ".jpg" with its
     * dot matches nothing.
     */
    private static boolean matches(String typeOrSuffix, String mime, String... suffixes) {
        if (typeOrSuffix == null) {
            return false;
        }
        String value = typeOrSuffix.toLowerCase(Locale.ROOT);
        if (value.startsWith(mime + "/")) {
            return true;
        }
        for (String suffix : suffixes) {
            if (value.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String typeOrSuffix) {
        return matches(typeOrSuffix, "image", "jpg", "jpeg", "png", "gif", "bmp", "webp");
    }

    public static boolean isVideo(String typeOrSuffix) {
        return matches(typeOrSuffix, "video", "mp4", "3gp", "mov", "avi", "mkv");
    }

    public static boolean isAudio(String typeOrSuffix) {
        return matches(typeOrSuffix, "audio", "amr", "mp3", "aac", "wav", "m4a");
    }

    /** The extension of a file name ("a.png" gives "png"). */
    public static String getPrefix(String name) {
        // With no dot, lastIndexOf gives -1 and the whole name comes back ("readme" gives
        // "readme"); a trailing dot gives "".
        return name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
    }

    /** This install's visitor id, made once and kept. */
    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("kf5_chat", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // Only the first call creates and stores an id; apply writes it in the background while
        // the new value is returned at once.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and only plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
