/*
 * Cuts a comma-joined URL string into PicItems, trimming each piece and dropping empty ones, so "
 * a, ,b," gives two items.
 */
package com.dalvizo.copd.util;

import android.text.TextUtils;

import com.dalvizo.copd.view.PicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a post's comma-joined picture URLs into items; empty input gives an empty list.
 */
public class PicUrlParser {
    public static List<PicItem> parse(String urls) {
        List<PicItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(urls)) return items;
        for (String url : urls.split(",")) {
            if (!TextUtils.isEmpty(url.trim())) items.add(new PicItem(url.trim()));
        }
        return items;
    }
}
