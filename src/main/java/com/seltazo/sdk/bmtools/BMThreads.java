/*
 * An enum singleton holding one BMHandlerThread named "main thread" and one DefaultTaskExecutor,
 * both created when the enum is initialized and returned by its static getters.
 */
package com.seltazo.sdk.bmtools;

import com.seltazo.sdk.bmtools.task.DefaultTaskExecutor;
import com.seltazo.sdk.bmtools.task.TaskScheduler;
import com.seltazo.sdk.bmtools.thread.BMHandlerThread;

public enum BMThreads
{
  /**
   * Being the only constant, INSTANCE guarantees one thread and one executor per class loader.
   */
  INSTANCE;

  private static final String TAG = BMThreads.class.getName();
  private final BMHandlerThread mainThread = new BMHandlerThread("main thread");
  private final TaskScheduler taskExecutor = new DefaultTaskExecutor();

  public static BMHandlerThread getMainThread()
  {
    return INSTANCE.mainThread;
  }

  public static TaskScheduler getTaskExecutor()
  {
    return INSTANCE.taskExecutor;
  }
}
