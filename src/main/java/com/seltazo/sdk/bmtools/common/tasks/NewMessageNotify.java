/*
 * Defines a task identified by "NewMessageNotify" that carries an Info describing a message: type,
 * state, time, text, sender and user id. The numeric fields start at -1 (time as -1L), and the
 * three strings start at null.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class NewMessageNotify extends Task {
    
    /** ID */
    public static final String ID = "NewMessageNotify";
    
    /** 范围 */
    public static final String SCOPE = "temp";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 类型 */
        public int type = -1;
        
        /** 状态 */
        public int state = -1;
        
        /** 时间 */
        public long time = -1L;
        
        /** 内容 */
        public String message;
        
        /** 发送方 */
        public String sender;
        
        /** 用户标识 */
        public String userId;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public NewMessageNotify() { 
        // Only the inherited id and finished are set; every Info field keeps its initial value
        // until a caller assigns it.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public NewMessageNotify(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
