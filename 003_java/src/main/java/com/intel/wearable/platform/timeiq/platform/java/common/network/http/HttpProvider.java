/*
 * Sends JSON requests to a web server by HTTP POST and turns the replies into typed results.
 * sendAndReceive serializes the request with the injected IJSONUtils. httpPostData streams the
 * request out, reads the body only on status 200 and maps every outcome to a ResultCode.
 * processResponse then deserializes any body into the requested type. After each attempt, whether
 * it succeeds or fails, registered listeners receive the URL, the sent and received counts, the
 * result code and a request-specific label. The listener list is guarded by a static lock, so that
 * lock is shared by all instances.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.network.http.HttpSentDataInfo;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpSentDataListener;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlaceGetSyncRequest;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlacesWriteRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * An HTTP channel implementation to send\receive data with a web server.
 * <p/>
 */

public class HttpProvider implements IHttpProvider {

    ///Members
    private static final String TAG = "TSO " + HttpProvider.class.getSimpleName();

    private final ITSOLogger m_logger;
    private final IJSONUtils m_JSONUtils;
    /**
     * Fixed headers sent on every request made through sendAndReceive; they mark both the body and
     * the expected reply as JSON and are filled once in the constructor.
     */
    private Map<String,String> m_jsonHeaders;
    /**
     * Source of the default read and connection timeouts, read by key on every call that does not
     * pass its own.
     */
    private final IBuildPrefs m_buildPrefs;
    /**
     * Because it is static, one lock serializes listener registration, removal and notification
     * across every HttpProvider instance.
     */
    private static Object m_lock=new Object();

    /**
     * Listeners told about each completed request; registerListener keeps the list free of
     * duplicates.
     */
    private List<IHttpSentDataListener> m_httpSentDataListeners = new Vector<>();


    ///Constructors

    /**
     * Initialize a new instance of the HttpProvider class.
     */
    public HttpProvider() {
        this(ClassFactory.getInstance());
    }

    public HttpProvider(ClassFactory classFactory) {
        // Resolves the logger, the JSON utilities and the build preferences from the factory, in
        // that order.
        this(classFactory.<ITSOLogger>resolve(ITSOLogger.class),classFactory.<IJSONUtils>resolve(IJSONUtils.class),classFactory.<IBuildPrefs>resolve(IBuildPrefs.class));
    }

    public HttpProvider(ITSOLogger logger, IJSONUtils iJSONUtils, IBuildPrefs buildPrefs) {
        ///Members init
        m_logger = logger;
        m_JSONUtils = iJSONUtils;
        m_jsonHeaders = new HashMap<>();
        m_jsonHeaders.put("Content-Type","application/json");
        m_jsonHeaders.put("Accept", "application/json");
        this.m_buildPrefs = buildPrefs;

    }


    /**
     * Post the request data to a given URL via POST request.
     * @param url
     * @param inputStream
     * @param headers
     * @return response
     */
    private ResultData<String> httpPostData(String url, InputStream inputStream, Map<String, String> headers){
        // Same as the full overload, but takes its timeouts from build preferences and attaches no
        // extra label.
        return httpPostData(url,inputStream,headers,m_buildPrefs.getInt("INT_DATA_RETRIEVAL_TIMEOUT"),m_buildPrefs.getInt("INT_CONNECTION_TIMEOUT"),null);
    }

