package cn.jiguang.util;

/**
 * Stand-in for the push SDK's trust manager (the SDK is not served). HttpUtils imports it and
 * uses none of it.
 */
public class TrustAllManager {
}
