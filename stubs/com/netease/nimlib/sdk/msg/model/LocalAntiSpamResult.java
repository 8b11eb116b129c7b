// Stand-in for the NetEase IM SDK (not rebuilt): the result of the local sensitive-word check
// (operator 0 = no hit, 1 = replaced, 2 = blocked, 3 = marked as spam).
package com.netease.nimlib.sdk.msg.model;

public class LocalAntiSpamResult {
    private final int operator;
    private final String content;

    public LocalAntiSpamResult(int operator, String content) {
        this.operator = operator;
        this.content = content;
    }

    public int getOperator() {
        return operator;
    }

    public String getContent() {
        return content;
    }
}
