package kd.bos.dataentity.resource;

/**
 * Stand-in of the platform's resource manager: no translations are loaded, the text comes back.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
