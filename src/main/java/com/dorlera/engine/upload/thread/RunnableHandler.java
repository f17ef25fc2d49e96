package com.dorlera.engine.upload.thread;

import java.util.concurrent.Future;

/**
 * 
 * 类名称：RunnableHandler
 * 类描述：任务执行的取消
 * 
 *
 */
public class RunnableHandler {
	private ThreadPool threadPool;		
	private Future future;
	private ThreadPoolRunable threadPoolRunable;

	
	public RunnableHandler(
			ThreadPool threadPool, 
			ThreadPoolRunable threadPoolRunable, 
			Future future ) {
		
		this.threadPool = threadPool;
		this.threadPoolRunable = threadPoolRunable;
		this.future = future;
	}
	
	/**
	 *  取消任务
	 * @return 是否取消成功
	 */
	public boolean cancel(){
		// A task still waiting in the queue is removed and never runs. Otherwise the future is
		// interrupted or cancelled, and false is returned.
		// The queue holds the FutureTask that submit wrapped the task in, which is the future.
		boolean isCancel = threadPool.removeTask((Runnable) future); 
		if(isCancel == false){
			future.cancel(true);
		}
		return isCancel;
	}
}
