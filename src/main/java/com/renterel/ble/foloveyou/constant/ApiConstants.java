/*
 * Collects the relative request paths of the app's server API as string constants, each preceded
 * by a short Chinese note on its purpose. The paths cover login and account, attendance,
 * jurisdiction archive lookups, messages and notices, intelligence and directive tasks, collection
 * templates, statistics and cooperation tasks. The class holds no host and builds no full URL.
 * Every path starts with a slash; most sit under /api, while sendcode sits under /system.
 */
package com.renterel.ble.foloveyou.constant;

/**
 * All members are static final String literals, so javac copies their values into each class that
 * uses them, and a class compiled against an old value keeps it until it is recompiled. Some names
 * share one path: task_manage_save and commtask_caiji both hold /api/task/manage/item/save, and
 * tongji_security_special and security_special both hold
 * /api/task_statistics/send_me/security_special. Changing one name of such a pair leaves the other
 * unchanged. xiezuo_detail is the bare /api/coop prefix that the other coop paths extend.
 */
public class ApiConstants {
    //发送验证码
    public static final String sendcode = "/system/common/public/code/v2";
    //登录
    public static final String login = "/api/account/user/login";
    //自动登录
    public static final String auto_login = "/api/app/login";
    //获取用户信息
    public static final String getUserInfo = "/api/account/user/profile";
    //轨迹上传
    public static final String expand_group = "/api/account/user/expand_group";
    //修改密码
    public static final String change_pwd = "/api/account/user/change_pwd";

    //考勤列表
    public static final String attendance_list  = "/api/attendance/list_attendance";
    //签到签退
    public static final String attendance_check = "/api/attendance/check";
    //获取系统时间
    public static final String sys_time  = "/api/sys/time";
    //个人考勤
    public static final String self_task = "/api/task/manage/self_task";

    //实有人口详情
    public static final String actual_population_detail  = "/api/jurisdiction_archives/actual_population_detail";
    //实有人口列表
    public static final String actual_population_list = "/api/jurisdiction_archives/actual_population_list";
    //人口动态
    public static final String population_record  = "/api/jurisdiction_archives/population_record";
    //房屋列表搜索
    public static final String house_list  = "/api/jurisdiction_archives/house_list";
    //房屋详情搜索
    public static final String house_detail  = "/api/jurisdiction_archives/house_detail";
    //重点单位列表检索
    public static final String jq_list  = "/api/jurisdiction_archives/jq_list";
    //重点单位详情检索
    public static final String jq_detail  = "/api/jurisdiction_archives/jq_detail";
    //特种行业列表
    public static final String trade_place_list  = "/api/jurisdiction_archives/trade_place_list";
    //特种行业详情
    public static final String trade_place_detail  = "/api/jurisdiction_archives/trade_place_detail";
    //人员基础详情
    public static final String personbase_detail  = "/api/jurisdiction_archives/key_person_detail";
    //人员基础列表
    public static final String personbase_list  = "/api/jurisdiction_archives/key_person_list";
    //案件列表
    public static final String case_list  = "/api/jurisdiction_archives/case_list";
    //案件详情
    public static final String case_detail  = "/api/jurisdiction_archives/case_detail";
    //辖区档案任务数据
    public static final String get_task_data = "/api/jurisdiction_archives/get_task_data";
    //消息列表
    public static final String msg_list  = "/api/msg/list";

    //消息详情
    public static final String msg_detail  = "/api/msg/detail";
    //消息更新
    public static final String msg_update  = "/api/msg/update";

    //公告通知
    public static final String  notice_detail = "/api/notice/detail";

    //任务列表
    public static final String task_list = "/api/intelligence/task/list";
    //线索详情
    public static final String task_detail = "/api/intelligence/task/detail";
    //线索反馈状态
    public static final String task_action_status = "/api/intelligence/action_status";
    //线索反馈意见
    public static final String task_feedback = "/api/intelligence/task/feedback";
    ///api/dic/jurisdiction_archives  获取辖区
    public static final String jurisdiction_archives = "/api/dic/jurisdiction_archives";

    //意见反馈单
    public static final String feedback = "/api/msg/feedback";

    //意见反馈单上传文件
    public static final String feedback_upload = "/api/msg/feedback/upload";

