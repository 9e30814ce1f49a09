package cn.jiguang.util;

/**
 * Stand-in for the push SDK's header helper (the SDK is not served).
 */
public class HeaderUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
