/*
 * Turns audio captures from an android Visualizer into bar levels and into an estimated dominant
 * frequency. That frequency is sent in a broadcast while BluetoothService reports a connection.
 * Each waveform capture is converted to doubles, transformed by RealDoubleFFT and searched in
 * getFrequency for its strongest bin; updateText then smooths the last six peaks and sends the
 * result. Each FFT capture becomes one level per bar in mData, which rises at once and falls one
 * step per capture. Captures arrive only after setVisualizer registers this view as listener, and
 * onLayout sizes the bars that drawCylinder draws.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.netease.nim.uikit.common.util.RateUtils;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.activity.PlayMusicActivity;
import com.renterel.ble.foloveyou.util.RealDoubleFFT;
import com.renterel.ble.foloveyou.util.Utils;
import com.renterel.ble.foloveyou.util.VariableNoteFinder;

import java.util.ArrayList;

public class BaseVisualizerView extends View implements Visualizer.OnDataCaptureListener {

    protected static final int MAX_LEVEL = 13; // 电平最大级数
    protected static final int CYLINDER_NUM = 25; // 电平级数

    private int hgap = 0; // 间隔
    private int vgap = 0; // 电平级数的垂直间隔
    private int levelStep = 0; // 电平级数步阶
    private float strokeWidth = 0; // 画笔宽度
    private float strokeLength = 0; // 画笔长度
    protected Visualizer mVisualizer = null;
    protected Paint mPaint = null;
    /**
     * Current height of each bar in level steps, held at its peak and lowered by one per FFT
     * capture.
     */
    protected byte[] mData = new byte[CYLINDER_NUM];
    boolean mDataEn = true;
    /**
     * Cleared while a waveform capture is processed; a capture arriving meanwhile is skipped.
     */
    boolean jisuan = true;
    ArrayList<String> previousNotes = new ArrayList<>();
    int previousNoteIndex;
    private static final int DN_W = 480; //图片本身的宽度
    private static final int DN_H = 240; // 图片本身的高度
    private static final int DN_SW = 6; // 条目宽转换成实际Canvas的宽度
    private static final int DN_SL = 14; // 段宽转换成实际Canvas的宽度
    private int currentFrequency;
    String note[] = new String[3];
    String previousNote[] = new String[3];
    String currentNote[] = new String[3];
    /**
     * The last six peak frequencies, newest first, which updateText uses to smooth out jumps.
     */
    ArrayList<Integer> storedMaxFreq = new ArrayList<>();
    /**
     * A peak must exceed this to count; otherwise updateText stores and sends nothing.
     */
    double threshold = 1;
    int topFreq[] = new int[3];
    int maxIndex[] = new int[]{1, 4, 9};
    double max[] = new double[3];
    boolean getNew[] = new boolean[]{true, true, true};
    private int blockSize = 2048;
    VariableNoteFinder noteFinder;
    private RealDoubleFFT transformer;
    private boolean flag = true;
    private long lastTimestamps = 0;
    private Context context;
    private Handler handler;
    private Runnable callback;

    public BaseVisualizerView(Context context, Handler handler, final Runnable callback) {
        super(context);
        this.handler = handler;
        this.callback = callback;
        this.context = context;
        transformer = new RealDoubleFFT(blockSize);
        noteFinder = new VariableNoteFinder(440);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Scales the 480x240 design sizes to the real view. For 960x480: stroke width 480/240*6 = 12,
     * stroke length 960/480*14 = 28, hgap (960 - 28*25)/26 = 10, vgap 480/15 = 32.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        strokeWidth = h / (float) DN_H * DN_SW;   // 条目宽度 * 尺寸变化系数
        strokeLength = w / (float) DN_W * DN_SL;
        hgap = (int) ((w - strokeLength * CYLINDER_NUM) / (CYLINDER_NUM + 1));
        vgap = h / (MAX_LEVEL + 2);

        mPaint.setStrokeWidth(strokeWidth);
    }


    @Override
    public void onDraw(Canvas canvas) {
    }

    //****************************此方法整体是在画每个方格，即基础组件
    protected void drawCylinder(Canvas canvas, float x, byte level) {
        if (level < 0) {
            level = 0;
        }

        // Draws level horizontal strokes from the bottom up, vgap apart and starting one vgap
        // above the bottom; with height 480, vgap 32 and level 3 they sit at y 448, 416 and 384.
        for (int i = 0; i < level; i++) {
            int y = getHeight() - i * vgap - vgap;

            canvas.drawLine(x, y, x + strokeLength, y, mPaint);
        }
    }

    public void setVisualizer(Visualizer visualizer) {
        if (visualizer != null) {
            // Capture size may only be changed while the visualizer is disabled, so an enabled one
            // keeps its size.
            if (!visualizer.getEnabled()) {
                // 设置捕获音乐频谱的长度
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            }
            // 128/14 = 9, so each level step covers 9 magnitude units; it is set before the
            // listener is registered, so the division in onFftDataCapture does not meet 0.
            levelStep = 128 / (MAX_LEVEL + 1);
            // 设置波形采样和fft采样监听
            visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate(), true, true);
        } else {
            // Passing null releases the visualizer held so far and leaves the field null.
            if (mVisualizer != null) {
                mVisualizer.setEnabled(false);
                mVisualizer.release();
            }
        }
        mVisualizer = visualizer;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        if (jisuan) {
            jisuan = false;
            double[] toTransform = new double[blockSize];
            // The platform delivers unsigned 8-bit samples, with silence at 128.
            for (int i = 0; i < waveform.length; i++) {
                // For a sample byte 0xC0: 192 - 128 = 64, and 64 / 8192.0 = 0.0078125. Entries
                // past the capture length stay 0.
                toTransform[i] = ((waveform[i] & 0xFF) - 128) / 8192.0;

            }
            transformer.ft(toTransform);
            int limitA = 0;
            int limitB = 1;
            int limitC = 2;
            getFrequency(toTransform, limitA, limitB, limitC);
            updateText(limitA, limitB, limitC);
            jisuan = true;
        }
    }

    @Override
    // 获取声音频谱和频率和
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

        // In Visualizer FFT data, index 1 holds the real part at half the sampling rate and pairs
        // from index 2 are real and imaginary parts, so each pair gives one magnitude; a pair (30,
        // 40) gives 50.
        byte levels[] = new byte[fft.length / 2 + 1];

        if (mDataEn) {
            //****************************频谱和波频处理****************************

            levels[0] = (byte) Math.abs(fft[1]);
            int i = 1;
            for (int j = 2; j < fft.length; ) {
                // Held at 127, the largest value a byte keeps.
                levels[i] = (byte) Math.min(127, Math.hypot(fft[j], fft[j + 1]));
                j = j + 2;
                i++;
            }
        } else {
            // With processing off the levels are zero, so the bars fall by one step per capture
            // until empty.
            for (int i = 0; i < CYLINDER_NUM; i++) {
                levels[i] = 0;
            }
        }
        for (int i = 0; i < CYLINDER_NUM; i++) {
            // Bar i reads bin 25 - i, so bar 0 shows bin 25 and bar 24 bin 1; magnitude 50 with
            // levelStep 9 gives level 5.
            byte barLevel = (byte) (Math.abs(levels[CYLINDER_NUM - i]) / levelStep);
            // Peak hold: a higher level is taken at once, and a lower one only lowers the bar by
            // one, so 5 followed by 2 gives 4.
            if (barLevel > mData[i]) {
                mData[i] = barLevel; // 保存最大值
            } else if (mData[i] > 0) {
                mData[i] -= 1;
            }
        }

        flag = !flag;

    }

    public void enableDataProcess(boolean enable) {
        mDataEn = enable;
    }

    /**
     * Searches bins 25 to 299 for the largest value, skipping bin 0 and the bins held by the other
     * two slots, and stores bin * 12 as the frequency; bin 37 gives 444.
     */
    public void getFrequency(double array[], final int limitA,
                             final int limitB, final int limitC) {
        if (getNew[limitA]) {
            // Starts below every bin, so the peak is always one of this capture's bins.
            max[limitA] = Double.NEGATIVE_INFINITY;
            for (int i = 25; i < 300; i++) {
                if (array[i] > max[limitA]) {
                    if (i != maxIndex[limitB] && i != maxIndex[limitC]
                            && i != 0) {
                        max[limitA] = array[i];
                        maxIndex[limitA] = i;
                    }
                }
            }
            topFreq[limitA] = maxIndex[limitA] * 12; // get frequency along array
        } else {
            max[limitA] = array[maxIndex[limitA]];
        }
    }

    public int getCurrentFrequency() {
        return currentFrequency;
    }

    /**
     * Adds peaks to storedMaxFreq until it holds six; from then on each new peak goes to the
     * front, the oldest is dropped, and a smoothed frequency is computed and sent.
     */
    public void updateText(int limitA, int limitB, int limitC) {
        if (max[limitA] > threshold) {
            if (storedMaxFreq.size() < 6) {
                storedMaxFreq.add(topFreq[limitA]);
            } else {
                // Each row holds a distinct frequency and how many extra times it occurs; a 0 in
                // column 0 marks an unused row.
                int[][] repeated = new int[8][2];
                ArrayList<Integer> repeatedRows = new ArrayList<>();
                ArrayList<Integer> outliers = new ArrayList<>();
                ArrayList<Integer> previousPeaks = new ArrayList<>();

                previousPeaks.addAll(storedMaxFreq);
                storedMaxFreq.clear();
                storedMaxFreq.add(0, topFreq[limitA]);
                storedMaxFreq.addAll(1, previousPeaks);
                storedMaxFreq.remove(6);

                for (int i = 0; i < storedMaxFreq.size(); i++)
                    for (int j = 0; j < repeated.length; j++) {
                        if (repeated[j][0] != 0
                                && storedMaxFreq.get(i) == repeated[j][0]) {
                            repeated[j][1] = repeated[j][1] + 1;
                            break;
                        } else if (repeated[j][0] == 0) {
                            repeated[j][0] = storedMaxFreq.get(i);
                            break;
                        }
                    }

                int avgFr = 0;
                for (int i = 0; i < storedMaxFreq.size(); i++) {
                    avgFr += storedMaxFreq.get(i);
                }

                avgFr = avgFr / storedMaxFreq.size();
                // 取最接近平均值的频率
                int closestDistance = 100000;
                int closestFr = 0;
                for (int i = 0; i < storedMaxFreq.size(); i++) {

                    if (Math.abs(avgFr - storedMaxFreq.get(i)) < closestDistance) {
                        closestDistance = Math.abs(avgFr - storedMaxFreq.get(i));
                        closestFr = storedMaxFreq.get(i);
                    }
                }

                // Weighted mean of repeated values within 21% of closestFr, plus single values
                // within 10%. For 444,444,456,300,444,456: mean 424, closest 444; 444 weighs 3,
                // 456 weighs 2, and 300 falls outside 399.6..488.4, giving (1332 + 912) / 5 = 448.
                int frequencySum = 0;
                int divisor = 0;

                for (int i = 0; i < repeated.length; i++) {
                    if (repeated[i][1] > 0) {
                        repeatedRows.add(i);
                        frequencySum += repeated[i][0] * (repeated[i][1] + 1);
                        divisor += repeated[i][1] + 1;
                    } else
                        outliers.add(repeated[i][0]);
                }
                for (int i = 0; i < repeatedRows.size(); i++) {
                    if (repeated[repeatedRows.get(i)][0] != closestFr
                            && (repeated[repeatedRows.get(i)][0] < (closestFr * 0.79) || repeated[repeatedRows
                            .get(i)][0] > (closestFr * 1.21))) {
                        frequencySum -= repeated[repeatedRows.get(i)][0]
                                * (repeated[repeatedRows.get(i)][1] + 1);
                        divisor -= repeated[repeatedRows.get(i)][1] + 1;
                    }
                }

                for (int i = 0; i < outliers.size(); i++) {
                    if (outliers.get(i) > (closestFr * 0.9)
                            && outliers.get(i) < (closestFr * 1.1)) {
                        frequencySum += outliers.get(i);
                        divisor += 1;
                    }

                }

                currentFrequency = 0;
                if (divisor > 0) {

                    // The division is integer, so the result is truncated.
                    currentFrequency = frequencySum / divisor;
                }

                // For devices Utils.isAiDou accepts, results less than 400 ms after the last one
                // that passed are dropped; the timestamp moves only when a result passes this
                // check.
                if (Utils.isAiDou(BluetoothService.getmBleDevice())) {

                    long now = System.currentTimeMillis();
                    if ((now - lastTimestamps) < 400) {
                        // 间隔过短
                        Log.w("WangWei", "222 send data too frequent, interval:" + (now - lastTimestamps));
                        return;
                    }
                    lastTimestamps = now;
                }
                if (PlayMusicActivity.isPlaying) {
                    // Only when mConnectionState is STATE_CONNECTED; when not playing, a zero vibration string
                    // is sent instead.
                    if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {

                        PlayMusicActivity.isGetFFT = true;
                        // RateUtils.getRateForMusic turns the frequency into the string sent in
                        // the STR extra.
                        String rate = RateUtils.getRateForMusic(currentFrequency);
                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        intent.putExtra("STR", rate);
                        context.sendBroadcast(intent);
                    }
                } else {
                    if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {

                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        intent.putExtra("STR", "Vibrate:0;");
                        context.sendBroadcast(intent);
                    }
                }
            }

        } else {
            // A weak peak marks that this capture gave no usable FFT result; storedMaxFreq is left
            // as it was.
            PlayMusicActivity.isGetFFT = false;
        }

    }

}