    //系统通知
    public static final String notify_list = "/api/notify/list";
    //获取任务反馈树
    public static final String  task_tree= "/api/msg/task/tree";

    //系统通知更新
    public static final String notify_update = "/api/notify/update";
    //获取指挥中心列表
    public static final String allDirectiveList = "/api/icase/directive/allDirectiveList";

    //根据id或者编号获取指挥详情
    public static final String getDirectiveDetail = "/api/icase/directive/getDetail";

    //保存指挥意见反馈
    public static final String savefeedback = "/api/icase/directive/savefeedback";

    //常规任务采集页面
    public static final String commtask_detail = "/api/task/manage/get_task_detail";

    //设置自己的经纬度等信息
    public static final String task_manage_save = "/api/task/manage/item/save";

    //获得接受的任务列表啊
    public static final String   commtask_list = "/api/task/manage/receive/list";

    //协作特算模板列表
    public static final String special_template_list = "/api/special/template/list";

    //协作任务和特算任务保存任务和提交采集按钮
    public static final String special_template_temporary = "/api/special/task/collection/temporary";

    //协作任务和特算任务保存任务和提交采集按钮
    public static final String commtask_caiji = "/api/task/manage/item/save";
    //协作特算模板下的所有内容
    public static final String special_template_schema = "/api/special/template/schema";
    //常规任务采集按钮
    public static final String changgui_collect = "/api/task/manage/regular/collect";

    //获取常规常规数据
    public static final String form_data_option_list = "/api/form_data/option/list";

    //按天统计任务
    public static final String count_by_day = "/api/task_statistics/count_by_day";

    //任务统计列表
    public static final String task_statistics_count = "/api/task_statistics/count";

    //根据一级类型获取采集项
    public static final String  task_type_first_type = "/api/task/manage/first_type";

    //我派发的已完成
    public static final String  my_created = "/api/coop/my_created";

    //特算 转 协作时  任务类型统计
    public static final String  send_me = "/api/task_statistics/send_me";

    //任务统计趋势
    public static final String task_statistics_trend = "/api/task_statistics/trend";

    //任务统计排名
    public static final String task_statistics_rank = "/api/task_statistics/rank";

    //按上报的时分进行统计 0到23
    public static final String tongji_hour = "/api/statistic/hour";

    //上报数量占比
    public static final String   tongji_num_rate = "/api/statistic/num_rate";

    //派出所上报统计 根据日期获得警情和警力使用情况
    public static final String tongji_police_station = "/api/statistic/police_station";

    //新建协作时获取警员
    public static final String  all_policeman  = "/api/special/all_policeman";

    //警种占比
    public static final String  tongji_type  = "/api/statistic/type";

    //月上报量
    public static final String  tongji_monthly  = "/api/statistic/monthly";

    //关注列表
    public static final String  tongji_focus_list  = "/api/statistic/focus/list";

    //添加关注
    public static final String  tongji_focus_save  = "/api/statistic/focus/save";

    //删除已完成的接受打的
    public static final String  task_filed = "/api/task/manage/filed";

    //派给我的任务类型统计
    public static final String tongji_task_type = "/api/task_statistics/send_me/task_type";

    //获取某个警员的保密统计
    public static final String tongji_security_special = "/api/task_statistics/send_me/security_special";
    //获取某个警员的保密率
    public static final String security_special = "/api/task_statistics/send_me/security_special";

    //我的待办协作
    public static final String  my_todo = "/api/coop/my_todo";

    //全部任务
    public static final String task_all = "/api/task/manage/all";

    //任务栏类型统计
    public static final String task_type_statistic = "/api/task/manage/type/statistic";

    //任务模板
    public static final String tsk_tpl_list = "/api/tsk_tpl/list";
    //任务模板详情
    public static final String tsk_tpl_detail = "/api/tsk_tpl/detail";
    //协助任务流程节点
    public static final String xiezuo_flow_node = "/api/coop/flow_node/list";
    //协助任务反馈
    public static final String xiezuo_feedback = "/api/coop/feedback";
    //协助任务详情
    public static final String xiezuo_detail = "/api/coop";
    //新建协助任务时的提交
    public static final String xiezuo_add = "/api/coop/add";

}
