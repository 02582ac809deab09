/*
 * User preferences with no bundled file type, stored under their own class and identified by the
 * fully qualified class name.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

public class UserPrefs extends APrefs implements IUserPrefs {
    @Override
    public void init() {
        super.init(null);
    }

    @Override
    protected PrefsStorage createAndReturnStorage() {
        return new PrefsStorage<>(this, UserPrefs.class);
    }

    @Override
    public String getObjectId() {
        return UserPrefs.class.getName();
    }
}
