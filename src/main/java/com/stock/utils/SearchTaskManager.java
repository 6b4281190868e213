/*
 * Runs keyword searches one at a time on a single background thread and hands each list of matches
 * to MessageDispatcher. Callers queue SearchBean tasks in a synchronized list, and start2 launches
 * a runner. The runner takes the head task, routes it by type to a branch, city or agent search,
 * and removes it. Each search filters a list held on the application object: branches and cities
 * match on an uppercased pinyin field when CommonUtils.isValidName accepts the keywords, and on
 * the name otherwise. stop clears the searching flag, and release also drops the singleton.
 */
package com.stock.utils;

import android.util.Log;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.data.Agent;
import com.stock.data.P_City;
import com.stock.data.SearchBean;
import com.stock.data.Yingyebu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTaskManager {
	private static SearchTaskManager instance = null;
	private List<SearchBean> tasks = null;
	QLRYHAndroidApp app;
	MessageDispatcher resultHandler;
	/**
	 * Volatile so that the runner thread sees a stop() or release() made from another thread on
	 * its next loop check.
	 */
	private volatile boolean searching = false;
	/**
	 * Only the thread stored here may keep looping, so after stop() and start2() an older runner
	 * leaves its loop at its next check.
	 */
	private volatile Thread runner;
	/**
	 * The runner holds this lock for its whole loop, so a new runner cannot begin processing until
	 * the previous one has exited.
	 */
	private final Object runLock = new Object();

	private SearchTaskManager() {
		instance = this;
		this.tasks = Collections.synchronizedList(new ArrayList<SearchBean>());
	}

	public static SearchTaskManager getInstance() {
		if (instance == null) {
			new SearchTaskManager();
		}

		return instance;
	}

	public void addTask(SearchBean task) {
		this.tasks.add(task);
		Log.d("模糊查询", "ThreadServiceManager添加了一个新任务....>>>");

		Log.d("模糊查询", "ThreadServiceManager添加了一个新任务....<<<----------");
	}

	public void start2() {
		// Starts at most one runner while searching is true, so calling start2 again before stop()
		// does nothing.
		if (!searching) {
			searching = true;
			runner = new Thread(new SearchTaskRunner());
			runner.start();
		}
	}

	public void stop() {
		searching = false;
	}

	class SearchTaskRunner implements Runnable {
		@Override
		public void run() {
			synchronized (runLock) {
			while (searching && runner == Thread.currentThread()) {
				try {
					// The head task is processed first and removed once dispatch returns or throws.
					if(tasks.size() != 0 ){
						SearchBean currentTask = tasks.get(0);
						try {
							this.dispatch(currentTask);
						} finally {
							// 完成后从列表中移除
							tasks.remove(0);
						}
					}else{
						// While the queue is empty, the runner polls every 500 ms instead of
						// spinning.
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				Log.d("模糊查询", "ThreadServiceManager----------任务执行中--------->>>");

				Log.d("模糊查询",
						"ThreadServiceManager----------任务执行中---------<<<----------");
			}
			}
		}

		private void dispatch(SearchBean task) {
			// Type 0 searches branches, 1 searches cities and 2 searches agents; any other type is
			// removed from the queue without dispatching a result.
			switch (task.type) {
			case 0:
				searchBranches(task);
				break;
			case 1:
				searchCities(task);
				break;
			case 2:
				searchAgents(task);
				break;
			default:
				break;
			}
		}

	}

	public void release() {
		searching = false;
		instance = null;
	}

	private void searchBranches(SearchBean bean) {
		// The dispatcher is fetched lazily on the first search and reused for later ones.
		if (this.resultHandler == null) {
			this.resultHandler = MessageDispatcher.getInstance();
		}

		String keywords = bean.keywords;
		// This choice decides the field: true matches against pinyin, false against the display
		// name.
		boolean isPinyin = CommonUtils.isValidName(bean.keywords);

		app = (QLRYHAndroidApp) bean.context.getApplicationContext();
		List<Yingyebu> result = new ArrayList<Yingyebu>();

		if (app.branchList != null) {
			if (isPinyin) {
				for (int i = 0; i < app.branchList.size(); i++) {
					Yingyebu y = app.branchList.get(i);
					// Keywords are uppercased to match the pinyin field, so "bj" is tested as
					// "BJ".
					keywords = keywords.toUpperCase();
					if (y.pinyin.contains(keywords)) {
						result.add(y);
					}

				}

			} else {
				for (int i = 0; i < app.branchList.size(); i++) {
					Yingyebu y = app.branchList.get(i);
					if (y.yingyebuName.contains(keywords)) {
						result.add(y);
					}
				}
			}
		}

		// A list is dispatched even when branchList is null or nothing matches, so the receiver
		// always gets an answer, possibly empty.
		resultHandler.dispatch(result);
	}

	private void searchCities(SearchBean bean) {
		if (this.resultHandler == null) {
			this.resultHandler = MessageDispatcher.getInstance();
		}

		String keywords = bean.keywords;
		boolean isPinyin = CommonUtils.isValidName(bean.keywords);

		app = (QLRYHAndroidApp) bean.context.getApplicationContext();
		List<P_City> result = new ArrayList<P_City>();

		if (app.selectedCities != null) {

			if (isPinyin) {
				for (int i = 0; i < app.selectedCities.size(); i++) {
					P_City c = app.selectedCities.get(i);
					keywords = keywords.toUpperCase();
					if (c.py.contains(keywords)) {
						result.add(c);
					}

				}
			} else {
				for (int i = 0; i < app.selectedCities.size(); i++) {
					P_City y = app.selectedCities.get(i);
					if (y.name.contains(keywords)) {
						result.add(y);
					}
				}
			}
		}

		resultHandler.dispatch(result);
	}

	private void searchAgents(SearchBean bean) {
		if (this.resultHandler == null) {
			this.resultHandler = MessageDispatcher.getInstance();
		}

		String keywords = bean.keywords;
		app = (QLRYHAndroidApp) bean.context.getApplicationContext();
		List<Agent> result = new ArrayList<Agent>();

		if (app.agentList != null) {

			for (int i = 0; i < app.agentList.size(); i++) {
				Agent a = app.agentList.get(i);
				// Agents are matched by name only, with no pinyin path.
				if (a.name.contains(keywords)) {
					result.add(a);
				}
			}
		}

		resultHandler.dispatch(result);
	}
}
