// Stand-in for the NetEase IM UI kit (not rebuilt): the text of a team notification; this app has
// no teams, so it names only the sender.
package com.netease.nim.uikit.business.session.helper;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

public class TeamNotificationHelper {
    public static String getTeamNotificationText(String tid, String fromAccount, NotificationAttachment attachment) {
        return "[" + fromAccount + "]";
    }
}
