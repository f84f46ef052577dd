/*
 * Defines a session-scoped task identified by "MStorageNotify" whose Info holds a reference to
 * another Task. That reference is null until a caller sets it, so readers must handle the null
 * case.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class MStorageNotify extends Task {
    
    /** ID */
    public static final String ID = "MStorageNotify";
    
    /** 范围 */
    public static final String SCOPE = "session";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 任务 */
        public Task task;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public MStorageNotify() { 
        // finished is copied from the non-final DEFAULT_FINISHED when the task is built.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public MStorageNotify(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
