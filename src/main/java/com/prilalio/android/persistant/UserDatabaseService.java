/*
 * Writes users into user_table through the shared database from DatabaseWorker. addUser turns a
 * User into column values, namely its id, its auth token and the whole object serialized with Java
 * serialization into a BLOB, and then inserts them. A lazily created singleton is the single
 * access point.
 */
package com.prilalio.android.persistant;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prilalio.android.dao.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class UserDatabaseService {
    public static UserDatabaseService userDatabaseService = null;
    String[] columns = { "_id"
            , "user_id"
            , "auth_token"
            , "user"
    };

    private UserDatabaseService() { }

    public static UserDatabaseService getInstance() {
        // The instance is created on first access without synchronization.
        if (userDatabaseService == null) {
            userDatabaseService = new UserDatabaseService();
        }
        return userDatabaseService;
    }

    public SQLiteDatabase getDatabase() {
        return DatabaseWorker.getDatabase();
    }

    private ContentValues createUserContentValue(User user) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", user.getId());
        cv.put("auth_token", user.getAuthenticationToken());

        // The whole user object is stored serialized as a blob
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        // User must be Serializable; otherwise writeObject throws NotSerializableException, which
        // is an IOException and is caught here.
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(user);
            byte[] buff = bos.toByteArray();
            cv.put("user", buff);
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return cv;
    }

    public long addUser(User user) {
        // The analytics setup runs before the user is turned into column values.
        user.setupUserAnalytics();
        ContentValues cv = createUserContentValue(user);
        // Returns the new row id; SQL errors, including a missing user blob, are thrown instead of
        // returning -1.
        return getDatabase().insertOrThrow("user_table", null, cv);
    }
}
