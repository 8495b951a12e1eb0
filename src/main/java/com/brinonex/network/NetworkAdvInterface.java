/*
 * Listener that also gets progress updates for jobs whose showProgress is set.
 */
package com.brinonex.network;

public interface NetworkAdvInterface extends NetworkInterface
{
	public void didProgressNetworkJob(NetworkJob networkJob);
}
