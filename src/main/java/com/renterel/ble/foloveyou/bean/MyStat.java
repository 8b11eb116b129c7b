/*
 * Mutable record of one user: uid, password, email, toy state, online state, head URL, an LED flag
 * and two counters. The full constructor fills everything except the LED flag. The empty one
 * leaves strings null, counters 0 and the flag false.
 */
package com.renterel.ble.foloveyou.bean;

//包括用户id、打开数、已震动、玩具状态
public class MyStat {

    private String userUid;               //用户Uid
    private String userPassword;          //用户密码
    private String userEmail;             //用户邮箱
    private String userToyStat;      // 玩具状态
    private String userOnline;       // 在线状态
    private String userHeadUrl;
    /**
     * Not set by either constructor, so it reads false until setled_flag is called.
     */
    private boolean led_flag;

    private int userIdNo;       //已震动次数
    private int userNum;        //打开app次数

    /**
     * The two ints come last: the seventh argument goes to userIdNo and the eighth to userNum.
     * Swapping them swaps the counters without a compile error.
     */
    public MyStat(String uid,String password,String useremail,String userstat, String userol,String headUrl , int userid,int usernum) {
            userUid = uid;
            userPassword = password;
            userEmail = useremail;
            userToyStat = userstat;
            userOnline = userol;
            userHeadUrl= headUrl;

            userIdNo = userid;
            userNum = usernum;

    }

    /**
     * Used when fields are filled one by one through the setters.
     */
    public MyStat() {
    }

    public boolean getled_flag() {
        return led_flag;
    }
    public void setled_flag(boolean flag) {
        this.led_flag = flag;
    }

    public String getuserHeadUrl() {
        return userHeadUrl;
    }
    public void setuserHeadUrl(String headUrl) {
        this.userHeadUrl = headUrl;
    }

    public String getuserEmail() {
        return userEmail;
    }
    public void setuserEmail(String UserEmail) {
        this.userEmail = UserEmail;
    }

    public String getuserUid() {
        return userUid;
    }
    public void setuserUid(String UserUid) {
        this.userUid = UserUid;
    }

    public String getuserPassword() {
        return userPassword;
    }
    public void setuserPassword(String UserPassword) {
        this.userPassword = UserPassword;
    }

    public String getuserToyStat() {
        return userToyStat;
    }
    public void setuserToyStat(String UserStat) {
        this.userToyStat = UserStat;
    }

    public String getuserOnline() {
        return userOnline;
    }
    public void setuserOnline(String UserOL) {
        this.userOnline = UserOL;
    }

    /**
     * Returns the int counter. UserID has a field of the same name held as a String.
     */
    public int getuserIdNo() {
        return userIdNo;
    }
    public void setuserIdNo(int UserIdNo) {
        this.userIdNo = UserIdNo;
    }

    public int getuserNum() {
        return userNum;
    }
    public void setuserNum(int UserNum) {
        this.userNum = UserNum;
    }

}
