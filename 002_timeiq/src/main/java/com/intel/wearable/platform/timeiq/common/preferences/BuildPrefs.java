package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Read-only preferences seeded from the BuildPrefs resource. Values can be read, but set and
 * listener registration throw. Upgrade merges still apply resource values, because they write
 * through setInternalHelper and never call set().
 */
public final class BuildPrefs extends APrefs implements IBuildPrefs {
	public static final String INT_CONNECTION_TIMEOUT = "INT_CONNECTION_TIMEOUT";
	public static final String INT_DATA_RETRIEVAL_TIMEOUT = "INT_DATA_RETRIEVAL_TIMEOUT";
	
	/**
	 * The dotted key resolves through the nested map "UserStateProviderPrefs".
	 */
	public static final String DOUBLE_LOW_LOCATION_ACCURACY = "UserStateProviderPrefs.DOUBLE_LOW_LOCATION_ACCURACY_OF_ONE_KILOMETER_FOR_RESOLVER";
	public static final String LONG_HIGH_LOCATION_MAX_AGE = "UserStateProviderPrefs.LONG_HIGH_LOCATION_MAX_AGE_OF_THREE_DAYS_FOR_RESOLVER";

	/**
	 * <p>Description: a constructor. Ioc version.</p>
	 */
	public BuildPrefs(){
		this(ClassFactory.getInstance());
	}

	/**
	 * <p>Description: a constructor. Ioc version.</p>
	 * @param classFactory - an instance of ClassFactory that will help create dependencies
	 */
	public BuildPrefs(ClassFactory classFactory){
        this(classFactory.resolve(IPrefsLoader.class),
        classFactory.resolve(IJSONUtils.class));
	}

	/**
	 * <p>Description: self members assignments logic.</p>
	 * @param prefsLoader           - an instance of IPrefsLoader used for loading the preferences resource files
	 * @param jsonUtils             - an instance of IJSONUtils used for deserializing the preferences resource files
	 */
    public BuildPrefs(IPrefsLoader prefsLoader, IJSONUtils jsonUtils) {
        super(prefsLoader, jsonUtils);
    }

	@Override
	public void init()
	{
		// The resource file type decides which JSON file seeds or merges the values.
		super.init(PrefsFileType.BuildPrefs);
	}
	
	@Override
	/**
	 * An internal method in charge of initializing the PrefsStorage instance returned to init caller.
	 * This method is required from the APrefs implementing class since it needs to initialise the PrefsStorage with an additional Class type argument.
	 * @return PrefsStorage instance
	 */
	protected PrefsStorage createAndReturnStorage(){
		// Storage is parameterised by the concrete class so it can rebuild BuildPrefs objects.
		return new PrefsStorage<BuildPrefs>(this, BuildPrefs.class);
	}
	
	@Override
    protected Result set(final String key, final Object value){
		// Every typed setter routes through set, so each one throws here.
		throw new UnsupportedOperationException("The set operation is not supported for the build preferences");
	}
	
	@Override
	public void registerForChange(IPrefsChangedListener prefsChangedListener){
		throw new UnsupportedOperationException("The set operation is not supported for the build preferences");
	}
	
	@Override
	public void unregisterForChange(IPrefsChangedListener prefsChangedListener){
		throw new UnsupportedOperationException("The set operation is not supported for the build preferences");
	}

	@Override
	public String getObjectId() {
		// The fully qualified class name serves as the fixed objectId. It is written into dataMap
		// when the file is first created.
		return BuildPrefs.class.getName();
	}
}
