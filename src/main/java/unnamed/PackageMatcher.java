/*
 * Compares two package names after trimming, so "com.a " matches "com.a"; null never matches.
 */
package unnamed;

public class PackageMatcher {
    /**
     * True when both name the same package, ignoring surrounding spaces.
     */
    public static boolean matches(String packageName, String otherPackageName) {
        return packageName != null && otherPackageName != null
                && packageName.trim().equals(otherPackageName.trim());
    }
}
