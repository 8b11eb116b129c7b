// Stand-in for the NetEase IM SDK (not rebuilt): the status bar notification settings; the app
// sets none, and the stand-in shows no notifications.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
