/*
 * Defines a session-scoped task identified by "PublishScanCodeResult" that carries a scan Result
 * (type, status and code string) and an Extra value. Result.type starts at KIND_NONE (0).
 * Result.status and Extra.value start at FLAG_NONE (0), so KIND_ constants belong to type and
 * FLAG_ constants belong to status and value.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class PublishScanCodeResult extends Task {
    
    /** ID */
    public static final String ID = "PublishScanCodeResult";
    
    /** 范围 */
    public static final String SCOPE = "session";
    
    /** 类型 0 */
    public static final int KIND_NONE = 0;
    
    /** 类型 1 */
    public static final int KIND_ONE = 1;
    
    /** 标志 0 */
    public static final int FLAG_NONE = 0;
    
    /** 标志 1 */
    public static final int FLAG_ONE = 1;
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 扫码的结果数据 */
    public static final class Result {
        
        /** 类型 */
        public int type = KIND_NONE;
        
        /** 状态 */
        public int status = FLAG_NONE;
        
        /** 编码数据 */
        public String code;
    }
    
    /** 扫码的额外数据 */
    public static final class Extra {
        
        /** 值 */
        public int value = FLAG_NONE;
    }
    
    /** 扫码结果 */
    public Result result = new Result();
    
    /** 扫码额外数据 */
    public Extra extra = new Extra();
    
    /** 默认构造函数 */
    public PublishScanCodeResult() { 
        // The Result and Extra fields are already built when this runs, and code is null until a
        // caller sets it.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public PublishScanCodeResult(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
