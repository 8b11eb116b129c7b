/*
 * Groups the integer codes for player control messages under PlayerMsg, numbered 1 to 9 so that
 * each code is distinct.
 */
package com.renterel.ble.foloveyou.constant;

public class AppConstant {

    /**
     * These are compile-time constants, so they can be read as AppConstant.PlayerMsg.X without any
     * instance.
     */
    public  class PlayerMsg {
        public static final int PLAY_MSG = 1;
        public static final int PAUSE_MSG = 2;
        public static final int STOP_MSG = 3;
        public static final int CONTINUE_MSG = 4;
        public static final int PRIVIOUS_MSG = 5;
        public static final int NEXT_MSG = 6;
        public static final int PROGRESS_CHANGE = 7;
        public static final int PLAYING_MSG = 8;
        public static final int S_PLAY_MSG = 9;
    }

}