    /**
     * Post the request data to a given URL via POST request.
     * @param url
     * @param inputStream
     * @param headers
     * @param readTimeOut
     * @param connectionTimeOut
     * @return response
     */
    private ResultData<String> httpPostData(String url, InputStream inputStream, Map<String, String> headers, final int readTimeOut, final int connectionTimeOut, String extraData) {
        // These defaults reach the listener report and the result when a step fails early: a
        // connection error leaves both counters at 0 and the response null.
        HttpURLConnection urlConnection = null;
        String response = null;
        int transmittedCounter= 0,receivedCounter = 0;
        ResultCode resultCode=null;
        try {
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setConnectTimeout(connectionTimeOut);
            urlConnection.setReadTimeout(readTimeOut);
            // Each header pair becomes a request property; this has to happen before connect,
            // because HttpURLConnection rejects header changes once connected.
            Set<String> types = headers.keySet();
            for(String type : types){
                urlConnection.setRequestProperty(type,headers.get(type));
            }
            urlConnection.setRequestMethod("POST");
            // setDoOutput is required before getOutputStream will allow the request body to be
            // written.
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            m_logger.addToLog(false,TAG,"Request URL: "+url);
            OutputStream os = urlConnection.getOutputStream();
            byte[] buffer= new byte[1024];
            int bytesRead;
            // Copies the body in 1 KB chunks and counts the bytes sent, so a 2500-byte request
            // goes out as 1024, 1024 and 452. A null stream throws here and ends up in the catch
            // below.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
                transmittedCounter += bytesRead;
            }
            os.close();

            ///Receiving the response code
            int statusCode = urlConnection.getResponseCode();
            // Only status 200 reads a body. Status 204 gives NETWORK_HTTP_NO_CONTENT, and every
            // other status gives GENERAL_SERVER_ERROR, both with a null response.
            if (statusCode == 200) {
                urlConnection.getInputStream();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = stream2String(in);
                // Counts the characters of the decoded text, not bytes, including the newline
                // stream2String appends to each line, so a body "ok" counts 3.
                receivedCounter = response.length();
                m_logger.addToLog(false, TAG,"Response : " + response);
                resultCode = ResultCode.SUCCESS;
            }

            else if (statusCode == 204){
                m_logger.addToLog(false, TAG,"Response : NO CONTENT");
                resultCode = ResultCode.NETWORK_HTTP_NO_CONTENT;
            }
            else {
                m_logger.addToLog(false, TAG,"Server Internal Error ,status code is"+statusCode);
                resultCode = ResultCode.GENERAL_SERVER_ERROR;

            }

        }
        catch (Exception e){
            // Any failure in connecting, writing or reading, including a timeout or a null input
            // stream, is reported as NETWORK_HTTP_INTERNAL_ERROR.
            m_logger.addToLog(true,TAG,"HTTP Request Failed",e);
            resultCode = ResultCode.NETWORK_HTTP_INTERNAL_ERROR;
        }
        finally {
            // Releases the connection on every path, including after an exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Every branch above has set resultCode by this point, so listeners hear about failures as
        // well as successes; the message returned is always empty.
        updateOnDataSent(new HttpSentDataInfo(url,transmittedCounter,receivedCounter,resultCode.toString(),extraData));
        return (new ResultData<>(resultCode, "", response));
    }

    /**
     * Notify the listeners that data was sent via HTTP.
     * @param httpSentDataInfo
     */
    private void updateOnDataSent(HttpSentDataInfo httpSentDataInfo) {
        // Listeners run on the calling thread while the shared lock is held, so a slow listener
        // delays the request's return and blocks registration on every instance.
        synchronized (m_lock){
            for(IHttpSentDataListener httpSentDataListener:m_httpSentDataListeners){
                httpSentDataListener.onDataSentViaHttp(httpSentDataInfo);
            }
        }
    }

