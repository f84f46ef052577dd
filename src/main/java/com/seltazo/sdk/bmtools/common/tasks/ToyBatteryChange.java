/*
 * Defines a task identified by "ToyBatteryChange" that carries an Info with a level and a time.
 * Neither field has an initializer, so both start at Java's defaults, 0 and 0L.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class ToyBatteryChange extends Task {
    
    /** ID */
    public static final String ID = "ToyBatteryChange";
    
    /** 范围 */
    public static final String SCOPE = "temp";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 等级 */
        public int level;
        
        /** 时间 */
        public long time;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public ToyBatteryChange() { 
        // finished is taken from the non-final DEFAULT_FINISHED at the moment of construction.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public ToyBatteryChange(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
