/*
 * Plain holder for a token name, token value, domain and a user id. Unlike the long id in
 * UserInfo, the id here is kept as a String, and all four fields stay null until set.
 */
package com.stock.data;

public class UserVO {
    private String TokenName;
    private String TokenValue;
    private String Domain;

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTokenName() {
        return TokenName;
    }

    public void setTokenName(String tokenName) {
        TokenName = tokenName;
    }

    public String getDomain() {
        return Domain;
    }

    public void setDomain(String domain) {
        Domain = domain;
    }

    public String getTokenValue() {
        return TokenValue;
    }

    public void setTokenValue(String tokenValue) {
        TokenValue = tokenValue;
    }
}
