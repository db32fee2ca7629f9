/*
 * Names navigable screens as string constants and declares the callback that opens the screen
 * given by such a name.
 */
package com.galnevio.quitstart.dal.model;

public interface OpenToScreenNavigation {
    String TIP = "TIP";
    String EMA = "EMA";
    String HOME = "HOME";
    String MANAGE_MY_MOOD = "MANAGE_MY_MOOD";
    String TRACK_MY_CRAVINGS = "TRACK_MY_CRAVINGS";
    String JOURNAL = "JOURNAL";
    String MY_QUIT_PLAN = "MY_QUIT_PLAN";
    String HOW_TO_QUIT = "HOW_TO_QUIT";
    String STATISTICS = "STATISTICS";


    void openToScreen(String screen);
}
