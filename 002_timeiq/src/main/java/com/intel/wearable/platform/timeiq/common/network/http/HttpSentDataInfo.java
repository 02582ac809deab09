/*
 * Records one HTTP exchange: its URL, the byte counts sent and received, a result code and extra
 * text, plus the time the record was built.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

public class HttpSentDataInfo
{
	private long m_timeStamp;
	private String m_url;
	private long m_transmittedDataSize;
	private long m_receivedDataSize;
	private String m_resultCode;
	private String m_extraData;

	/**
	 * With this constructor the timestamp and sizes stay 0 and the strings stay null.
	 */
	public HttpSentDataInfo()
	{
	}
	
	public HttpSentDataInfo(String url, long transmittedDataSize, long receivedDataSize, String resultCode, String extraData)
	{
		// The timestamp is taken when this object is built, in milliseconds of wall-clock time.
		m_timeStamp = System.currentTimeMillis();
		m_url = url;
		m_transmittedDataSize = transmittedDataSize;
		m_receivedDataSize = receivedDataSize;
		m_resultCode = resultCode;
		m_extraData = extraData;
	}

	public String getUrl()
	{
		return m_url;
	}

	public long getTimeStamp()
	{
		return m_timeStamp;
	}
	
	public long getTransmittedDataSize()
	{
		return m_transmittedDataSize;
	}
	
	public long getReceivedDataSize()
	{
		return m_receivedDataSize;
	}
	
	public String getResultCode()
	{
		return m_resultCode;
	}
	
	public String getExtraData()
	{
		return m_extraData;
	}
}
