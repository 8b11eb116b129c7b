// Stand-in for the NetEase video-call kit (not rebuilt): the extras a call screen is started with.
package com.netease.yunxin.nertc.nertcvideocall.utils;

public class CallParams {
    public static final String INVENT_CALL_TYPE = "invent_call_type";
    public static final String INVENT_CHANNEL_TYPE = "invent_channel_type";
    public static final String INVENT_FROM_ACCOUNT_ID = "invent_fromAccountId";
    public static final String INVENT_CALLED_ACCOUNT_ID = "invent_calledAccountId";

    public static final String[] CallParamKeys = {INVENT_CALL_TYPE, INVENT_CHANNEL_TYPE, INVENT_FROM_ACCOUNT_ID};
}
