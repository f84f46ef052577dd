/*
 * Defines a task identified by "BindToyMessageNotify" that carries an Info record of type, user
 * id, token and state. Each task starts with its own Info, with the ints at -1 and the strings at
 * null until a caller fills them.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class BindToyMessageNotify extends Task {
    
    /** ID */
    public static final String ID = "BindToyMessageNotify";
    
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
        
        /** 用户标识 */
        public String userId;
        
        /** 令牌 */
        public String token;
        
        /** 状态 */
        public int state = -1;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public BindToyMessageNotify() { 
        // Only id and finished are set here, so every Info field keeps its initial value.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public BindToyMessageNotify(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
