/*
 * Plain bean for the user data returned to the game after a successful login; it only stores
 * values and checks nothing, so unset fields stay null or 0.
 */
package com.yy.gamesdk;

/**
 * 登陆成功后返回给游戏的用户信息
 */
public class LoginInfo {
    private String sid;
    private String time;
    /**
     * Both ids are kept as long, so numeric ids wider than an int still fit.
     */
    private long YYUid;
    private long udbid;
    private String username;
    private String account;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getYYUid() {
        return YYUid;
    }

    public void setYYUid(long YYUid) {
        this.YYUid = YYUid;
    }

    public long getUdbid() {
        return udbid;
    }

    public void setUdbid(long udbid) {
        this.udbid = udbid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
