/*
 * Callbacks for a finished network job, one for success and one for failure.
 */
package com.brinonex.network;

public interface NetworkInterface
{
	public void didCompleteNetworkJob(NetworkJob networkJob);
	public void didFailNetworkJob(NetworkJob networkJob);
}
