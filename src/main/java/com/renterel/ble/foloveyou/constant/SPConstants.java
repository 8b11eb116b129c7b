/*
 * Defines the string keys under which values such as the token, user info, phone and search
 * history are stored and read.
 */
package com.renterel.ble.foloveyou.constant;

public class SPConstants {

    public static final String Token = "Token";
    public static final String UserInfo = "UserInfo";
    public static final String Phone = "Phone";
    /**
     * The stored key lacks the "Times" suffix that the field name carries.
     */
    public static final String Permision_Notication_Times = "Permision_Notication";
    public static final String  HOME_SEARCH_HISTORY = "HOME_SEARCH_HISTORY";
}
