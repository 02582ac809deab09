package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper.IObserverNotifier;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A base class of all preferences types.
 * Represents an abstraction of an internal data map.
 * Map includes pairs of key\value for simple elements, and pairs of key\submap for nested elements (key\MAP and not key\value).
 * Sub-keys of a nested element are denoted by their full-path from the root of the map with the following delimiter: ".".
 * <p>Example: simple elements mapping: {key1=value1}, {key2=value2}.</p>
 * <p>Example: nested elements mapping: {key1.key2=value2}, {key1.key3=value3} - these have an implicit mapping of the form {key1={key 2=value2, key3=value3}} where key1.key2 and key1.key3 are there full-path keys.</p>
 */
public abstract class APrefs implements ITSOBaseDBObject, IPrefs {
    
    //----------------------------------------------------------------------
    // The section below define constants used for the internal logic and methods.
    
    /**
     * WRAPPER_TYPES is a Set of all accepted Java SDK wrapper classes (Boolean, Integer, etc).
     */
    private static final Set<Class<?>> WRAPPER_TYPES = getWrapperTypes();
    
    /**
     * OBJECT_ID_FIELD is a constant representing the special field name serving as the preferences' objectId (forced as ITSOBaseDBObject implementation requirement).
     */
    private static final String OBJECT_ID_FIELD = "objectId";
    
    /**
     * DELIMITER is a String delimiter to apply between full-path keys in a nested element.
     */
    private static final String DELIMITER = ".";

    //----------------------------------------------------------------------
    // The section below define fields used internally and referred as part of the public API of this class.
    
    /**
     * m_prefsLoader is a IPrefsLoader instance that is used for loading the required preferences defaults.
     */
    private final IPrefsLoader m_prefsLoader;
    
    /**
	 * m_jsonUtils is a IJSONUtils instance that is used for deserializing the preferences' default resource files.
	 */
	private final IJSONUtils m_jsonUtils;

    /**
     * dataMap is a Map of data that is used for data manipulation and access.
     * The map's keys represent the preferences field names (data items).
     * The map's values represent in its simple form the item's: (1) value (of any of the supported types) and (2) version.
     * The value is encapsulated by a List, paired with its Double valued version in the first and second elements of the List, respectively.
     * Nested elements can be represented by a sub-map.
     */
	private Map<String, Object> dataMap;

	/**
	 * dataMapLock is an object used for synchronising all accesses to the Map.
	 */
	private final Object dataMapLock = new Object();
	
	/**
	 * prefsStorage is a PrefsStorage member used for all physical repository operations on the preferences data.
	 */
	private PrefsStorage prefsStorage;
	
	/**
	 * prefsChangedListeners is a ObserverHelper member used for all registered listeners of data change events.
	 */
	private ObserverHelper<IPrefsChangedListener> prefsChangedListeners = new ObserverHelper<IPrefsChangedListener>();
	
	/**
	 * This field denotes the memory initialization status. It is set to true once memory is loaded with file data.
	 * It is checked before each memory-loaded preferences data access operation is performed, raising an exception if needed.
	 */
	private boolean initOccurred = false;





    //----------------------------------------------------------------------
    // The section below consists solely of general service methods and constructors of this class or of its inheriting types.
    
    /**
	 * <p>Description: non-public constructor. Resolver version.</p>
	 */
	protected APrefs(){
		// Resolves dependencies from the shared ClassFactory instance.
		this(ClassFactory.getInstance());
	}
	
	/**
	 * <p>Description: non-public constructor. Ioc version.</p>
	 * 
	 * @param classFactory - an instance of ClassFactory that will help create dependencies
	 */
	protected APrefs(ClassFactory classFactory){
		this(classFactory.resolve(IPrefsLoader.class),
				classFactory.resolve(IJSONUtils.class));
	}
    