    /**
     * Convert response data to string
     * @param is
     * @return String representation of the input stream.
     */
    private String stream2String(InputStream is) {
        // Decodes as UTF-8. readLine strips "\r\n" and "\n", and every line is
        // re-terminated with "\n". A read error is rethrown unchecked to the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type typeOfResponse, String url) {
        // Uses the timeouts from build preferences, under the same keys that httpPostData reads.
        return sendAndReceive(request,typeOfResponse,url,m_buildPrefs.getInt("INT_DATA_RETRIEVAL_TIMEOUT"),m_buildPrefs.getInt("INT_CONNECTION_TIMEOUT"));
    }

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type typeOfResponse, String url,final int readTimeOut, final int connectionTimeOut) {
        // A null request is not serialized and leads to a null stream, which httpPostData reports
        // as NETWORK_HTTP_INTERNAL_ERROR.
        final String jsonRequest = (request == null ? null : m_JSONUtils.toJson(request));
        final InputStream streamRequest;

        try {
            streamRequest = (jsonRequest == null ? null : new ByteArrayInputStream(jsonRequest.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure returns PARSE_ERROR_UNSUPPORTED_ENCODING, with the URL in the
            // message, before any connection is opened.
            return new ResultData<>(ResultCode.PARSE_ERROR_UNSUPPORTED_ENCODING, "Sent to URL: " + url, null);
        }

        // The label reaches listeners only through HttpSentDataInfo and does not change the
        // request that is sent.
        ResultData response = httpPostData(url, streamRequest, m_jsonHeaders, readTimeOut, connectionTimeOut,getExtraData(request));
        return processResponse(response, typeOfResponse, url);

    }

    /**
     * Builds the listener label: the sync request's deserialize class, the write request's class
     * name, or null for any other request type.
     */
    private String getExtraData(Object request) {
        String extraData = null;
        if (request instanceof TSOPlaceGetSyncRequest) {
            TSOPlaceGetSyncRequest placeGetSyncRequest = (TSOPlaceGetSyncRequest) request;
            extraData = placeGetSyncRequest.getDeserializeClass().toString();
        } else if (request instanceof TSOPlacesWriteRequest) {
            extraData = request.getClass().getName();
        }
        return extraData;
    }

    @Override
    public <T> ResultData<T> sendAndReceive(InputStream inputStream, Type typeOfResponse, String url) {

        // Raw-stream variant: the caller supplies a body that is already encoded, default timeouts
        // apply and no label is attached.
        ResultData response = httpPostData(url, inputStream, m_jsonHeaders);
        return processResponse(response, typeOfResponse, url);

    }

    /**
     * Keeps the code and message from the transport result and deserializes the body only when one
     * was received, so a 204 or an error still yields its code, with null data.
     */
    private <T> ResultData<T> processResponse(ResultData response, Type typeOfResponse, String url) {
        ResultData<T> httpResponse;
        T parsedObject = null;
        if (response != null) {
            if (response.getData() != null) {
                parsedObject = m_JSONUtils.fromJson((String) response.getData(), typeOfResponse);
            }
            httpResponse = new ResultData<>(response.getResultCode(), response.getMessage(), parsedObject);
        } else {
            httpResponse = new ResultData<>(ResultCode.RESPONSE_IS_NULL_ERROR, "Sent to URL: " + url, parsedObject);

        }
        return httpResponse;

    }

    /**
     * Credentials are ignored, so requests carry only the JSON headers.
     */
    @Override
    public void setNetworkCredentials(Object credentials) {

    }

    @Override
    public void registerListener(IHttpSentDataListener httpSentDataListener) {
        synchronized (m_lock){
            // contains compares with equals, so adding the same or an equal listener twice leaves
            // one entry.
            if(!m_httpSentDataListeners.contains(httpSentDataListener)){
                m_httpSentDataListeners.add(httpSentDataListener);
            }
        }
    }

    @Override
    public void unRegisterListener(IHttpSentDataListener httpSentDataListener) {
        synchronized (m_lock){
            // Removes the first equal entry and stops, since registerListener allows only one; an
            // unknown listener changes nothing.
            if(m_httpSentDataListeners.contains(httpSentDataListener)){
                Iterator<IHttpSentDataListener> httpSentDataListenerIterator = m_httpSentDataListeners.iterator();
                while(httpSentDataListenerIterator.hasNext()){
                    IHttpSentDataListener nextHttpSentDataListener = httpSentDataListenerIterator.next();
                    if(nextHttpSentDataListener.equals(httpSentDataListener)){
                        httpSentDataListenerIterator.remove();
                        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG,TAG,"removing http sent data listener "+httpSentDataListener.getClass().getSimpleName()+" from HttpProvider");
                        return;
                    }
                }
            }
        }
    }


}
