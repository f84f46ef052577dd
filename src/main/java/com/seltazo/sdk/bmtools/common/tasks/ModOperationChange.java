/*
 * Defines a task identified by "ModOperationChange" that carries an Info with a single int
 * operation, which starts at 0. Both constructors set the inherited id and finished fields, and
 * the second one also keeps a callback.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class ModOperationChange extends Task {
    
    /** ID */
    public static final String ID = "ModOperationChange";
    
    /** 范围 */
    public static final String SCOPE = "temp";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 操作 */
        public int operation = 0;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public ModOperationChange() { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public ModOperationChange(Runnable callback) { 
        // The callback is stored without a null check, after id and finished.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
