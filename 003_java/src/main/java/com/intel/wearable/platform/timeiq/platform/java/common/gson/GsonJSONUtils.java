package com.intel.wearable.platform.timeiq.platform.java.common.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;

import java.lang.reflect.Type;

/**
 * JSON util implemented with Java {@link Gson} library
 * <p/>
 */
public class GsonJSONUtils implements IJSONUtils {

    protected static final String TAG = "TSO " + JavaJSONUtils.class.getSimpleName();

    private static final Gson gson = new Gson();
    /**
     * Fallback used when plain Gson throws. It is created when this class is first initialized,
     * and its constructor resolves the logger through ClassFactory at that moment.
     */
    private final static JavaJSONUtils s_gsonJSONUtils = new JavaJSONUtils();
    /**
     * serializeNulls writes null fields as explicit JSON nulls instead of omitting them.
     */
    private final Gson nullsSerializingGson = new GsonBuilder().serializeNulls().create();

    public GsonJSONUtils() {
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
    public <T> T fromJson(String data, Class<T> classOfT) throws JsonSyntaxException {
        // Tries plain Gson reflection first. On any exception it retries with JavaJSONUtils, which
        // builds IMappable types from a map. Exceptions from the first attempt reach the caller
        // only when the data is not well-formed JSON; those from the fallback can.
        try {
            return gson.fromJson(data, classOfT);
        } catch (Exception e) {
            if (e instanceof JsonSyntaxException) {
                new JsonParser().parse(data);
            }
            return s_gsonJSONUtils.fromJson(data, classOfT);
        }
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
        try {

            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            return s_gsonJSONUtils.fromJson(json, typeOfT);
        }

    }

    /**
     *
     * @param src
     * @return      json represntation of object src
     */
    @Override
    public String toJson(Object src) {
        try {

            return gson.toJson(src);
        }catch (Exception e){
            return s_gsonJSONUtils.toJson(src);
        }
    }



    @Override
    public String toJson(Object data, Type typeOfSrc) {

        try{
            return gson.toJson(data, typeOfSrc);
        }catch (Exception e){
            return s_gsonJSONUtils.toJson(data, typeOfSrc);
        }
    }

    @Override
    public String serializeNullsToJson(Object src) {
        // No fallback here, so Gson exceptions propagate to the caller.
        return nullsSerializingGson.toJson(src);
    }

    @Override
    public <T> T serializeNullsFromJson(String json, Type typeOfT) throws JsonSyntaxException {
        return nullsSerializingGson.fromJson(json, typeOfT);
    }


}
