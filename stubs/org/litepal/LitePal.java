// Stand-in for LitePal (org.litepal.guolindev:core): opens the app's SQLite database and reads models back.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.DataHandler;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.List;

public class LitePal {

    private static final String DEFAULT_DB_NAME = "litepal.db";

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context ctx) {
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (appContext != context) {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            DataHandler.forgetTables();
            context = appContext;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (helper == null) {
            // The version is fixed at 1 and both callbacks are empty, so the version in
            // litepal.xml is ignored. Real LitePal reads that version and creates or upgrades the
            // mapped tables, but here a table appears only when its model is first used.
            helper = new SQLiteOpenHelper(context, readDbName(context), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return DataHandler.findAll(getDatabase(), modelClass);
    }

    // The <dbname value="..."/> of assets/litepal.xml, as the real LitePal reads it.
    private static String readDbName(Context ctx) {
        String name = null;
        try (InputStream in = ctx.getAssets().open("litepal.xml")) {
            XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG && "dbname".equalsIgnoreCase(parser.getName())) {
                    name = parser.getAttributeValue(null, "value");
                    break;
                }
            }
        } catch (Exception ignored) {
            // no litepal.xml: use the default name
        }
        if (name == null || name.trim().isEmpty()) {
            return DEFAULT_DB_NAME;
        }
        name = name.trim();
        return name.endsWith(".db") ? name : name + ".db";
    }
}
