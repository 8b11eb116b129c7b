// Stand-in for the NetEase IM SDK (not rebuilt): the client of this process. It keeps the login
// and each account's chat messages in memory; a sent message is delivered to the peer's store at
// once, a custom attachment going through its JSON and the registered parser as on the wire.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMClient {
    private static final Services SERVICES = new Services();

    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private static final Map<String, List<IMMessage>> stores = new HashMap<>();
    private static MsgAttachmentParser parser;

    /** Starts the client; with a saved login it signs in with it, as the SDK's auto-login does. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        synchronized (SERVICES) {
            account = null;
            status = StatusCode.UNLOGIN;
            statusObservers.clear();
            stores.clear();
            parser = null;
        }
        if (info != null) {
            SERVICES.login(info);
        }
    }

    /**
     * Every service is the one Services object, so asking for any interface it does not implement
     * throws ClassCastException, where the SDK serves many more.
     */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES);
    }

    public static String getCurrentAccount() {
        return account;
    }

    /** The stand-in shows no status bar notifications. */
    public static void toggleNotification(boolean on) {
    }

    /** The stand-in shows no status bar notifications. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }

    private static void post(final Observer<StatusCode> observer, final StatusCode code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onEvent(code);
            }
        });
    }

    private static class Services implements AuthService, AuthServiceObserver, MsgService {
        @Override
        public synchronized AbortableFuture<LoginInfo> login(LoginInfo info) {
            // Any non-empty account and token signs in, with no server check, unlike the SDK,
            // which verifies the token and can fail.
            if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                return new Completed<>(null, 302);
            }
            account = info.getAccount();
            status = StatusCode.LOGINED;
            for (Observer<StatusCode> observer : new ArrayList<>(statusObservers)) {
                post(observer, status);
            }
            return new Completed<>(info);
        }

        @Override
        public synchronized void logout() {
            account = null;
            status = StatusCode.UNLOGIN;
        }

        /** A new observer also hears the status it joins in, if signed in. */
        @Override
        public synchronized void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            if (!register) {
                statusObservers.remove(observer);
                return;
            }
            statusObservers.add(observer);
            if (status == StatusCode.LOGINED) {
                post(observer, status);
            }
        }

        @Override
        public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            store(account).add(message);
            IMMessage delivered = message;
            if (message.getMsgType() == MsgTypeEnum.custom) {
                delivered = new IMMessage(message, parser.parse(message.getAttachment().toJson(true)));
            }
            store(message.getSessionId()).add(delivered);
            return new Completed<>(null);
        }

        @Override
        public synchronized List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType) {
            List<IMMessage> list = new ArrayList<>();
            for (IMMessage message : store(account)) {
                if (sessionId.equals(peer(message)) && message.getSessionType() == sessionType) {
                    list.add(message);
                }
            }
            return list;
        }

        @Override
        public synchronized void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
            store(account).removeIf(message -> sessionId.equals(peer(message)) && message.getSessionType() == sessionType);
        }

        /** The stand-in has no sensitive-word library, so no content is hit. */
        @Override
        public LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement) {
            return new LocalAntiSpamResult(0, content);
        }

        @Override
        public synchronized void registerCustomAttachmentParser(MsgAttachmentParser customParser) {
            parser = customParser;
        }

        private List<IMMessage> store(String owner) {
            List<IMMessage> list = stores.get(owner);
            if (list == null) {
                list = new ArrayList<>();
                stores.put(owner, list);
            }
            return list;
        }

        private String peer(IMMessage message) {
            return message.getFromAccount().equals(account) ? message.getSessionId() : message.getFromAccount();
        }
    }
}
