/*
 * Turns a numeric level into one of 21 command strings of the form "Vibrate:N;", with N from 0
 * (STOP) to 20. getRateForLine maps 0 to 20 one to one. getRate(int) buckets 0 to 100 in bands of
 * five. getRateForMusic and getRateForSound use uneven thresholds and saturate at level 20.
 * getRate(float,float) scales the input against a maximum and runs in reverse, so smaller inputs
 * give higher levels. The methods share only the constant strings and keep no state.
 */
package com.netease.nim.uikit.common.util;

public class RateUtils {
    public static final int SEND_RATE=150;
    public static final String RATE_01 = "Vibrate:1;";
    public static final String RATE_02 = "Vibrate:2;";
    public static final String RATE_03 = "Vibrate:3;";
    public static final String RATE_04 = "Vibrate:4;";
    public static final String RATE_05 = "Vibrate:5;";
    public static final String RATE_06 = "Vibrate:6;";
    public static final String RATE_07 = "Vibrate:7;";
    public static final String RATE_08 = "Vibrate:8;";
    public static final String RATE_09 = "Vibrate:9;";
    public static final String RATE_10 = "Vibrate:10;";
    public static final String RATE_11 = "Vibrate:11;";
    public static final String RATE_12 = "Vibrate:12;";
    public static final String RATE_13 = "Vibrate:13;";
    public static final String RATE_14 = "Vibrate:14;";
    public static final String RATE_15 = "Vibrate:15;";
    public static final String RATE_16 = "Vibrate:16;";
    public static final String RATE_17 = "Vibrate:17;";
    public static final String RATE_18 = "Vibrate:18;";
    public static final String RATE_19 = "Vibrate:19;";
    public static final String RATE_20 = "Vibrate:20;";


    /**
     * Level zero. getRateForLine, getRate(int) and getRate(float,float) return it for inputs they
     * do not handle.
     */
    public static final String STOP = "Vibrate:0;";