	/**
	 * <p>Description: self members assignments logic.</p>
	 * 
	 * @param prefsLoader           - an instance of IPrefsLoader used for loading the preferences resource files
	 * @param jsonUtils             - an instance of IJSONUtils used for deserializing the preferences resource files
	 */
	protected APrefs(IPrefsLoader prefsLoader, IJSONUtils jsonUtils){
		m_prefsLoader = prefsLoader;
		m_jsonUtils = jsonUtils;
	}
	
	
	/**
	 * <p>Description: initialization logic.</p>
	 * 
	 * @param prefsFileType - if within overriding method a file is required, instead of using another constructor, set it here and it will be loaded in correctly to the preferences. Use null if not relevant.
	 */
	protected void init(PrefsFileType prefsFileType){
		// Storage is created here rather than in a constructor, so the subclass is fully built
		// when createAndReturnStorage runs.
		synchronized(dataMapLock)
		{
			prefsStorage = createAndReturnStorage();
		}
		
		// There are three paths. With no stored file, seed from the resource. After an upgrade,
		// merge resource values into the stored ones. Otherwise load the stored file. Each path
		// either sets initOccurred or throws ExceptionInInitializerError.
		try {
			if (prefsFileDoesNotExistInRepository()){
				addPrefsFileFromResource(prefsFileType);
			}
			else if (upgradeOccurred()){
				mergePrefsFileFromResourceToRepository(prefsFileType);
			}
			else {
				loadDataFromRepository();
			}			
		} catch (TSODBException e) {
			e.printStackTrace();
			// A storage failure during the check is rethrown as an Error, so callers cannot carry
			// on with uninitialized prefs.
			throw new ExceptionInInitializerError("Failed to check preferences status: "+e.getMessage());
		}

	}
	
	private boolean prefsFileDoesNotExistInRepository() throws TSODBException {
		return (prefsStorage.prefsFileExists()==false);
	}
	
	@SuppressWarnings("unchecked")
	private void addPrefsFileFromResource(PrefsFileType prefsFile){
		
		// A null file type starts from an empty map.
		if (prefsFile != null){
			APrefs prefs = getPrefsFromResource(prefsFile);
			
			if (prefs == null){
				throw new ExceptionInInitializerError("Failed to load preferences file (1)");
			}
			
			synchronized(dataMapLock)
			{
				dataMap = (Map<String, Object>)prefs.objectToMap();
			}
		}
		else {
			synchronized(dataMapLock)
			{
				dataMap = new HashMap<String, Object>();
			}
		}
		
		synchronized(dataMapLock)
		{
			// getFlatMapHelper accepts this objectId String as the only leaf that is not a
			// value/version pair.
			dataMap.put(OBJECT_ID_FIELD, getObjectId());
		}
		
		boolean success = false;
		synchronized(dataMapLock)
		{
			success = prefsStorage.createPrefsFile();
		}
		
		// If file creation fails, initOccurred stays false and every later get or set throws.
		if (success){
			initOccurred = true;
		}
		else {
			throw new ExceptionInInitializerError("Failed to create preferences storage");
		}
	}
	
	@SuppressWarnings("unchecked")
	private <T extends APrefs> T getPrefsFromResource(PrefsFileType prefsFileType){
		T prefs = null;
		String text = m_prefsLoader.getPrefsResourceFileAsString(prefsFileType);
		
		if (text != null){
			// Any other file type, or a null resource text, leaves prefs null, which both callers
			// treat as fatal.
			switch(prefsFileType)
			{
				case BuildPrefs:
					prefs = (T) m_jsonUtils.fromJson(text, BuildPrefs.class);
					break;
				case SdkDefaultPrefs:
					prefs = (T) m_jsonUtils.fromJson(text, SdkDefaultPrefs.class);
					break;
			}
		}
		
		return prefs;
	}
	
	private boolean upgradeOccurred(){
		return prefsStorage.upgradeOccurred();
	}
	
	/**
	 * On upgrade, a resource entry is written when the key is missing from storage. It also
	 * overwrites a stored entry when its version is higher, unless the stored version is -1.0.
	 * Example: stored 1.0 and resource 2.0 is overwritten; stored -1.0 is kept.
	 */
	private void mergePrefsFileFromResourceToRepository(PrefsFileType prefsFileType){
		if (prefsFileType == null){
			loadDataFromRepository();
		}
		else {
			boolean success = false;
			APrefs prefsFromResource = getPrefsFromResource(prefsFileType);
			
			if (prefsFromResource == null){
				throw new ExceptionInInitializerError("Failed to load preferences file (2)");
			}
			
			Map<String, Object> flatMapFromResource = getFlatMap(prefsFromResource.dataMap);
			Set<Entry<String, Object>> entriesFromResource = flatMapFromResource.entrySet();
			
			synchronized(dataMapLock)
			{
				 try {
					success = false;
					boolean dataChanged = false;
					// dataMap is flattened right after this call, so the load must have filled
					// dataMap with the stored values.
					success = prefsStorage.loadPrefsFile();
					if (success){
						Map<String, Object> flatMapFromRepository = getFlatMap(dataMap);
						for (Entry<String, Object> entryFromResource : entriesFromResource){
							if (updateValueFromResourceToRepositoryIfNeeded(flatMapFromRepository, entryFromResource)){
								dataChanged = true;
							}
						}
						
						// Storage is written back only when at least one entry changed.
						if (dataChanged){
							prefsStorage.update();
						}
					}
				} catch (TSODBException e) {
					e.printStackTrace();
				}
			}
			
			// A failed load leaves success false, so a swallowed exception still ends in an Error
			// here.
			if (success == false){
				throw new ExceptionInInitializerError("Failed to merge preferences");
			}
			else {
				initOccurred = true;
			}
		}
	}
	
