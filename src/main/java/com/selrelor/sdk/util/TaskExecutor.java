/*
 * Holds one lazily created fixed pool of twice the processor count threads that runs submitted
 * Runnables, shared by request code such as RequestHelper.
 */
package com.selrelor.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor
{

	public static TaskExecutor instance;
	public ExecutorService executor;

	public TaskExecutor()
	{
		executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
	}

	public static TaskExecutor getInstance()
	{
		if (instance == null)
		{
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable command)
	{
		executor.submit(command);
	}
}
