/*
 * Holds a user id, an md5 string and a userIdNo string. userIdNo is text here, unlike the int
 * counter of the same name in MyStat.
 */
package com.renterel.ble.foloveyou.bean;

public class UserID {
    private String userUid;
    private String userMd5;
    private String userIdNo;


    public UserID(String id, String md5,String idno) {
        userUid = id;
        userMd5 = md5;
        userIdNo = idno;
    }

    /**
     * Leaves all fields null for setter-based filling.
     */
    public UserID() {
    }

    public String getuserMd5() {
        return userMd5;
    }
    public void setuserMd5(String Md5) {
        this.userMd5 = Md5;
    }

    public String getuserUid() {
        return userUid;
    }
    public void setuserUid(String UserUid) {
        this.userUid = UserUid;
    }

    public String getuserIdNo() {
        return userIdNo;
    }
    public void setuserIdNo(String UserIdNo) {
        this.userIdNo= UserIdNo;
    }
}
