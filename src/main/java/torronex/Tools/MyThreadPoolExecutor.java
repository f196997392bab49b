/*
 * Wraps a ThreadPoolExecutor with 20 core threads, up to 200 threads, 10 s idle keep-alive and a
 * bounded queue of 500 tasks. execute passes the queue length to Toolbox and, when more than 200
 * tasks are waiting, logs the active count and every queued task.
 */
package torronex.Tools;

import torronex.Debug;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MyThreadPoolExecutor{
	
	
	int poolSize = 20;
	int maxPoolSize = 200;
	long keepAliveTime = 10;
	ThreadPoolExecutor threadPool = null;
	/**
	 * Threads beyond the 20 core ones are created only when this queue is full. With the queue
	 * full and 200 threads busy, execute throws RejectedExecutionException.
	 */
	final ArrayBlockingQueue<Runnable> 	queue = new ArrayBlockingQueue<>(500);
	
	public MyThreadPoolExecutor(){
		threadPool =  new ThreadPoolExecutor(
        poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
	}
	
	public void execute(Runnable task){
		threadPool.execute(task);
		Toolbox.setQueueSize(queue.size());
		if(queue.size() > 200){
			Debug.println("Pool Size after assigning the   task.."
				+ threadPool.getActiveCount());
			Debug.println("Task count.."+queue.size());
			for(Runnable r: queue){
				Debug.println("Task: "+r);
			}
			
		}
		
	}
	
	public void shutDown(){
		Thread.dumpStack();
		threadPool.shutdown();
	}
	
}
