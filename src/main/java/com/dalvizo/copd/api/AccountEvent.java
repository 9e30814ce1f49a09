package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postAccount when a post was read: the account is the post id, the password its
 * reply count ("-1" keeps the count shown).
 */
public class AccountEvent {
    private String account;
    private String password;

    public AccountEvent(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
