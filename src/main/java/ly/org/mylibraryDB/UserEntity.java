/*
 * Plain holder for one saved user row with an id, user name, password and zzjg; the id can be set
 * but has no getter, and LoginTest reads back zzjg "2" after a login at list position 1.
 */
package ly.org.mylibraryDB;

public class UserEntity {

    private int _id;
    private String username;
    private String password;
    private String zzjg;

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getZzjg() {
        return zzjg;
    }

    public void setZzjg(String zzjg) {
        this.zzjg = zzjg;
    }
}
