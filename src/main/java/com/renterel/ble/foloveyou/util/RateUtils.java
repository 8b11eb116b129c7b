/*
 * Builds, parses and picks vibration command strings of the form "Vibrate:N;", where N runs from 0
 * (STOP) to 20. Each getRate-style method starts from STOP and walks an ascending chain of
 * inclusive upper bounds, so the first bound the input does not exceed picks the command.
 * getControl and getToControl convert between a command string and its bare level text. The
 * methods share no state beyond the constants, so they can be called in any order.
 */
package com.renterel.ble.foloveyou.util;

public class RateUtils {

    /**
     * Each constant is the command for one level, with the level written between the colon and the
     * semicolon. getControl matches on these exact strings, so changing one also changes what it
     * accepts.
     */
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
     * Level 0 is the starting and fallback result of every mapping method, so low or out-of-range
     * input yields this command.
     */
    public static final String STOP = "Vibrate:0;";

    public static final int SEND_RATE = 200;

    /**
     * Uses a String switch, so only an exact, case-sensitive match is converted. For example,
     * "Vibrate:7;" gives "7", while STOP, extra spaces or any other text give "0". A null argument
     * throws NullPointerException.
     */
    public static String getControl(String rate) {
        switch (rate){
            case RATE_01:return "1";
            case RATE_02:return "2";
            case RATE_03:return "3";
            case RATE_04:return "4";
            case RATE_05:return "5";
            case RATE_06:return "6";
            case RATE_07:return "7";
            case RATE_08:return "8";
            case RATE_09:return "9";
            case RATE_10:return "10";
            case RATE_11:return "11";
            case RATE_12:return "12";
            case RATE_13:return "13";
            case RATE_14:return "14";
            case RATE_15:return "15";
            case RATE_16:return "16";
            case RATE_17:return "17";
            case RATE_18:return "18";
            case RATE_19:return "19";
            case RATE_20:return "20";
            default:return "0";
        }
    }

    /**
     * Does the reverse of getControl on exact text only. "7" gives RATE_07, but "07", " 7", "0"
     * and anything above "20" fall back to STOP. A null argument throws NullPointerException.
     */
    public static String getToControl(String level) {
        switch (level){
            case "1":return RATE_01;
            case "2":return RATE_02;
            case "3":return RATE_03;
            case "4":return RATE_04;
            case "5":return RATE_05;
            case "6":return RATE_06;
            case "7":return RATE_07;
            case "8":return RATE_08;
            case "9":return RATE_09;
            case "10":return RATE_10;
            case "11":return RATE_11;
            case "12":return RATE_12;
            case "13":return RATE_13;
            case "14":return RATE_14;
            case "15":return RATE_15;
            case "16":return RATE_16;
            case "17":return RATE_17;
            case "18":return RATE_18;
            case "19":return RATE_19;
            case "20":return RATE_20;
            default:return STOP;
        }
    }

    /**
     * Maps 1 to 20 straight onto RATE_01 through RATE_20. The empty first branch leaves 0 at STOP,
     * and negative values or values above 20 match no branch, so they also return STOP.
     */
    public static String getRateForLine(int i){
        String rate = STOP;
        if(i == 0){
        }else if(i == 1){
            rate = RATE_01;
        }else if(i == 2){
            rate = RATE_02;
        }else if(i == 3){
            rate = RATE_03;
        }else if(i == 4){
            rate = RATE_04;
        }else if(i == 5){
            rate = RATE_05;
        }else if(i == 6){
            rate = RATE_06;
        }else if(i == 7){
            rate = RATE_07;
        }else if(i == 8){
            rate = RATE_08;
        }else if(i == 9){
            rate = RATE_09;
        }else if(i == 10){
            rate = RATE_10;
        }else if(i == 11){
            rate = RATE_11;
        }else if(i == 12){
            rate = RATE_12;
        }else if(i == 13){
            rate = RATE_13;
        }else if(i == 14){
            rate = RATE_14;
        }else if(i == 15){
            rate = RATE_15;
        }else if(i == 16){
            rate = RATE_16;
        }else if(i == 17){
            rate = RATE_17;
        }else if(i == 18){
            rate = RATE_18;
        }else if(i == 19){
            rate = RATE_19;
        }else if(i == 20){
            rate = RATE_20;
        }
        return rate;
    }

    /**
     * Works through bands of uneven width, and only 13 of the 20 non-zero levels can be reached.
     * For example, 62 is above 60 but not above 65, so it gives RATE_07. Values of 40 or less stay
     * at STOP, and every value above 90 gives RATE_20 with no upper cap.
     */
    public static String getRateForSound(int i){
        String rate = STOP;
        if(i <= 40){
        }else if(i <= 50){
            rate = RATE_02;
        }else if(i <= 55){
            rate = RATE_03;
        }else if(i <= 60){
            rate = RATE_05;
        }else if(i <= 65){
            rate = RATE_07;
        }else if(i <= 70){
            rate = RATE_09;
        }else if(i <= 73){
            rate = RATE_11;
        }else if(i <= 75){
            rate = RATE_13;
        }else if(i <= 78){
            rate = RATE_15;
        }else if(i <= 80){
            rate = RATE_16;
        }else if(i <= 83){
            rate = RATE_17;
        }else if(i <= 85){
            rate = RATE_18;
        }else if(i <= 90){
            rate = RATE_19;
        }else {
            rate = RATE_20;
        }
        return rate;
    }

