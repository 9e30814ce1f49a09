/*
 * LitePal row for one draft. ReplyDraftDb reads and writes its package-private fields directly and
 * matches rows on replyId.
 */
package com.dalvizo.copd.db;

import org.litepal.crud.DataSupport;

/**
 * A reply draft in the consult room, one per post (see ReplyDraftDb); cleared on logout.
 */
public class ConsultCommentCache extends DataSupport {
    String replyId;
    String content;
}
