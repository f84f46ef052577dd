/*
 * Defines a task with no payload, identified by "EnterChattingUI". Its constructors fill the
 * inherited id and finished fields, with an optional callback.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class EnterChattingUI extends Task {
    
    /** ID */
    public static final String ID = "EnterChattingUI";
    
    /** 范围 */
    public static final String SCOPE = "temp";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 默认构造函数 */
    public EnterChattingUI() { 
        // The id always comes from the ID constant, so every instance reports the same identifier.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public EnterChattingUI(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
