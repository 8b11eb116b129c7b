// Stand-in for the NetEase video-call kit's group call screen (not rebuilt): the call screen.
package com.netease.yunxin.nertc.ui.team;

import com.netease.yunxin.nertc.ui.NERTCVideoCallActivity;

public class TeamG2Activity extends NERTCVideoCallActivity {
}
