package com.dalvizo.copd.db;

import org.litepal.crud.DataSupport;

/**
 * Cached circle comments; only cleared on logout.
 */
public class CircleCommentCache extends DataSupport {
}
