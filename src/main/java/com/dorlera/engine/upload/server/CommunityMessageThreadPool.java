/*
 * Shared, eagerly created pool that keeps ThreadPool's defaults of 4 core and 5 maximum threads.
 */
package com.dorlera.engine.upload.server;

import com.dorlera.engine.upload.thread.ThreadPool;

public class CommunityMessageThreadPool extends ThreadPool {
	private static CommunityMessageThreadPool threadPool=new CommunityMessageThreadPool();
	public static CommunityMessageThreadPool getInstance(){
		return threadPool;
	}
	
	
}
