/*
 * Keeps the one application object reachable through a static getter, plus two string arrays and
 * two ints that any code can set and read. Nothing here gives them values, so they stay null or 0
 * until something calls a setter.
 */
package ly.org.mylibrary;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication instance;
    private String[] url;
    private String[] name;
    private int jglenth;
    private int length;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null until Android has created the application;
        // MainTest calls setLength through it before it builds MainActivity.
        instance = this;
    }

    public String[] getUrl() {
        return url;
    }

    public void setUrl(String[] url) {
        this.url = url;
    }

    public String[] getName() {
        return name;
    }

    public void setName(String[] name) {
        this.name = name;
    }

    public int getJglenth() {
        return jglenth;
    }

    public void setJglenth(int jglenth) {
        this.jglenth = jglenth;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
