// Stand-in for the NetEase IM UI kit (not rebuilt): the chat screen as its actions see it.
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    boolean sendMessage(IMMessage message);
}
