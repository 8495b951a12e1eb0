/*
 * Holds one HTTP request together with its outcome. The caller fills in the method, URL, form
 * params and listener, and the worker writes the status code, body bytes, error and progress back
 * into this same object.
 */
package com.brinonex.network;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NetworkJob {

	// Request method
	public static final int REQUEST_GET=0x00;
	public static final int REQUEST_POST=0x01;
	
	// Public
	public int requestMethod = REQUEST_GET;
	public String url;
	public ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
	public NetworkInterface networkInterface;
	
	public Object tag;
	
	// Callback
	public Exception errorException = null;
    public int failType;
	public byte[] receiveData;
	public int responseCode;
	
	// Support save to file
	public boolean isSaveFile = false;
	public File saveFile;
	
	// Package of file
	public File unzipFile;
	
	//progress
	public boolean showProgress = false;
	public int progress = 0;
	
}
