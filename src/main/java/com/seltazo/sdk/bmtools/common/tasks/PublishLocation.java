/*
 * Defines a session-scoped task identified by "PublishLocation" that carries a Location and an
 * Extra. The Location holds a type, latitude, longitude, accuracy, address and label, and the
 * Extra holds one int value. Both type and value start at MODE_NONE (0), and MODE_ONE (1) is the
 * other named mode.
 */
package com.seltazo.sdk.bmtools.common.tasks;

import com.seltazo.sdk.bmtools.task.Task;

/**
 * Each instance builds its own Location and Extra, so changing one task's data does not affect
 * another task.
 */
public final class PublishLocation extends Task {
    
    /** ID */
    public static final String ID = "PublishLocation";
    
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
    
    /** 位置数据 */
    public static final class Location {
        
        /** 地址类型 */
        public int type =  MODE_NONE;
        
        /** 纬度 */
        public double latitude = -1.0D;
        
        /** 经度 */
        public double longitude = -1.0D;
        
        /** 精度 */
        public int accuracy = 10;
        
        /** 地址信息 */
        public String address;
        
        /** 标签 */
        public String label;
    }
    
    /** 额外数据 */
    public static final class Extra {
        
        /** 值 */
        public int value = MODE_NONE;
    }
    
    /** 地址数据 */
    public Location location = new Location();
    
    /** 额外数据 */
    public Extra extra = new Extra();
    
    /** 默认构造函数 */
    public PublishLocation() { 
        // The Location starts with latitude and longitude at -1.0, accuracy at 10, and address and
        // label at null.
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
    }
    
    /** 构造函数
     * 
     *  @param callback 回调
     */
    public PublishLocation(Runnable callback) { 
        this.id = ID;
        this.finished = DEFAULT_FINISHED;
        this.callback = callback;
    }
}
