/*
 * Serializable public-field holder for a user's profile, department hierarchy, server paths and
 * pending counts.
 */
package com.renterel.ble.foloveyou.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * removing a field breaks reading previously serialized copies.
 */
public class UserInfo implements Serializable {
    public String userCode;
    public String name;
    public String bdp_url;
    public String police_category;
    public String police_id;
    public String username;
    public String identity;
    public String rank;
    public String department;
    public String department_code;
    public String parent_department;//支队
    public String parent_department_code;
    /**
     * The only numeric field. The message and task counts below are strings.
     */
    public int level;//机构级别
    public String create_time;
    public String iserver_base_path;
    public String iserver_layer_path;
    public String mqtt_ws;
    public String center;
    public String notify_count;//未读消息条数
    public String task_count;//待办任务数
    public String id;
}
