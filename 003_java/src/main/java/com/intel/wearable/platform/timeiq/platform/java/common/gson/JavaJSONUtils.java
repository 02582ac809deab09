package com.intel.wearable.platform.timeiq.platform.java.common.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON util implemented with Java {@link Gson} library
 * <p/>
 */
public class JavaJSONUtils implements IJSONUtils {

    ///Members
    protected static final String TAG = "TSO " + JavaJSONUtils.class.getSimpleName();

    private final Gson gson= new Gson();
    private final Gson nullsSerializingGson = new GsonBuilder().serializeNulls().create();

    private final ITSOLogger m_logger;

    public JavaJSONUtils() {
        this(ClassFactory.getInstance());
    }

    public JavaJSONUtils(ClassFactory classFactory) {
        this(classFactory.<ITSOLogger>resolve(ITSOLogger.class));
    }

    public JavaJSONUtils(ITSOLogger logger) {
        ///Members init
        m_logger = logger;
    }

    /**
     * Creates a typed object from its JSON representation.
     *
     * @param data      json data
     * @param classOfT  class type into which this json data will be deserialized
     * @param <T>
     * @return an instance of this particular class type
     * @throws JsonSyntaxException
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T fromJson(String data, Class<T> classOfT) throws JsonSyntaxException {

        // Requires a public no-arg constructor. Only IMappable types are filled from the JSON; any
        // other class comes back as a freshly constructed instance with the data ignored. If
        // construction fails, null is returned. If parsing fails after construction, the unfilled
        // instance is returned.
        T obj = null;
        try {
            obj=(T) classOfT.newInstance();
            if(obj instanceof IMappable){
                // Gson reads untyped JSON numbers as Double and nested objects as maps.
                // initObjectFromMap has to accept those shapes.
                Type typeOfHashMap = new TypeToken<Map<String, Object>>() { }.getType();
                Map<String, Object> myMap = gson.fromJson(data, typeOfHashMap);
                ((IMappable) obj).initObjectFromMap(myMap);

            }
        }

        //internal exception -log the error
        catch (Exception ex) {
            m_logger.addToLog(true, TAG, "fromJson(String data, Class<T> classOfT) exception: " + ex.toString());
        }
        return obj;
    }

    /**
     * Creates a typed object from its JSON representation.
     *
     * @param json              json data
     * @param typeOfT  class type into which this json data will be deserialized
     * @param <T>
     * @return an instance of this particular class type
     * @throws JsonSyntaxException
     */
    @Override
    public <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        T obj = null;
        try {
            // A Type that is not a Class, such as a parameterized type, throws here. The exception
            // is logged and obj stays null, so such types fall through to plain Gson below.
            Class aClass = (Class)typeOfT;
            obj= (T) aClass.newInstance();
        } catch (Exception ex) {
            m_logger.addToLog(true, TAG, "fromJson(String json, Type typeOfT) exception: " + ex.toString());
        }
        if (obj instanceof IMappable) {
            Type typeOfHashMap = new TypeToken<Map<String, Object>>() { }.getType();
            // Unlike the Class overload, parse errors on this path are not caught and propagate to
            // the caller.
            Map<String, Object> myMap =  gson.fromJson(json, typeOfHashMap);
            ((IMappable) obj).initObjectFromMap(myMap);
            return obj;

        }
        // Reached for types that are not IMappable or could not be instantiated. Standard Gson
        // reflection is used.
        return gson.fromJson(json, typeOfT);
    }

    /**
     *
     * @param src
     * @return      json represntation of object src
     */
    @Override
    public String toJson(Object src) {
        // An IMappable is serialized through objectToMap, so the JSON keys come from that map, not
        // from the class fields.
        if( src instanceof IMappable){
            Map<String,Object> myMap = ((IMappable) src).objectToMap();
            return gson.toJson(myMap);
        }
        return gson.toJson(src);
    }



    @Override
    public String toJson(Object data, Type typeOfSrc) {

        // This typed overload bypasses IMappable handling.
        return gson.toJson(data, typeOfSrc);
    }

    @Override
    public String serializeNullsToJson(Object src) {

        return nullsSerializingGson.toJson(src);
    }

    @Override
    public <T> T serializeNullsFromJson(String json, Type typeOfT) throws JsonSyntaxException {
        return nullsSerializingGson.fromJson(json, typeOfT);

    }

}
