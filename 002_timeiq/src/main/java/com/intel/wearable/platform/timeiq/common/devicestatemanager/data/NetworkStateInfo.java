/*
 * Mutable snapshot of four independent network flags: whether data may be sent over the network,
 * roaming, Wi-Fi use and availability. It can be built empty, from explicit values, or as a copy
 * of another instance, and each flag has its own getter and setter.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

public class NetworkStateInfo
{
    private boolean m_isSendDataOverNetwork;
    private boolean m_isRoaming;
    private boolean m_isNetworkOverWifi;
    private boolean m_isNetworkAvailable;

    //default constructor
    public NetworkStateInfo()
    {
        // A default instance reports no network, no Wi-Fi, no roaming and no permission to send
        // data until a setter or another constructor says otherwise.
        m_isSendDataOverNetwork = false;
        m_isRoaming = false;
        m_isNetworkOverWifi = false;
        m_isNetworkAvailable = false;

    }

    public NetworkStateInfo(final boolean isSendDataOverNetwork, final boolean isRoaming, final boolean isNetworkOverWifi, final boolean isNetworkAvailable)
    {
        m_isSendDataOverNetwork = isSendDataOverNetwork;
        m_isRoaming = isRoaming;
        m_isNetworkOverWifi = isNetworkOverWifi;
        m_isNetworkAvailable = isNetworkAvailable;


    }
    //copy constructor
    public NetworkStateInfo(final NetworkStateInfo networkStateInfo)
    {


        // All four flags are primitives read through the getters, so later changes to either
        // instance do not affect the other.
        this(networkStateInfo.isSendDataOverNetwork(), networkStateInfo.isRoaming(), networkStateInfo.isNetworkOverWifi(), networkStateInfo.isNetworkAvailable());
    }

    public final boolean isSendDataOverNetwork(){ return m_isSendDataOverNetwork; }
    public final boolean isRoaming(){ return m_isRoaming; }
    public final boolean isNetworkOverWifi(){ return m_isNetworkOverWifi; }
    public final boolean isNetworkAvailable(){ return m_isNetworkAvailable; }

    /**
     * Each setter changes one flag only; nothing ties the flags together, so roaming or Wi-Fi can
     * be true while availability is false.
     */
    public void setIsSendDataOverNetwork(boolean isSendDataOverNetwork){ m_isSendDataOverNetwork = isSendDataOverNetwork; }
    public void setIsRoaming(boolean isRoaming){ m_isRoaming = isRoaming; }
    public void setIsNetworkOverWifi(boolean isNetworkOverWifi){ m_isNetworkOverWifi = isNetworkOverWifi; }
    public void setIsNetworkAvailable(boolean isNetworkAvailable){ m_isNetworkAvailable = isNetworkAvailable; }


}
