/*
 * Maps a table holding only a non-generated integer id column.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

public class IntroCard {

    @DatabaseField
    private int id;

}
