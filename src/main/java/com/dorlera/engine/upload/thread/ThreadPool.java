/*
 * Wraps a ThreadPoolExecutor behind calls to add, remove and clear queued work. addTask submits a
 * task, which the executor wraps in a FutureTask, and returns a RunnableHandler that can remove or
 * cancel it. removeTask and clearAllThread act only on tasks still waiting in the bounded queue.
 * Just before a worker starts a FutureTask, that task is stored in curOrLastfuture.
 */
package com.dorlera.engine.upload.thread;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 类描述： 封装线程池操作，提供向外的接口，一般通过继承额外做定制操作（此为抽象类）
 * 
 * 
 */
public abstract class ThreadPool {
	protected String threadName = "Thread";
	protected FutureTask<?> curOrLastfuture;

	protected ThreadPool(){
		this(4,5);
	}
	
	protected ThreadPool(int corePoolSize,int maxPoolSize){
		// init can use factory and handler because field initializers run before the constructor
		// body.
		init(corePoolSize, maxPoolSize);
	}
	
	protected void init(int corePoolSize,int maxPoolSize){
		// With 4 core and 5 max threads, work fills 4 threads, then 200 queue slots, then a fifth
		// thread, so the 206th outstanding task goes to handler.
		workQueue  = new ArrayBlockingQueue<Runnable>(200);
		threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS, workQueue, factory,
				handler) {
			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				super.beforeExecute(t, r);
				if (r instanceof FutureTask<?>) {
					curOrLastfuture = (FutureTask<?>) r;
				}
			}
		};
		
		// This needs a keep-alive above zero, which the 30 seconds provides.
		threadPool.allowCoreThreadTimeOut(true);	//允许核心线程空闲超时后被回收
	}
	protected void beforeExecute(Thread t, Runnable r){};
	
    protected static ThreadPool userThreadPool = null;
	
	protected ThreadPoolExecutor threadPool = null;
	protected BlockingQueue<Runnable> workQueue = null;
	
	protected RejectedExecutionHandler handler = new RejectedExecutionHandler() {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			try {
				//任务被拒绝时从池中移除该任务并记录日志
				// r is the FutureTask from submit; it is cancelled so its future completes.
				threadPool.remove(r);
				if (r instanceof Future<?>) {
					((Future<?>) r).cancel(false);
				}
				Log.e("error", getClass().toString() + " rejectedExecution " + r.getClass().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	protected ThreadFactory factory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// Every worker gets the same name, read when the thread is created.
			return new Thread(r, threadName);
		}

	};
	
	/**
	 * 添加一个线程
	 * 
	 * @param command  执行的任务
	 *            
	 * @return RunnableHandler 任务执行控制
	 */
	public RunnableHandler addTask(ThreadPoolRunable command) {
		// A rejected task does not throw here, so the returned handler holds an already cancelled
		// future.
		Future<?> future = threadPool.submit(command);
		return new RunnableHandler(this, command, future);
	}
	
	/**
	 * 获取所有的任务
	 * @return
	 */
	public BlockingQueue<Runnable> getAllTask(){
		return threadPool.getQueue();
	}

	/**
	 * 移除等待中的任务
	 *
	 * @return 移除成功返回 true
	 */
	public boolean removeTask(Runnable runnable) {
		// Only a queued task can be removed. The argument must be the queued FutureTask, not the
		// command given to addTask.
		return threadPool.remove(runnable);
	}

	/**
	 * 清除已取消的任务
	 *
	 */
	public void purge() {
		this.threadPool.purge();
	}
	
	/**
	 * 设置线程池大小
	 * @param size
	 */
	public void setCorePoolSize(int size){
		// Setting both to size turns the pool into a fixed size. Growing raises the maximum
		// first, as the core size may not exceed it.
		if (size > threadPool.getMaximumPoolSize()) {
			threadPool.setMaximumPoolSize(size);
		}
		threadPool.setCorePoolSize(size);
		threadPool.setMaximumPoolSize(size);
	}

	public void clearAllThread(){
		BlockingQueue<Runnable> blockingQueue = getAllTask();
		if(blockingQueue == null || blockingQueue.size() == 0 )return;
		// Works on a snapshot, and running tasks are left alone.
		Object[] tasks = blockingQueue.toArray();
		if(tasks == null || tasks.length == 0 )return;
		for(Object task:tasks){
			if(task != null){
				removeTask((Runnable)task);
			}
		}
	}
}
