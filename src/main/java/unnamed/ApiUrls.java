/*
 * Builds the two server URLs from Constants.URL_PREFIX and Constants.DOMAIN. One is an action
 * endpoint tagged with the device language, SDK level, a fixed version code and the package name;
 * the other is an ffmpeg download path chosen by CPU ABI.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public class ApiUrls {
    public static String buildActionUrl(int actionId) {
        // With language "en" and SDK 28, action 5 gives a query of
        // "action_id=5&hl=en&version_code=3&os_code=28&pkg=" followed by the package name; values
        // are appended without URL encoding.
        return new StringBuilder(Constants.URL_PREFIX)
                .append("mp3.").append(Constants.DOMAIN).append("/api/action/?")
                .append("action_id=").append(actionId)
                .append("&hl=").append(Locale.getDefault().getLanguage())
                .append("&version_code=").append(3)
                .append("&os_code=").append(Build.VERSION.SDK_INT)
                .append("&pkg=").append("com.meldevex.mp3cutter.ringtonemaker")
                .toString();
    }

    /**
     * The path names the build for the device's ABI: x86 for x86 devices, arm for the others.
     */
    public static String buildDownloadUrl() {
        return new StringBuilder(Constants.URL_PREFIX)
                .append("dl2.").append(Constants.DOMAIN).append("/")
                .append("com.meldevex.mp3cutter.ringtonemaker")
                .append("/").append(Build.CPU_ABI.startsWith("x86") ? "x86" : "arm").append("/ffmpeg")
                .toString();
    }
}
