package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

public class SlidingWindow
{
	private int numElements;
	private int winSize = 10; // window size
	private double [] elements;
	private double average = 0.0;

	public SlidingWindow()
	{

		this.numElements = 0;	// no data in sliding window
		elements = new double[winSize];
	}

	public void Reset() {
		this.numElements = 0;	// no data in sliding window
		elements = new double[winSize];
	}

	/**
	 * Non-positive sizes are ignored. Any other size discards the stored values.
	 */
	public void SetWinSize(int size)
	{
		if( size > 0) {
			this.winSize = size;	//  sliding window size
			this.Reset();
		}
	}

	// Add value to buffer
	public void AddElement(double val)
	{
		if(this.numElements == winSize) // pop one
		{
			// When the buffer is full, it shifts left to drop the oldest value and frees the last
			// slot.
			for(int i=0;i< this.numElements-1;i++)
				elements[i] = elements[i+1];
		} else
			this.numElements++;
		elements[this.numElements - 1] = val;
	}

	// Exponentially smoothed average, updated with the newest value
	public double Average()
	{
		if(this.numElements == 0) return Double.NaN;
		if(this.numElements == 1)
			average = elements[0];
		else
			average = average * 0.8 + elements[this.numElements - 1] * 0.2;
		return average;
	}

}
