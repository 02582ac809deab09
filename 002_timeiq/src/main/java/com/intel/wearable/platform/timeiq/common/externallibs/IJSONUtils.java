package com.intel.wearable.platform.timeiq.common.externallibs;

import java.lang.reflect.Type;

/**
 * Every method declares only unchecked exceptions, so a parse failure is not forced on callers and
 * propagates unless caught. The Class overloads lose type arguments to erasure: reading a
 * List<Foo> through fromJson(json, List.class) has no way to know Foo, so elements are not rebuilt
 * as Foo. Use the Type overloads for generic containers. serializeNullsToJson writes null fields
 * out explicitly, and serializeNullsFromJson is its matching reader.
 */
public interface IJSONUtils
{
    /**
     * This method deserializes the specified Json into an object of the specified class. It is not
     * suitable to use if the specified class is a generic type since it will not have the generic
     * type information because of the Type Erasure feature of Java. Therefore, this method should not
     * be used if the desired type is a generic type. To get around this issue, use the
     * {@link #fromJson(String json, java.lang.reflect.Type)} method.
     *
     * @param classOfT - The class of T
     * @param json - The json string from which the object is to be deserialized.
     * @throws com.google.gson.JsonParseException if json is not a valid representation for an object of type classOfT
     */
    public abstract<T> T fromJson(final String json, final Class<T> classOfT) throws RuntimeException;

    /**
     * This method deserializes the specified Json into an object of the specified Type. This method
     * is useful if the specified object is a generic type. For non-generic objects,
     * {@link #fromJson(String json, Class)} may be used.
     *
     * @param typeOfT The specific genericized type of src. You can obtain this type by using the
     * {@link com.google.gson.reflect.TypeToken} class. For example, to get the type for
     * {@code Collection<Foo>}, you should use:
     *
     * <pre>
     * Type typeOfT = new TypeToken&lt;Collection&lt;Foo&gt;&gt;(){}.getType();
     * </pre>
     * @param json The json string from which the object is to be deserialized.
     * @throws com.google.gson.JsonParseException if json is not a valid representation for an object of type typeOfT
     */
    public abstract<T> T fromJson(final String json, final java.lang.reflect.Type typeOfT) throws RuntimeException;

    /**
     * This method serializes the specified object into its equivalent Json representation.
     * This method should be used when the specified object is not a generic type. This method uses
     * {@link Object#getClass()} to get the type for the specified object, but the
     * {@code getClass()} loses the generic type information because of the Type Erasure feature
     * of Java. Note that this method works fine if the any of the object fields are of generic type,
     * just the object itself should not be of a generic type. If the object is of generic type, use
     * {@link #toJson(Object, Type)} instead.
     *
     * @param src The object for which Json representation is to be created setting for GSON
     * @return Json representation of {@code src}.
     */
    public abstract String toJson(final Object src);

    /**
     * This method serializes the specified object, including those of generic types, into its
     * equivalent Json representation. This method must be used if the specified object is a generic
     * type. For non-generic objects, use {@link #toJson(Object)} instead.
     *
     * @param src The object for which JSON representation is to be created.
     * @param typeOfSrc The specific genericized type of src. You can obtain
     * this type by using the {@link com.google.gson.reflect.TypeToken} class. For example,
     * to get the type for {@code Collection<Foo>}, you should use:
     * <pre>
     * Type typeOfSrc = new TypeToken&lt;Collection&lt;Foo&gt;&gt;(){}.getType();
     * </pre>
     * @return Json representation of {@code src}
     */
    public abstract String toJson(final Object src, final java.lang.reflect.Type typeOfSrc);

    /**
     * This method serializes the specified object, including those of generic types, into its
     * equivalent Json representation and serialize Nulls
     *
     * @param src The object for which JSON representation is to be created.
     * @return Json representation of {@code src}
     */
    public abstract String serializeNullsToJson(final Object src);

    /**
     * This method deserializes the specified Json into an object of the specified Type including Nulls.
     * This method is useful if the specified object is a generic type.
     *
     * @param typeOfT The specific genericized type of src. You can obtain this type by using the
     * {@link com.google.gson.reflect.TypeToken} class. For example, to get the type for
     * {@code Collection<Foo>}, you should use:
     *
     * <pre>
     * Type typeOfT = new TypeToken&lt;Collection&lt;Foo&gt;&gt;(){}.getType();
     * </pre>
     * @param json The json string from which the object is to be deserialized.
     * @throws com.google.gson.JsonParseException if json is not a valid representation for an object of type typeOfT
     */
    public abstract<T> T serializeNullsFromJson(final String json, final Type typeOfT) throws RuntimeException;

}
