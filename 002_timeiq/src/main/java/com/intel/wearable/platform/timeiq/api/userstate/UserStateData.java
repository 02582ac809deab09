/*
 * Pairs a non-null value with a time stamp; equality and hash cover both.
 */
package com.intel.wearable.platform.timeiq.api.userstate;

public class UserStateData<T> {

	protected final T m_data;
	protected final long m_timeStamp;
	
	public UserStateData(T data, long timeStamp){
		// Rejecting null here lets equals and hashCode call m_data's methods without a null check.
		if (data == null){
			throw new IllegalArgumentException("data cannot be null");
		}
		m_data = data;
		m_timeStamp = timeStamp;
	}
	
	public T getData() {
		return m_data;
	}
	
	public long getTimeStamp(){
		return m_timeStamp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UserStateData<?> that = (UserStateData<?>) o;

		if (m_timeStamp != that.m_timeStamp) return false;
		return m_data.equals(that.m_data);

	}

	@Override
	public int hashCode() {
		int result = m_data.hashCode();
		result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("time: ").append(m_timeStamp).append(" data: ").append(m_data);
		return sb.toString();
	}
}
