/*
 * Defines a task identified by "FirstPagePictureBookSelect" that carries an Info with a name and
 * an index. Each task starts with its own Info, with the index at 0 and the name at null.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

public final class FirstPagePictureBookSelect extends Task {
    
    /** ID */
    public static final String ID = "FirstPagePictureBookSelect";
    
    /** 范围 */
    public static final String SCOPE = "temp";
    
    /** 默认标志 */
    public static boolean DEFAULT_FLAG = false;
    
    /** 默认完成状态 */
    public static boolean DEFAULT_FINISHED = false;
    
    /** 任务附带的数据 */
    public static final class Info {
        
        /** 名称 */
        public String name;
        
        /** 序号 */
        public int index = 0;
    }
    
    /** 附带数据实例 */
    public Info info = new Info();
    
    /** 默认构造函数 */
    public FirstPagePictureBookSelect() { 
        // The Info fields are not touched here; callers set name and index after construction.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public FirstPagePictureBookSelect(Runnable callback) { 
        // This stores the callback in addition to the id and finished values set by the default
        // constructor.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
