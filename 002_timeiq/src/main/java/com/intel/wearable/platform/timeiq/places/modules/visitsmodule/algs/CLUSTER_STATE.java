/*
 * Movement states of a location cluster, each carrying a fixed integer code from 0 to 4.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

public enum CLUSTER_STATE{
	//0 1 2 3 4
	BEGIN(0),
	PAUSE(1),
	STAY(2),
	TRAVEL(3),
	UNKNOWN(4);

	private int val;

	//constructor
	CLUSTER_STATE(int c){
		val = c;
	}

	public int getVal(){
		return val;
	}
}
