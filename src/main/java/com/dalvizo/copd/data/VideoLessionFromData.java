/*
 * Server reply that holds the list of video lesson items.
 */
package com.dalvizo.copd.data;

import java.util.List;

public class VideoLessionFromData extends BaseData {
    public List<VideoItems> videos;
}
