/*
 * Runs a wrapped Cancelable on a supplied executor and limits how long the caller blocks on it.
 * run submits the task, waits on its Future, and calls the task's own cancel when the wait times
 * out, is interrupted or the task throws. A timeout of zero or less, which the two-argument
 * constructor sets, means waiting until the task ends. cancel passes straight through to the
 * wrapped task.
 */
package com.melneren.evphv.service;

import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CancellingTask implements Cancelable {
	private final ExecutorService exec;
	private final Cancelable task;
	//指定時間
	private final long timeout;
	private final TimeUnit unit;

	public CancellingTask(ExecutorService exec, Cancelable task) {
		this(exec, task, 0, null);
	}

	public CancellingTask(ExecutorService exec, Cancelable task, long timeout, TimeUnit unit) {
		super();
		this.exec = exec;
		this.task = task;
		this.timeout = timeout;		//指定時間
		this.unit = unit;
	}

	/**
	 * Futureを監視して処理完了を待つ。
	 * Futureを完了を待つ
	 * TODO:何もせずに処理を終わってもいいのか。
	 */
	private void waitForCompletionOrTimeout(Future<?> future) throws InterruptedException, ExecutionException {
		if( 0 >= timeout ) {
			//TODO:無制限に待ってもいいのか。
			//指定タイムアウトがなければスレッドが終わるまで待つ
			future.get();
			return;
		}
		try{
			future.get(timeout, unit);
		}catch(TimeoutException e) {
			//タイムアウトした場合は指定のTASKをcancel
			task.cancel();
		}
		//タイムアウト以前に完了した場合は何もしない。
	}

	@Override
	public void cancel() {
		task.cancel();
	}
	@Override
	public void run() {
		try{
			//タスクの開始をめる。
			Future<?> future = exec.submit(task);
			//タスクの終了が見えた場合は終えるが処理完了まで待てる時は待つ。
			//カスタムスレッドを直接止められないので
			//Futureを使う。
			waitForCompletionOrTimeout(future);
			// Returning here skips the trailing cancel. A task that finished in time gets no
			// cancel, and one already cancelled on timeout is not cancelled twice.
			return;
		}catch(InterruptedException e) {
			//終了命令が来た場合だけどうする。
			//タスクを終了する
		}catch(ExecutionException e) {
			Log.e( "CarViewer", "CancellingTask.run() failed.", e );
		}

		//実行したTASKをCancelする。
		task.cancel();
	}
}
