/*
 * Splash screen that chooses the next screen. onCreate starts a POST for a JSON list, loads saved
 * users through DBHelper, and starts MyTimer. The timer waits at least three seconds and then for
 * the latch, which either callback of the list request releases. It then reads the isFirstUse
 * preference, posts a message to mHandler and sets the flag to false. On the main thread, mHandler
 * opens GuideActivity on first use. Otherwise it opens LoginActivity when no user is saved, or
 * logs in automatically with the saved user and opens MainActivity on success. The list JSON goes
 * along as "yljg".
 */
package ly.org.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ly.org.mylibraryDB.DBHelper;
import ly.org.mylibraryDB.UserEntity;

import org.apache.http.Header;
import org.json.JSONArray;

public class WelcomeActivity extends Activity {

    private static final int GOTO_MAIN_ACTIVITY = 0;
    private static final int GOTO_GUIDE_ACTIVITY = 1;
    private DBHelper dao;
    private boolean isFirstUse;
    int datalen=0;
    /**
     * Starts as an empty array, so the "yljg" extra is "[]" when the list request fails or its
     * body cannot be parsed.
     */
    JSONArray jsonarray=new JSONArray();
    private List<UserEntity> list = new ArrayList<UserEntity>();
    /**
     * Count of one, released by either the success or the failure callback of sendPostRequest, so
     * the timer moves on even when the request fails.
     */
    private final CountDownLatch loaded = new CountDownLatch(1);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome_activity);
        String URL="http://app.example:8080/Smartchartswechart/getuser.do";
        sendPostRequest(URL);
        // DBHelper ignores these arguments and always opens its own fixed database name and
        // version.
        dao=new DBHelper(this, null, null, 4);
        // Read before the timer starts, so the handler later sees the saved users.
        list = dao.findAll();
        MyTimer timer = new MyTimer();
        timer.start();
    }
    /**
     * 创建InnerClass继承自Thread
     */
    public class MyTimer extends Thread {

        @Override
        public void run() {
            try {
                //使当前线程休眠3000ms，然后执行下面的操作
                Thread.sleep(3000);
                //再等医院列表请求返回
                loaded.await();
                //取出保存的结果
                SharedPreferences preferences = getSharedPreferences("isFirstUse",
                        MODE_WORLD_READABLE);
                // Defaults to true when the key is missing, so a fresh install takes the guide
                // path.
                isFirstUse = preferences.getBoolean("isFirstUse", true);
                if (!isFirstUse) {
                    mHandler.sendEmptyMessage(GOTO_MAIN_ACTIVITY);
                } else {
                    mHandler.sendEmptyMessage(GOTO_GUIDE_ACTIVITY);
                }
                //改变保存的结果
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstUse", false);
                editor.commit();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 创建Handler
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GOTO_MAIN_ACTIVITY:

                    // No saved user means no automatic login, so the user goes to the login
                    // screen.
                    if(list.size()==0){
                        Intent intent = new Intent();
                        intent.setClass(WelcomeActivity.this, LoginActivity.class);
                        // The cast picks the Serializable overload of putExtra; the value is still
                        // the JSON text.
                        intent.putExtra("yljg",(Serializable)jsonarray.toString());
                        startActivity(intent);
                        WelcomeActivity.this.finish();
                    }else {
                        System.out.println("已注册:"+list.size());

                                // Only the first row is used; DBHelper always writes id 1, so at
                                // most one row can exist.
                                String username1 = list.get(0).getUsername();
                                String password1 = list.get(0).getPassword();
                                String zjjg1 = list.get(0).getZzjg();
                                String URL1="http://app.example:8080/Smartchartswechart/login.do";
                                // RequestParams takes alternating key and value arguments.
                                sendPostRequest1(URL1,new RequestParams("username",username1,"password",password1,"hospitalId",zjjg1));

                    }


                    break;
                case GOTO_GUIDE_ACTIVITY:
                    Intent intent1 = new Intent();
                    intent1.setClass(WelcomeActivity.this, GuideActivity.class);
                    intent1.putExtra("yljg",(Serializable)jsonarray.toString());
                    startActivity(intent1);
                    WelcomeActivity.this.finish();
                    break;
            }
        }
    };
    void sendPostRequest(String URL) {
        AsyncHttpClient client1=new AsyncHttpClient();
        client1.post(URL,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Toast.makeText(WelcomeActivity.this, "网络信号不好", Toast.LENGTH_SHORT).show();
                loaded.countDown();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    // If parsing throws, the assignment never happens and jsonarray keeps its
                    // earlier value.
                    jsonarray = new org.json.JSONArray(new String(responseBody));
                    int datalen=jsonarray.length();
                    // The array length is stored on the application singleton; the datalen field
                    // is not updated here.
                    MyApplication.getInstance().setJglenth(datalen);
                }
                catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(WelcomeActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
                }
                // Placed after the try/catch so the latch is released even when parsing fails.
                loaded.countDown();
            }
        });
    }
    /**
     * Posts the saved credentials. The response is either the literal "error" or a JSON array that
     * becomes the "Bmain" extra.
     */
    void sendPostRequest1(String URL,RequestParams params) {
        AsyncHttpClient client1=new AsyncHttpClient();
        client1.post(URL,params,new AsyncHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On network failure only a toast is shown; the activity stays open and does not
                // navigate.
                Toast.makeText(WelcomeActivity.this, "网络信息不稳定", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String passwordflag=new String(responseBody).toString();
                    // A rejected login shows a toast and leaves the user on the splash screen.
                    if(passwordflag.equals("error"))
                    {
                        Toast.makeText(WelcomeActivity.this,"输入信息有误", Toast.LENGTH_SHORT).show();
                    }else {
                        org.json.JSONArray jsonarray1 = new org.json.JSONArray(new String(responseBody));
                        int datalen=jsonarray1.length();
                        Intent intent = new Intent();
                        MyApplication.getInstance().setLength(datalen);
                        intent.setClass(WelcomeActivity.this, MainActivity.class);
                        intent.putExtra("Bmain",(Serializable)jsonarray1.toString());
                        startActivity(intent);
                        WelcomeActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(WelcomeActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
