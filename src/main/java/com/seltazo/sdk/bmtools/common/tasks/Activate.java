/*
 * Describes a task with the fixed id "Activate" that carries a Data holder whose single boolean
 * flag starts false. Each constructor sets the inherited id and finished fields, and the second
 * one also keeps a callback.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class Activate extends Task {
    
    /** ID */
    public static final String ID = "Activate";
    
    /** 范围 */
    public static final String SCOPE = "session";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Data {
        
        /** 标志 */
        public boolean flag = false;
    }
    
    /** 附带数据实例 */
    public Data data = new Data();
    
    /** 默认构造函数 */
    public Activate() { 
        // This reads DEFAULT_FINISHED at construction time. Because that static is not final,
        // changing it alters only tasks built afterwards.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public Activate(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        // The callback is stored as given, with no null check.
        this.callback = callback;
    }
}
