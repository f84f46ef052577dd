/*
 * Defines a task identified by "FirstPageRadioResourceSelect" that carries an Info of type,
 * resource id and name. Info.id is an int on the nested class and is separate from the task's own
 * id, which both constructors set to the string ID.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class FirstPageRadioResourceSelect extends Task {
    
    /** ID */
    public static final String ID = "FirstPageRadioResourceSelect";
    
    /** 范围 */
    public static final String SCOPE = "temp";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 类型 */
        public int type = 0;
        
        /** 资源标识 */
        public int id = 0;
        
        /** 名称 */
        public String name;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public FirstPageRadioResourceSelect() { 
        // This sets the task's inherited id, not info.id, which stays 0 until assigned.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public FirstPageRadioResourceSelect(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
