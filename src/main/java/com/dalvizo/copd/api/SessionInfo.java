/*
 * Filled through the two setters before posting; the score and the answers both stay unparsed
 * strings.
 */
package com.dalvizo.copd.api;

/**
 * Posted when a CAT assessment was saved, with its score and answers.
 */
public class SessionInfo {
    private String score;
    private String answers;

    public void setScore(String score) {
        this.score = score;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }
}