	/**
	 * Example: {a={b=[x, 1.0]}, objectId="id"} becomes {a.b=[x, 1.0]}. The objectId entry is
	 * validated but not copied.
	 */
	private Map<String, Object> getFlatMap(Map<String, Object> map){
		Map<String, Object> flatMap = new HashMap<String, Object>(map.size());
		getFlatMapHelper(flatMap, map, null);
		return flatMap;
	}
	
	/**
	 * Fills a flat map (of all simple elements at a single level) from the input map that may have nested sub elements.
	 * @param flatMap - Is the single-level map that receives all the elements of the input map. It is an input-output parameter and is modified in-place.
	 * @param map - Is the input map that is copied to the flat map.
	 * @param parent - Is the current nested-elements' parent (will be null in the first run and non-null in later recursive runs).
	 */
	@SuppressWarnings("unchecked")
	private void getFlatMapHelper(Map<String, Object> flatMap, Map<String, Object> map, String parent){
		Set<Entry<String, Object>> entries = map.entrySet();
		for (Entry<String, Object> entry : entries){
			String key = entry.getKey();
			String newKey = (parent == null) ? key : parent+DELIMITER+key;
			Object value = entry.getValue();
			
			if (value instanceof Map){
				getFlatMapHelper(flatMap, (Map<String, Object>)value, newKey);
			}
			else if (value instanceof List){
				List<Object> arrayListValue = (List<Object>)value;
				// Every leaf must be a [value, Double version] pair, the shape setInternalHelper
				// writes. Any other list is fatal.
				if (arrayListValue.size()==2 && arrayListValue.get(1) instanceof Double){
					flatMap.put(newKey, value);
				}
				else{
					throw new ExceptionInInitializerError("Unrecognized key\\value set (1):" + key + " \\ " + value);
				}
			}
			else {
				if (! (key.equals(OBJECT_ID_FIELD) && value instanceof String)){
					throw new ExceptionInInitializerError("Unrecognized key\\value set (2):" + key + " \\ " + value);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean updateValueFromResourceToRepositoryIfNeeded(Map<String, Object> flatMapFromRepository, Entry<String, Object> entryFromResource){
		boolean dataChanged = false;
		String keyFromResource = entryFromResource.getKey();
		Object valueFromResource = entryFromResource.getValue();
		// The cast is safe only because the entry came from getFlatMap, which enforced the pair
		// shape.
		double versionFromResource = (Double)((List<Object>)valueFromResource).get(1);
		
		if (flatMapFromRepository.containsKey(keyFromResource)){
			Object valueFromRepository = flatMapFromRepository.get(keyFromResource);
			double versionFromRepository = (Double)((List<Object>)valueFromRepository).get(1);
			// -1.0 marks a value written through set(). Such values, and values whose resource
			// version is equal or lower, are left as stored.
			if (versionFromRepository != -1.0 && versionFromResource > versionFromRepository){
				dataChanged = true;
			}
		}
		else {
			dataChanged = true;
		}
		
		if (dataChanged){
			// Writes into dataMap directly; the caller already holds dataMapLock. The resource
			// version is kept, so later upgrades can replace the value again.
			setInternalHelper(dataMap, keyFromResource, ((List<Object>)valueFromResource).get(0), versionFromResource);
		}
		
		return dataChanged;
	}
	
	private void loadDataFromRepository(){
		boolean success = false;
		
		synchronized(dataMapLock)
		{
			try {
				success = prefsStorage.loadPrefsFile();
			} catch (TSODBException e) {
				e.printStackTrace();
			}	
		}
		
		if (success){
			initOccurred = true;
		}
		else {
			throw new ExceptionInInitializerError("Failed to initialize preferences storage");
		}
	}
	
	
	
	
	
	
	/**
	 * The section below handles methods which require the preferences file to be present in the storage, already loaded to memory and not be old.
	 */

	/**
	 * Throws an exception if init was not called, otherwise does nothing.
	 */
	private void throwErrorOnNoInit(){
		// Every get and set passes through here, so init must have succeeded first.
		if (initOccurred == false){
			throw new ExceptionInInitializerError(this.getClass().getSimpleName()+": init was not called");
		}
	}





    //----------------------------------------------------------------------
    // The section below handles methods which require the preferences file to be present in the storage, already loaded to memory and not be old.
    
	/**
	 * An internal method in charge of initializing the PrefsStorage instance returned to init caller.
	 * This method is required from the APrefs implementing class since it needs to initialise the PrefsStorage with an additional Class type argument.
	 * @return PrefsStorage instance
	 */
    protected abstract PrefsStorage createAndReturnStorage();

    /* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#registerForChange(com.intel.wearable.platform.timeiq.common.preferences.IPrefsChangedListener)
	 */
	public void registerForChange(IPrefsChangedListener prefsChangedListener){
		prefsChangedListeners.register(prefsChangedListener);
	}
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#unregisterForChange(com.intel.wearable.platform.timeiq.common.preferences.IPrefsChangedListener)
	 */
	public void unregisterForChange(IPrefsChangedListener prefsChangedListener) {
		prefsChangedListeners.unregister(prefsChangedListener);
	}

    @Override
    public boolean contains(String key) {
        // Also throws if init was not called. A key holding a sub-map, not a pair, reports false.
        return (get(key) != null);
    }
    
    /* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#getInt(java.lang.String)
	 */
	@Override
    public int getInt(String key) {
    	Object object = get(key);
    	int result;
        // Numbers are read as Double. intValue truncates toward zero and clamps out-of-range
        // values: 2.9 gives 2, and 1e12 gives Integer.MAX_VALUE.
        if (object != null && object instanceof Double){
        	result = ((Double)object).intValue();
        }
        else {
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        }
        
        return result;
    }

    /* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#getLong(java.lang.String)
	 */
	@Override
    public long getLong(String key) {
        Object object = get(key);
        long result;
        if (object != null && object instanceof Double){
        	// The value passes through a double, so longs above 2^53 lose precision:
        	// 9007199254740993 reads back as 9007199254740992.
        	result = ((Double)object).longValue();
        }
        else {
        	throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        }
        
        return result;
    }

    /* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#getFloat(java.lang.String)
	 */
	@Override
    public float getFloat(String key) {
        Object object = get(key);
        float result;
        if (object != null && object instanceof Double){
        	result = ((Double)object).floatValue();
        }
        else {
        	throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        }
        
        return result;
    }

    /* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#getDouble(java.lang.String)
	 */
	@Override
    public double getDouble(String key) {
        Object object = get(key);
        double result;
        if (object != null && object instanceof Double){
        	result = ((Double)object).doubleValue();
        }
        else {
        	throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        }
        
        return result;
    }

    /* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#getBoolean(java.lang.String)
	 */
	@Override
    public boolean getBoolean(String key) {
        Object object = get(key);
        boolean result;
        if (object != null && object instanceof Boolean){
        	result = (Boolean)object;
        }
        else {
        	throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        }
        
        return result;
    }

    /* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#getString(java.lang.String)
	 */
	@Override
    public String getString(String key) {
        Object object = get(key);
        String result;
        if (object != null && object instanceof String){
        	result = (String)object;
        }
        else {
        	throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        }
        
        return result;
    }
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#getStringArray(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getStringArray(String key){
		Object object = get(key);
        List<String> result;
        if (object != null && object instanceof List){
        	// Only the first element is checked. An empty list is accepted as a string list.
        	if ( ((List<Object>)object).isEmpty() || ((List<Object>)object).get(0) instanceof String){
        		result = (List<String>)object;
        	}
        	else {
            	throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        	}
        }
        else {
        	throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        }
        
        return result;
	}
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#getMap(java.lang.String)
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public Map getMap(String key){
		Object object = get(key);
		Map result;
        // Returns the object stored by setMap itself, not a copy. A dotted prefix such as "a" when
        // "a.b" exists yields a sub-map, not a pair, so it is reported as missing.
        if (object != null && object instanceof Map){
        	result = (Map<String,Object>)object;
        }
        else {
        	throw new InputMismatchException("Key was not found or the type of the value is wrong: key="+key);
        }
        
        return result;
	}
	
    /**
     * Internal get on a specific key
     * @param key the key to get
     * @return the key's value, or null if it was not found
     */
    private Object get(String key){
    	throwErrorOnNoInit();
    	Object object;
    	
    	// The lock covers only the lookup. Returned lists and maps are still shared with dataMap.
    	synchronized(dataMapLock)
		{
			object = getInternal(dataMap, key);
		}
    	
    	return object;
    }
    
    /* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#setInt(java.lang.String, int)
	 */
	@Override
	public Result setInt(String key, int value) {
		// Integers, longs and floats are all stored as Double, which the getters expect.
		return set(key, (double)value);
	}
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#setLong(java.lang.String, long)
	 */
	@Override
	public Result setLong(String key, long value) {
		return set(key, (double)value);
	}
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#setFloat(java.lang.String, float)
	 */
	@Override
	public Result setFloat(String key, float value) {
		return set(key, (double)value);
	}
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#setDouble(java.lang.String, double)
	 */
	@Override
	public Result setDouble(String key, double value) {
		return set(key, value);
	}
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#setBoolean(java.lang.String, boolean)
	 */
	@Override
	public Result setBoolean(String key, boolean value) {
		return set(key, value);
	}
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#setString(java.lang.String, java.lang.String)
	 */
	@Override
	public Result setString(String key, String value) {
		return set(key, value);
	}
	
	/* (non-Javadoc)
	 * @see com.intel.wearable.platform.timeiq.common.preferences.IPrefs#setStringArray(java.lang.String, java.util.List)
	 */
	@Override
	public Result setStringArray(String key, List<String> value) {
		return set(key, value);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Result setMap(String key, Map value) {
		return set(key, value);
	}
	
	/**
     * Internal set on a specific key
     * @param key the key to set
     * @param value the value to set pointed by key
     * @return DB operation result
     */
    protected Result set(final String key, final Object value){
    	// Called before the argument checks. A missing init throws, while bad arguments only
    	// return an error Result.
    	throwErrorOnNoInit();
    	Result result;
    	
    	if (key == null){
    		result = new Result(ResultCode.GENERAL_NULL_ERROR, "Input key cannot be null");
    	}
    	else if (value == null){
    		result = new Result(ResultCode.GENERAL_NULL_ERROR, "Input value cannot be null");
    	}
		else if (!isSupportedClassType(value)) {
    		result = new Result(ResultCode.GENERAL_ERROR, "Input value is of an unsupported class type: "+value.getClass().getSimpleName());
		}
    	else {
    		// setInternal stamps version -1.0, which shields this value from upgrade merges.
    		setInternal(key, value);
    		
    		synchronized(dataMapLock)
    		{
    			// The value is persisted before listeners are told. Notification happens outside
    			// the lock.
    			prefsStorage.update();
    		}

    		result = new Result(ResultCode.SUCCESS);
    		
    		prefsChangedListeners.notifyObservers(new IObserverNotifier<IPrefsChangedListener>(){
				@Override
				public void notify(IPrefsChangedListener observer){
					// Listeners receive the value as passed to set; numbers have already been
					// widened to Double.
					observer.onChange(key, value);
				}
    		});
    	}
    	
    	return result;
    }
    
    /**
     * Validates if the type of the object is Java's wrapper type (Boolean, Integer, etc), String or List of Strings or Map.
     * @param object the object to check
     * @return true of supported , false otherwise
     */
    @SuppressWarnings("rawtypes")
	private static boolean isSupportedClassType(Object object){
    	// Short, Byte and Character are not in WRAPPER_TYPES, so they are rejected. Map contents
    	// are not checked.
    	boolean result = 
    				object != null &&
    				(
    					object.getClass().equals(String.class) ||
	        			isWrapperType(object.getClass()) ||
	    				(object instanceof List && (((List) object).isEmpty() || ((List) object).get(0) instanceof String)) ||
	    				(object instanceof Map)
    				);
    	
    	return result;
    }

    /**
     * Internal helper method to check if the type of the object is Java's wrapper type (Boolean, Integer, etc).
     * @param clazz the class to check
     * @return true if the class is of a wrapper type, false otherwise.
     */
    private static boolean isWrapperType(Class<?> clazz)
    {
        return WRAPPER_TYPES.contains(clazz);
    }
    
    /**
     * Sets the value of the given key in the data map, marked as a user change
     * @param key the key to set
     * @param value the value to set pointed by key
     */
    private void setInternal(String key, Object value){
    	synchronized(dataMapLock)
		{
			setInternalHelper(dataMap, key, value, -1.0);
		}
    }
    
	/**
	 * helper function for internal set
	 * @param map the map that should be used (will be in certain cases and actual sub-map instead of the original map)
	 * @param key the key to set in current map
	 * @param value the value to set on the specified key
     * @param version version of the value of given key
	 */
    @SuppressWarnings("unchecked")
	private void setInternalHelper(Map<String, Object> map, String key, Object value, double version)
	{
    	// Example: key "a.b.c" walks or creates sub-maps a and b and stores leaf c. Setting "a.b"
    	// when "a" holds a value pair throws. Setting "a" when "a" is a sub-map replaces the whole
    	// sub-map.
    	if (isMapNameAvailable(key))
		{
    		//map name
			String mapName = getFirstMapName(key);
			if (!map.containsKey(mapName))
			{
				map.put(mapName, new HashMap<String , Object>());
			}
			
			//recursive sub-map construction
			String newKey = cutOutFirstMapName(key);
			Object newMap = map.get(mapName);
			if ( newMap instanceof Map)
			{
				setInternalHelper((Map<String, Object>) newMap, newKey, value, version);
			}
			else
			{
				throw new InputMismatchException("Trying to set a value to an invalid key: key="+key);
			}
		}

		else
		{
			// Every leaf is stored as [value, version], the shape getFlatMapHelper and getInternal
			// rely on.
			List<Object> valueArrayList = new ArrayList<Object>(2);
			valueArrayList.add(value);
			valueArrayList.add(version);
			map.put(key , valueArrayList);
		}
		
	}
    
    /**
     * Get the value on the map
     * @param map the map to search in
     * @param key the key to get pointed by key
     */
    @SuppressWarnings("unchecked")
	private Object getInternal(Map<String, Object> map, String key)
    {
    	Object object;
    	if (isMapNameAvailable(key))
		{
    		//map name
			String mapName = getFirstMapName(key);
			if (map.containsKey(mapName))
			{
				Object newMap = map.get(mapName);
				
				//recursive sub-map lookup
				String newKey = cutOutFirstMapName(key);
				if (newMap instanceof Map)
				{
					object = getInternal((Map<String, Object>) newMap, newKey);
				}
				else
				{
					object = null;
				}
			}
			else
			{
				object = null;
			}
		}
		else{
			Object value = map.get(key);
			// An empty or non-list entry reads as absent.
			if (value instanceof List && ((List<Object>)value).size() > 0){
				object = ((List<Object>)value).get(0);
			}
			else {
				object = null;
			}
		}
    	
    	return object;
    }
    
    private boolean isMapNameAvailable(String key){
    	// Any dot makes the key nested; a dot cannot be escaped.
    	return key.contains(DELIMITER);
    }
	
	private String getFirstMapName(String key){
		return key.substring(0, key.indexOf(DELIMITER));
	}
	
	private String cutOutFirstMapName(String key){
		// Example: "a.b.c" gives "b.c".
		return key.substring(key.indexOf(DELIMITER)+1,key.length());
	}
	
	/**
     * Creates the set of accepted wrapper types
     * @return a set of wrapper types
     */
    private static Set<Class<?>> getWrapperTypes()
    {
        // Only these five types pass isWrapperType.
        Set<Class<?>> ret = new HashSet<Class<?>>();
        
        ret.add(Boolean.class);
        ret.add(Integer.class);
        ret.add(Long.class);
        ret.add(Float.class);
        ret.add(Double.class);
        
        return ret;
    }
    
    /**
	 * Sets the internal pointer to the passed instance
	 * @param stringObjectMap if null, uses a new empty map
	 */
	public void initObjectFromMap(Map<String, Object> stringObjectMap){
		synchronized(dataMapLock)
		{
			// The given map is adopted by reference, not copied. Null yields an empty map.
			if (stringObjectMap != null){
				dataMap = stringObjectMap;
			}
			else {
				dataMap =  new HashMap <String,Object>();
			}
		}
	}
	
	
	public Map<String,Object> objectToMap() {	
		HashMap<String,Object> result;
		
		synchronized(dataMapLock)
		{
			// The copy is shallow, so sub-maps and value pairs are still shared with dataMap.
			result = new HashMap<String,Object>(dataMap);
		}
		
		return result;
	}

	/**
	 * The id always comes from getObjectId, so a stored id is ignored.
	 */
	@Override
	public void setObjectId(String objectId) {
		//do nothing
	}

	public void setLastUserInteractionTime(long time) {
		// donothing
	}

	public long getLastUserInteractionTime() {
		return -1;
	}
	
	public long getCreationTime() {
		return -1;
	}
}