    /**
     * Uses even bands of 5 after an opening band of 2 or less. For example, 23 is above 20 but not
     * above 25, so it gives RATE_05. There is no final else, so values above 100 fall back to
     * STOP, unlike the other mapping methods, which cap at RATE_20.
     */
    public static String getRate(int i){
        String rate = STOP;
        if(i <= 2){
        }else if(i <= 5){
            rate = RATE_01;
        }else if(i <= 10){
            rate = RATE_02;
        }else if(i <= 15){
            rate = RATE_03;
        }else if(i <= 20){
            rate = RATE_04;
        }else if(i <= 25){
            rate = RATE_05;
        }else if(i <= 30){
            rate = RATE_06;
        }else if(i <= 35){
            rate = RATE_07;
        }else if(i <= 40){
            rate = RATE_08;
        }else if(i <= 45){
            rate = RATE_09;
        }else if(i <= 50){
            rate = RATE_10;
        }else if(i <= 55){
            rate = RATE_11;
        }else if(i <= 60){
            rate = RATE_12;
        }else if(i <= 65){
            rate = RATE_13;
        }else if(i <= 70){
            rate = RATE_14;
        }else if(i <= 75){
            rate = RATE_15;
        }else if(i <= 80){
            rate = RATE_16;
        }else if(i <= 85){
            rate = RATE_17;
        }else if(i <= 90){
            rate = RATE_18;
        }else if(i <= 95){
            rate = RATE_19;
        }else if(i <= 100){
            rate = RATE_20;
        }
        return rate;
    }

    /**
     * Values of 450 or less give STOP, and the bands then climb through odd levels. For example,
     * 975 is above 950 but not above 1000, so it gives RATE_15. Anything above 1300 gives RATE_20.
     */
    public static String getRateForMusic(int i){
        String rate = STOP;
        if(i <= 450){
        }else if(i <= 500){
            rate = RATE_03;
        }else if(i <= 600){
            rate = RATE_05;
        }else if(i <= 700){
            rate = RATE_07;
        }else if(i <= 800){
            rate = RATE_09;
        }else if(i <= 900){
            rate = RATE_11;
        }else if(i <= 950){
            rate = RATE_13;
        }else if(i <= 1000){
            rate = RATE_15;
        }else if(i <= 1050){
            rate = RATE_16;
        }else if(i <= 1100){
            rate = RATE_17;
        }else if(i <= 1200){
            rate = RATE_18;
        }else if(i <= 1300){
            rate = RATE_19;
        }else {
            rate = RATE_20;
        }
        return rate;
    }

    /**
     * Uses the same bands as getRateForMusic up to 900, then widens them toward the top. For
     * example, 1500 is above 1400 but not above 1700, so it gives RATE_17. Anything above 2500
     * gives RATE_20.
     */
    public static String getRateForVoice(int i){
        String rate = STOP;
        if(i <= 450){
        }else if(i <= 500){
            rate = RATE_03;
        }else if(i <= 600){
            rate = RATE_05;
        }else if(i <= 700){
            rate = RATE_07;
        }else if(i <= 800){
            rate = RATE_09;
        }else if(i <= 900){
            rate = RATE_11;
        }else if(i <= 1000){
            rate = RATE_13;
        }else if(i <= 1100){
            rate = RATE_15;
        }else if(i <= 1400){
            rate = RATE_16;
        }else if(i <= 1700){
            rate = RATE_17;
        }else if(i <= 2100){
            rate = RATE_18;
        }else if(i <= 2500){
            rate = RATE_19;
        }else {
            rate = RATE_20;
        }
        return rate;
    }

    // The smaller min is relative to max, the stronger the vibration (20 steps of max / 20).
    public static String getRate(float max,float min){
        // One step is a twentieth of max. For example, with max 100 each step is 5, so a min of 12
        // falls in the third step and gives RATE_18. If max is zero or negative, no positive min
        // is at or below any multiple of the step, so the result is STOP.
        float one = max / 20f;
        String rate = STOP;
        // Zero or negative min keeps STOP. A min above max passes every bound and also ends at
        // STOP.
        if(min <= 0){
        }else if(min <= one){
            rate = RATE_20;
        }else if(min <= 2 * one){
            rate = RATE_19;
        }else if(min <= 3 * one){
            rate = RATE_18;
        }else if(min <= 4 * one){
            rate = RATE_17;
        }else if(min <= 5 * one){
            rate = RATE_16;
        }else if(min <= 6 * one){
            rate = RATE_15;
        }else if(min <= 7 * one){
            rate = RATE_14;
        }else if(min <= 8 * one){
            rate = RATE_13;
        }else if(min <= 9 * one){
            rate = RATE_12;
        }else if(min <= 10 * one){
            rate = RATE_11;
        }else if(min <= 11 * one){
            rate = RATE_10;
        }else if(min <= 12 * one){
            rate = RATE_09;
        }else if(min <= 13 * one){
            rate = RATE_08;
        }else if(min <= 14 * one){
            rate = RATE_07;
        }else if(min <= 15 * one){
            rate = RATE_06;
        }else if(min <= 16 * one){
            rate = RATE_05;
        }else if(min <= 17 * one){
            rate = RATE_04;
        }else if(min <= 18 * one){
            rate = RATE_03;
        }else if(min <= 19 * one){
            rate = RATE_02;
        }else if(min <= 20 * one){
            rate = RATE_01;
        }
        return rate;
    }
}
