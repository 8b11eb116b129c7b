/*
 * Computes the unnormalised Fourier transform of n real samples in place: ft copies x into the
 * re/im scratch arrays in bit-reversed order, runs the butterflies there, then packs half of the
 * spectrum back into x. n must be a power of two and x at least n long.
 */
package com.renterel.ble.foloveyou.util;

/**
 * 实数序列的正向 FFT（不归一化），原地输出，布局为：
 * x[0] = 第 0 频点实部；x[2k-1]、x[2k] = 第 k 频点的实部、虚部（k = 1 .. n/2-1）；
 * x[n-1] = 第 n/2 频点实部。n 为 2 的幂。
 */
public class RealDoubleFFT {

    private final int n;
    /**
     * Scratch arrays of length n, overwritten by every ft call on this instance.
     */
    private final double[] re;
    private final double[] im;

    public RealDoubleFFT(int n) {
        this.n = n;
        re = new double[n];
        im = new double[n];
    }

    public void ft(double[] x) {
        // Bit-reversed copy, then iterative radix-2 butterflies on X[k] = sum x[j] e^(-2 pi i jk/n).
        int bits = Integer.numberOfTrailingZeros(n);
        for (int i = 0; i < n; i++) {
            // With n = 1 there are no bits to reverse, and a shift by 32 is taken mod 32 in Java
            // and would leave the value unchanged, so that case is set apart; for n = 8, i = 1
            // reverses to 4.
            int j = bits == 0 ? 0 : Integer.reverse(i) >>> (32 - bits);
            re[j] = x[i];
            im[j] = 0;
        }
        for (int size = 2; size <= n; size <<= 1) {
            int half = size / 2;
            double angle = -2 * Math.PI / size;
            for (int start = 0; start < n; start += size) {
                for (int k = 0; k < half; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = start + k;
                    int b = a + half;
                    double tr = re[b] * wr - im[b] * wi;
                    double ti = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        // For real input the imaginary parts at bins 0 and n/2 are zero, so dropping them lets the
        // spectrum fit in n slots; for n = 8, x ends as re0, re1, im1, re2, im2, re3, im3, re4.
        x[0] = re[0];
        for (int k = 1; 2 * k < n; k++) {
            x[2 * k - 1] = re[k];
            x[2 * k] = im[k];
        }
        x[n - 1] = re[n / 2];
    }
}
