/*
 * Lists vibration choices through SelectShakeAdapter and closes itself when the adapter reports a
 * selection through the shared callback. On every resume it checks the Bluetooth connection state
 * after a short delay and sets the title bar's right icon to match. A retry tap on the status view
 * shows the loading state and calls getData again.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.SelectShakeAdapter;
import com.renterel.ble.foloveyou.interface_.CommCallBack;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.view.MultiStateView;

public class SelectShakeActivity extends BaseActivity{

    MultiStateView multiplestatusView;
    RecyclerView recyclerview;
    SelectShakeAdapter selectShakeAdapter;

    /**
     * Bound to the looper of the thread that builds the activity, so the delayed icon update runs
     * there too.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * The adapter receives this callback, and any result from it closes the activity whatever the
     * result value is.
     */
    CommCallBack callBack = new CommCallBack() {
        @Override
        public void onResult(Object result) {
            finish();
        }
    };
    @Override
    protected void initView() {
        setTitle(getString(R.string.selectVibration));
        setLeftImgClickListener();
        multiplestatusView = findViewById(R.id.multiplestatusView);
        recyclerview = findViewById(R.id.recyclerview);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the reload so the retry view does not stay on screen
                // while data is fetched.
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });
        selectShakeAdapter = new SelectShakeAdapter(mContext,callBack);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerview.setAdapter(selectShakeAdapter);
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is read 300 ms after resume rather than at once. connection2 is used only when
        // mConnectionState equals STATE_CONNECTED; every other state, including connecting, gets
        // connection1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED){
                    setRightImgClickListener(R.drawable.connection2);
                }else {
                    setRightImgClickListener(R.drawable.connection1);
                }
            }
        },300);
    }

    private void getData() {

    }

    private void bindUI() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_onlylist;
    }
}
