/*
 * Implemented by any type that can supply a SuperCard.
 */
package com.galnevio.quitstart.interfaces;

import com.galnevio.quitstart.dal.model.SuperCard;

public interface SuperCardItem {
    SuperCard getSupercard();
}
