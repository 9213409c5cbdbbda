/*
 * String constants for the two storage kinds and three platform names; "Android" and "AOS" are
 * distinct values.
 */
package app.push.constants;

public class PushConstants {
    public static final String TEMPORARY_STORAGE = "TEMPORARY";
    public static final String PERMANENT_STORAGE = "PERMANENT";
    
    public static final String PLATFORM_ANDROID = "Android";
    public static final String PLATFORM_AOS = "AOS";
    public static final String PLATFORM_NATIVE = "NATIVE";
}
