package com.galnevio.quitstart.interfaces;

/**
 * Interface to encapsulate callback methods that should be executed when a custom Supercard
 * is presented, allowing components to update their values for during display.
 */
public interface ProfileScreenCustom {

    /**
     * Callback executed when a custom Supercard is presented. Before the data for this Supercard
     * is updated, this method will be executed, notifying components that their values should be
     * updated. If this method does not execute, data will *not* be updated.
     *
     * @return True if the custom Supercard contents were updated, false otherwise.
     */
    boolean updateCustomContent();
}
