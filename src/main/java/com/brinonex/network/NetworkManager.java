/*
 * Runs each NetworkJob on its own background task. addJob starts a task, the task hands the job to
 * a new NetworkWorker, and the finished job goes to its listener as success or failure depending
 * on whether errorException is set. Download progress flows back through updateProgress.
 */
package com.brinonex.network;

import com.commonsware.cwac.task.AsyncTaskEx;

public class NetworkManager {
	
	//NetworkManager
	public static NetworkManager networkManager;
	public static NetworkManager getInstance() {
		if (networkManager == null)
			networkManager = new NetworkManager();
		return networkManager;
	}

	// For network connection
	public static int CONNECTION_SUCCESS = 0x01;
	public static int CONNECTION_FAIL = 0x00;
	public static int CONNECTION_XML_ERROR = 0x02;
	public static int CONNECTION_FAIL_404 = 404;

	// Add a network request to run network request.
	public void addJob(NetworkJob networkJob){
		NetworkWorkerTask newTask = new NetworkWorkerTask();
		newTask.execute(networkJob);
	}
	
	public class NetworkWorkerTask extends AsyncTaskEx<Object, NetworkJob, NetworkJob>{
		@Override
		protected NetworkJob doInBackground(Object... params) {
			// Only the first parameter is used; it must be a NetworkJob or the cast throws.
			NetworkJob networkJob = (NetworkJob) params[0];
			NetworkWorker networkWorker = new NetworkWorker(this);
			return networkWorker.addJob(networkJob);
		}
		
		public void updateProgress(NetworkJob networkJob){
			publishProgress(networkJob);
		}

		@Override
		protected void onProgressUpdate(NetworkJob... values) {
			super.onProgressUpdate(values);
			
			NetworkJob networkJob = values[0];
			// The cast assumes that any job with showProgress set has a NetworkAdvInterface
			// listener; a plain NetworkInterface would throw ClassCastException.
			if (networkJob != null && networkJob.showProgress)
				((NetworkAdvInterface) networkJob.networkInterface).didProgressNetworkJob(networkJob);
		}

		@Override
		protected void onPostExecute(NetworkJob networkJob) {
			// check is error
			if (networkJob.errorException == null){		
				
				// With a null listener the result is dropped without any callback.
				if (networkJob.networkInterface != null)
					networkJob.networkInterface.didCompleteNetworkJob(networkJob);
				
			} else {
				if (networkJob.networkInterface != null)
					networkJob.networkInterface.didFailNetworkJob(networkJob);
			}

		}
	}
	
	
}
