// Stand-in for the NetEase IM SDK (not rebuilt): a team notification; this app has no teams, so
// the stand-in never creates one.
package com.netease.nimlib.sdk.msg.attachment;

public abstract class NotificationAttachment implements MsgAttachment {
}
