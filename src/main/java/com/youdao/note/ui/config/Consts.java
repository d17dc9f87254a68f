package com.youdao.note.ui.config;

/**
 * 全局常量. 按用途分组的常量放在嵌套接口中, 需要的类直接 implements 对应接口.
 */
public interface Consts {
    /** 群组推送通知在状态栏中的 id */
    int GROUP_PUSH_SERVICE_NOTIFICATION_ID = 0x6770;

    /** 通知栏快速记笔记入口的 id */
    int NOTIFICATION_SHORTCUT_ID = 0x6771;

    /** 打开会话时从服务器拉取的最新消息数 */
    int CHAT_PULL_LIMIT = 20;

    /** 广告位类型 */
    enum AD_TYPE {
        HEADLINE_INFO,
        MY_PROFILE
    }

    /** 单个同步任务的结果 */
    enum TASK_RESULT {
        RESULT_SUCCEED,
        RESULT_FAILED,
        RESULT_NEED_RETRY
    }

    /** 数据类型 */
    interface DATA_TYPE {
        /** 搜索结果页拉取的群聊消息 (到搜到的那条为止) */
        int GROUP_CHAT_MSG_FOR_SEARCH = 80;
    }

    /** 服务器接口 */
    interface APIS {
        /** 微博开放平台接口地址 */
        String SINA_API_BASE = "https://api.weibo.com/2/";
        /** 需要关注的官方微博账号 id, 由发布配置填写 */
        String SINA_OFFICIAL_UID = "0";
    }

    /** 云存储上传 */
    interface NOS_CONSTS {
    }

    /** 视频 */
    interface VIDEO_CONSTS {
    }
}
