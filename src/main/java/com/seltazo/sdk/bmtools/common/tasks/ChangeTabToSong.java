/*
 * Defines a task with no payload, identified by "ChangeTabToSong". Its two constructors differ
 * only in whether a callback is stored on the inherited field.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class ChangeTabToSong extends Task {
    
    /** ID */
    public static final String ID = "ChangeTabToSong";
    
    /** 范围 */
    public static final String SCOPE = "temp";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 默认构造函数 */
    public ChangeTabToSong() { 
        // finished takes whatever DEFAULT_FINISHED holds at this moment, since that static can be
        // reassigned.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public ChangeTabToSong(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
