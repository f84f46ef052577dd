/*
 * Defines a task with no payload, identified by "BatteryStatusChange". Its constructors only set
 * the inherited id and finished fields, and the second one adds a callback.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class BatteryStatusChange extends Task {
    
    /** ID */
    public static final String ID = "BatteryStatusChange";
    
    /** 范围 */
    public static final String SCOPE = "temp";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 默认构造函数 */
    public BatteryStatusChange() { 
        // finished copies the mutable DEFAULT_FINISHED, so its value depends on when the task is
        // built.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public BatteryStatusChange(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
