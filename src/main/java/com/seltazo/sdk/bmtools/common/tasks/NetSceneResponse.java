/*
 * Defines a session-scoped task identified by "NetSceneResponse" that carries an Info of session
 * id, return code, type and a nested Task reference. The code and type start at 0, and the session
 * id and task start at null.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class NetSceneResponse extends Task {
    
    /** ID */
    public static final String ID = "NetSceneResponse";
    
    /** 范围 */
    public static final String SCOPE = "session";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 会话标识 */
        public String sessionId;
        
        /** 返回码 */
        public int code = 0;
        
        /** 类型 */
        public int type = 0;
        
        /** 任务 */
        public Task task;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public NetSceneResponse() { 
        // Info is left at its initial values here, so a code of 0 only means that nothing has
        // assigned it yet.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public NetSceneResponse(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
