/*
 * Maps a post id to its saved reply text in the ConsultCommentCache table, matching rows by
 * replyId. The context argument is never used.
 */
package com.dalvizo.copd.db;

import android.content.Context;

import org.litepal.crud.DataSupport;

/**
 * Keeps the unsent reply of each post.
 */
public class ReplyDraftDb {

    public ReplyDraftDb(Context context) {
    }

    /** The draft of the post, or "" when it has none. */
    public String getDraft(String id) {
        ConsultCommentCache draft = find(id);
        return draft == null || draft.content == null ? "" : draft.content;
    }

    public boolean hasDraft(String id) {
        return find(id) != null;
    }

    public void deleteDraft(String id) {
        DataSupport.deleteAll(ConsultCommentCache.class, "replyId = ?", id);
    }

    /**
     * Expects a draft for id to exist already. saveDraft always inserts, so saving twice leaves
     * two rows, of which find returns the first; deleteDraft removes them all.
     */
    public void updateDraft(String id, String text) {
        ConsultCommentCache draft = find(id);
        draft.content = text;
        draft.save();
    }

    public void saveDraft(String id, String text) {
        ConsultCommentCache draft = new ConsultCommentCache();
        draft.replyId = id;
        draft.content = text;
        draft.save();
    }

    private ConsultCommentCache find(String id) {
        return DataSupport.where("replyId = ?", id).findFirst(ConsultCommentCache.class);
    }
}
