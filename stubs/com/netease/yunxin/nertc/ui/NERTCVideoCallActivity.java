// Stand-in for the NetEase video-call kit's call screen (not rebuilt): no media; it names the
// other side of the call and hangs up.
package com.netease.yunxin.nertc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.yunxin.nertc.nertcvideocall.utils.CallParams;

/**
 * Hang-up only finishes this screen and signals nothing, unlike the kit's call screen, which ends
 * the call through the kit.
 */
public class NERTCVideoCallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView peer = new TextView(this);
        boolean received = getIntent().getBooleanExtra("invent_call_received", false);
        peer.setText(getIntent().getStringExtra(received ? CallParams.INVENT_FROM_ACCOUNT_ID : CallParams.INVENT_CALLED_ACCOUNT_ID));
        layout.addView(peer);
        Button hangUp = new Button(this);
        hangUp.setText(android.R.string.cancel);
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(hangUp);
        setContentView(layout);
    }
}
