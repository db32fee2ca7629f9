/*
 * Accessors for an intro item's id, detail, custom flag and Profile, plus read-only access to a
 * custom SuperCard and a key.
 */
package com.galnevio.quitstart.interfaces;

import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.SuperCard;

public interface IntroDataInterface {

    int getId();

    void setId(int id);

    String getDetail();

    void setDetail(String detail);

    boolean getCustom();

    void setCustom(boolean custom);

    Profile getProfile();

    void setProfile(Profile profile);

    SuperCard getCustomSuperCard();

    int getKey();
}
