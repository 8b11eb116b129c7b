/*
 * Carries a User list that callers read through getUsers. The no-argument constructor leaves it
 * null, so callers must check for null before iterating.
 */
package com.netease.nim.uikit.bean;

import java.util.List;

public class RefreshUserStat {
    private List<User> users;
    public RefreshUserStat() { }
    public RefreshUserStat(List<User> users) {
        this.users=users;
    }

    public List<User> getUsers() {
        return users;
    }
}
