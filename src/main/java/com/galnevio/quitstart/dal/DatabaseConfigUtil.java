package com.galnevio.quitstart.dal;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    public static void main(String[] args) throws SQLException, IOException {
            // A bare name: the file goes to the res/raw folder found below the directory the
            // program is run from.
            writeConfigFile("ormlite_config.txt");
    }
}
