/*
 * SQLite helper for a single "user" table in Users.db, which holds one saved login (username,
 * password, zzjg). Every method opens the database and closes it before returning. Rows always use
 * id 1, so the table holds at most one user.
 */
package ly.org.mylibraryDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {


    private static final int VERSION = 4;

    private static final String NAME = "Users.db";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        // The name, factory and version arguments are ignored; the name is always Users.db and the
        // version 4.
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table user(_id Integer primary key ," +
                     "username Text ," +
                      "password Text,"+
                     "zzjg Text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so saved logins are lost on upgrade.
        String sql = "drop table if exists user ";
        db.execSQL(sql);
        onCreate(db);
    }

    // 添加数据
    public boolean AddUser(UserEntity user) {
        // 获得可以对数据库的写的权限
        SQLiteDatabase db = this.getWritableDatabase();
        // 对数据库的操作
        ContentValues cn = new ContentValues();
        // The fixed id means a second insert clashes on the primary key; insert then returns -1
        // and AddUser returns false. deleteUser must run first to replace the saved user.
        cn.put("_id",1);
        cn.put("username", user.getUsername());

        cn.put("password", user.getPassword());
        cn.put("zzjg", user.getZzjg());

        long row = db.insert("user", null, cn);
        db.close();
        return row > 0;
    }


    //删除记录
    public boolean deleteUser(){
        SQLiteDatabase db=this.getWritableDatabase();
        // Deletes only id 1, the only id AddUser writes.
        int state=db.delete("user", "_id"+"=?", new String[]{"1"});
        db.close();
        return state>0;
    }



    // 查询表中的所有数据
    public List<UserEntity> findAll() {
        List<UserEntity> list = new ArrayList<UserEntity>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from user";

        Cursor c = db.rawQuery(sql, null);
        // An empty table gives an empty list, never null.
        while (c.moveToNext()) {
            UserEntity user = new UserEntity();
            // Column indexes follow the creation order in onCreate: _id, username, password, zzjg.
            user.set_id(c.getInt(0));
            user.setUsername(c.getString(1));
            user.setPassword(c.getString(2));
            user.setZzjg(c.getString(3));
            list.add(user);
        }
        c.close();
        db.close();
        return list;
    }


}