    /**
     * Direct lookup that returns level N for 1 ≤ N ≤ 20. Zero, negative values and values above 20
     * all give STOP, so 21 returns "Vibrate:0;".
     */
    public static String getRateForLine(int line) {
        // The initial STOP is the result when no branch matches.
        String rate= STOP;
        if(line==0){
            rate = STOP;
        }
        else if (line == 1) {
            rate = RATE_01;
        } else if (line == 2) {
            rate = RATE_02;
        } else if (line == 3) {
            rate = RATE_03;
        } else if (line == 4) {
            rate = RATE_04;
        } else if (line == 5) {
            rate = RATE_05;
        } else if (line == 6) {
            rate = RATE_06;
        } else if (line == 7) {
            rate = RATE_07;
        } else if (line == 8) {
            rate = RATE_08;
        } else if (line == 9) {
            rate = RATE_09;
        } else if (line == 10) {
            rate = RATE_10;
        } else if (line == 11) {
            rate = RATE_11;
        }else if (line == 12) {
            rate = RATE_12;
        }else if (line == 13) {
            rate = RATE_13;
        }else if (line == 14) {
            rate = RATE_14;
        }else if (line == 15) {
            rate = RATE_15;
        }else if (line == 16) {
            rate = RATE_16;
        }else if (line == 17) {
            rate = RATE_17;
        }else if (line == 18) {
            rate = RATE_18;
        }else if (line == 19) {
            rate = RATE_19;
        } else if (line == 20) {
            rate = RATE_20;
        }
        return rate;
    }
    /**
     * Each threshold is an inclusive upper bound, and the bands are uneven: 451–500 gives 3,
     * 901–950 gives 13, and 951–1000 gives 15. Only levels 0, 3, 5, 7, 9, 11, 13 and 15–20 can be
     * returned. Negative inputs give STOP, and anything above 1300, up to Integer.MAX_VALUE, gives
     * level 20.
     */
    public static String getRateForMusic(int line) {
        if(line<=450)return STOP;
        else if(line<=500)return RATE_03;
        else if(line<=600)return RATE_05;
        else if(line<=700)return RATE_07;
        else if(line<=800)return RATE_09;
        else if(line<=900)return RATE_11;
        else if(line<=950)return RATE_13;
        else if(line<=1000)return RATE_15;
        else if(line<=1050)return RATE_16;
        else if(line<=1100)return RATE_17;
        else if(line<=1200)return RATE_18;
        else if(line<=1300)return RATE_19;
        else return RATE_20;

    }
    /**
     * Same level set as getRateForMusic but with bounds between 50 and 88, so 74 gives 13 (above
     * 73, within 75) and anything above 88 gives level 20.
     */
    public static String getRateForSound(int line) {
        if(line<=50)return STOP;
        else if(line<=55)return RATE_03;
        else if(line<=60)return RATE_05;
        else if(line<=65)return RATE_07;
        else if(line<=70)return RATE_09;
        else if(line<=73)return RATE_11;
        else if(line<=75)return RATE_13;
        else if(line<=78)return RATE_15;
        else if(line<=80)return RATE_16;
        else if(line<=83)return RATE_17;
        else if(line<=85)return RATE_18;
        else if(line<=88)return RATE_19;
        else return RATE_20;
    }
    /**
     * For 3 to 100 the level is ceil(line/5): 42 gives 9 and 3 gives 1. Inputs of 2 or less give
     * STOP, and inputs above 100 also fall through to STOP instead of clamping at 20.
     */
    public static String getRate(int line) {
        String rate= STOP;
        if(line<=2){
            rate = STOP;
        }
        else if (line<=5) {
            rate = RATE_01;
        } else if (line<=10) {
            rate = RATE_02;
        } else if (line<=15) {
            rate = RATE_03;
        } else if (line<=20) {
            rate = RATE_04;
        } else if (line<=25) {
            rate = RATE_05;
        } else if (line<=30) {
            rate = RATE_06;
        } else if (line<=35) {
            rate = RATE_07;
        } else if (line<=40) {
            rate = RATE_08;
        } else if (line<=45) {
            rate = RATE_09;
        } else if (line<=50) {
            rate = RATE_10;
        }else if (line<=55) {
            rate = RATE_11;
        }else if (line<=60) {
            rate = RATE_12;
        }else if (line<=65) {
            rate = RATE_13;
        }else if (line<=70) {
            rate = RATE_14;
        }else if (line<=75) {
            rate = RATE_15;
        }else if (line<=80) {
            rate = RATE_16;
        }else if (line<=85) {
            rate = RATE_17;
        }else if (line<=90) {
            rate = RATE_18;
        }else if (line<=95) {
            rate = RATE_19;
        } else if (line<=100) {
            rate = RATE_20;
        }
        return rate;
    }
    public static String getRate(float max,float line) {
        String rate= STOP;
        // If max is zero or negative, step is not positive, so no positive line matches any band
        // and the result is STOP.
        float step=max/20f;
        if(line<=0){
            rate = STOP;
        }
        else if (line<=step) {
            rate = RATE_20;
        } else if (line<=2*step) {
            rate = RATE_19;
        } else if (line<=3*step) {
            rate = RATE_18;
        } else if (line<=4*step) {
            rate = RATE_17;
        } else if (line<=5*step) {
            rate = RATE_16;
        } else if (line<=6*step) {
            rate = RATE_15;
        } else if (line<=7*step) {
            rate = RATE_14;
        } else if (line<=8*step) {
            rate = RATE_13;
        } else if (line<=9*step) {
            rate = RATE_12;
        } else if (line<=10*step) {
            rate = RATE_11;
        }else if (line<=11*step) {
            rate = RATE_10;
        }else if (line<=12*step) {
            rate = RATE_09;
        }else if (line<=13*step) {
            rate = RATE_08;
        }else if (line<=14*step) {
            rate = RATE_07;
        }else if (line<=15*step) {
            rate = RATE_06;
        }else if (line<=16*step) {
            rate = RATE_05;
        }else if (line<=17*step) {
            rate = RATE_04;
        }else if (line<=18*step) {
            rate = RATE_03;
        }else if (line<=19*step) {
            rate = RATE_02;
        } else if (line<=20*step) {
            // Only values in (19*step, 20*step] reach level 1. Anything larger falls to the STOP
            // fallback instead of clamping.
            rate = RATE_01;
        }
        return rate;
    }
}
