package com.brinonex.network;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkWorker {

	private NetworkManager.NetworkWorkerTask mAsyncTaskEx;
	private int TIMEOUT = 10000;

	public NetworkWorker() {
	}

	public NetworkWorker(NetworkManager.NetworkWorkerTask asyncTaskEx) {
		mAsyncTaskEx = asyncTaskEx;
	}

	public NetworkJob addJob(NetworkJob networkJob) {
		if (networkJob.requestMethod == NetworkJob.REQUEST_POST) {
			httpPost(networkJob);
		} else {
			httpGet(networkJob);
		}

		return networkJob;
	}

	private void httpGet(NetworkJob networkJob) {

		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			// Prepare a request object
			HttpGet httpget = new HttpGet(networkJob.url);

			// Execute the request
			HttpResponse response;
			response = httpclient.execute(httpget);
			// An error status (404, 500 and the like) brings an error page, not the reply: the job fails
			networkJob.responseCode = response.getStatusLine().getStatusCode();
			if (networkJob.responseCode >= HttpStatus.SC_BAD_REQUEST)
				throw new HttpResponseException(networkJob.responseCode, response.getStatusLine().getReasonPhrase());

			// Get the response entity
			HttpEntity entity = response.getEntity();

			// Get the Content of the Entity
			InputStream instream = entity.getContent();
			
			byte[] buffer = new byte[1024 * 100];
			int length = 0;

			int totalFinishLegth = 0;

			if (networkJob.isSaveFile) {

				OutputStream filetowrite = new BufferedOutputStream(new FileOutputStream(networkJob.saveFile, false));

				int progress = 0;

				while ((length = instream.read(buffer, 0, buffer.length)) != -1) {

					totalFinishLegth = totalFinishLegth + length;
					
					int perSize = (int) (entity.getContentLength() / 100);
					if (perSize == 0) // prevent perSize equal to zero
						perSize = totalFinishLegth;

					progress = totalFinishLegth / perSize;

					// Write to local file
					filetowrite.write(buffer, 0, length);
					filetowrite.flush();

					networkJob.progress = progress;
					mAsyncTaskEx.updateProgress(networkJob);
				}

				filetowrite.close();
				instream.close();

			} else {
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				while ((length = instream.read(buffer, 0, buffer.length)) != -1) {
					bytestream.write(buffer, 0, length);
				}

				networkJob.receiveData = bytestream.toByteArray();
				bytestream.close();
				instream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			networkJob.errorException = e;
		}

	}

	private void httpPost(NetworkJob networkJob) {

		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			// Prepare a request object
			HttpPost httppost = new HttpPost(networkJob.url);
			httppost.setEntity(new UrlEncodedFormEntity(networkJob.postParams,
					"utf-8"));

			// Execute the request
			HttpResponse response;
			response = httpclient.execute(httppost);
			// An error status (404, 500 and the like) brings an error page, not the reply: the job fails
			networkJob.responseCode = response.getStatusLine().getStatusCode();
			if (networkJob.responseCode >= HttpStatus.SC_BAD_REQUEST)
				throw new HttpResponseException(networkJob.responseCode, response.getStatusLine().getReasonPhrase());

			// Get the response entity
			HttpEntity entity = response.getEntity();

			// Get the Content of the Entity
			InputStream instream = entity.getContent();

			byte[] buffer = new byte[1024 * 100];
			int length = 0;

			int totalFinishLegth = 0;

			if (networkJob.isSaveFile) {
				OutputStream filetowrite = new BufferedOutputStream(new FileOutputStream(networkJob.saveFile, false));
				
				 ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();					 
				 int progress = 0;

				while ((length = instream.read(buffer, 0, buffer.length)) != -1) {

					totalFinishLegth = totalFinishLegth + length;
					int perSize = (int) (entity.getContentLength() / 100);
					if (perSize == 0) // prevent perSize equal to zero
						perSize = totalFinishLegth;
					progress = totalFinishLegth / perSize;
					
					byteOutputStream.write(buffer, 0, length);
					
					// Write to local file
					filetowrite.write(buffer, 0, length);
					filetowrite.flush();

					networkJob.progress = progress;
					mAsyncTaskEx.updateProgress(networkJob);

				}

				networkJob.receiveData = byteOutputStream.toByteArray();
				byteOutputStream.close();
				filetowrite.close();
				instream.close();

			} else {
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				while ((length = instream.read(buffer, 0, buffer.length)) != -1) {
					bytestream.write(buffer, 0, length);
				}

				networkJob.receiveData = bytestream.toByteArray();
				bytestream.close();
				instream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			networkJob.errorException = e;
		}

	}
}
