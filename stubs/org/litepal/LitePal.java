// Replacement for LitePal's entry point over android.database.sqlite: the database named in assets/litepal.xml with a table per mapped class; only the members the app calls.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.Mapper;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Opens the database on first use, creating the tables of the classes litepal.xml maps. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            String dbName = null;
            int version = 1;
            final List<Class<?>> classes = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        dbName = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } else if ("mapping".equals(parser.getName())) {
                        classes.add(Class.forName(parser.getAttributeValue(null, "class")));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml can't be read", e);
            }
            // Without a dbname entry this fails with a NullPointerException, where LitePal raises
            // InvalidAttributesException for the missing dbname.
            helper = new SQLiteOpenHelper(context, dbName.endsWith(".db") ? dbName : dbName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    Mapper.createTables(db, classes);
                }

                /** Tables of classes mapped since the last version are added; existing tables stay as they are. */
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // LitePal's upgrade also adds and drops columns of existing tables to match
                    // the classes.
                    Mapper.createTables(db, classes);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Mapper.find(getDatabase(), modelClass, null, null);
    }

    /** conditions[0] is the WHERE clause, the rest are the values of its ? marks. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** Deletes the row, and the rows that it holds in its lists; returns how many rows went. */
    public static int delete(Class<?> modelClass, long id) {
        return Mapper.delete(getDatabase(), modelClass, id);
    }

    public static class FluentQuery {
        private final String[] conditions;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return Mapper.find(getDatabase(), modelClass, conditions[0],
                    Arrays.copyOfRange(conditions, 1, conditions.length));
        }
    }
}
