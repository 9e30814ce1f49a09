/*
 * Names the SharedPreferences files and the keys inside them that the offline caches pass to
 * PrefStore; the outer constants are file names and CacheKey holds entry keys.
 */
package com.dalvizo.copd.util;

/**
 * The files and keys of the offline caches kept through PrefStore.
 */
public class CacheKeys {
    public static final String CACHE_FILE = "copd_cache";
    public static final String PREF_NAME = "consult_cache";
    public static final String prefName = "video_cache";
    public static final String WIKI_LIST_FILE = "wiki_cache";
    public static final String OTHER_WIKI_LIST_FILE = "other_wiki_cache";
    public static final String sldFiveRecordsKey = "sld_five_records";

    /**
     * Entry keys, each used together with one of the file names above when a cached answer is read
     * or written.
     */
    public static class CacheKey {
        public static final String PROVINCE_LIST = "province_list";
        public static final String MY_VIDEO_LIST = "my_video_list";
        public static final String WIKI_LIST = "wiki_list";
        public static final String OTHER_WIKI_LIST = "other_wiki_list";
        public static final String CONSULT_ROOMS = "consult_rooms";
        public static final String videoList = "video_list";
    }
}
