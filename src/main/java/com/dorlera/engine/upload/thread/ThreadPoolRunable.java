package com.dorlera.engine.upload.thread;

/**
 * 执行任务接口
 * 
 */
public interface ThreadPoolRunable extends Runnable {
	/**
	 * 根据任务句柄来取消任务
	 */
	public RunnableHandler cancel();
}
