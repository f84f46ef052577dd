/*
 * Defines a session-scoped task identified by "ScanQRCodeOpration" that carries an Info with one
 * int type. That type starts at MODE_NONE (0), and MODE_ONE (1) is the other named value.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class ScanQRCodeOpration extends Task {
    
    /** ID */
    public static final String ID = "ScanQRCodeOpration";
    
    /** 范围 */
    public static final String SCOPE = "session";
    
    /** 模式 0 */
    public static final int MODE_NONE = 0;
    
    /** 模式 1 */
    public static final int MODE_ONE = 1;
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 类型 */
        public int type = MODE_NONE;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public ScanQRCodeOpration() { 
        // The id uses the ID constant spelled exactly as "ScanQRCodeOpration", so any code that
        // matches on this string must use the same spelling.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public ScanQRCodeOpration(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
