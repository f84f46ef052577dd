/*
 * Defines a session-scoped task identified by "Switcher" that carries an Info with a mode and a
 * name. Info.mode starts at 0, which matches neither named constant, MODE_ONE (1) or MODE_TWO (2),
 * until a caller sets it. The name starts at null.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class Switcher extends Task {
    
    /** ID */
    public static final String ID = "Switcher";
    
    /** 范围 */
    public static final String SCOPE = "session";
    
    /** 模式 1 */
    public static final int MODE_ONE = 1;
    
    /** 模式 2 */
    public static final int MODE_TWO = 2;
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 模式 */
        public int mode = 0;
        
        /** 名称 */
        public String name;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public Switcher() { 
        // Neither constructor sets info.mode, so it stays 0 after construction.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public Switcher(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
