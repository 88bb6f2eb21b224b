/*
 * Login screen: fills a spinner with hospitals from a JSON array passed in the "yljg" extra, then
 * posts the username, password and selected hospital id to the login endpoint. hospitalIds and
 * hospitalNames are parallel arrays sized from MyApplication's count, and the click handler maps
 * the selected name back to its id. If the reply is anything other than "error", it is parsed as a
 * JSON array of modules. The user is then saved through DBHelper, the module count is stored in
 * MyApplication, and MainActivity is started with the raw array in the "Bmain" extra.
 */
package ly.org.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ly.org.mylibraryDB.DBHelper;
import ly.org.mylibraryDB.UserEntity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;


public class LoginActivity extends Activity {
    private Spinner zjjg;
    private EditText username;
    private EditText password;
    private String Nusername;
    private String Npassword;
    private String Nzjjg;
    private DBHelper dao;
    private List<UserEntity> list = new ArrayList<UserEntity>();
    private ArrayAdapter<String> adapter;
    UserEntity user = new UserEntity();

    Button login;

    String login_state;
    int hospitalCount;
    String URL = "";
    /**
     * Static, so the last list received survives across instances of this activity in the same
     * process. It is replaced only when the intent carries "yljg".
     */
    private static String hospitals;
    /**
     * Length-one placeholders, resized in onCreate to the hospital count from MyApplication.
     */
    String[] hospitalIds = new String[1];
    String[] hospitalNames = new String[1];
    JSONArray jsonarray;
    JSONArray jsonarraySpinner;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);

        zjjg = (Spinner) findViewById(R.id.zjjg);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.button1);
        dao = new DBHelper(this, null, null, 4);
        hospitalCount = MyApplication.getInstance().getJglenth();
        // Starting from length 1 with a count of 5, the single null slot is copied and four more
        // null slots are added. The JSON loop below writes by index, so the list must not hold
        // more entries than this count.
        hospitalIds = (String[]) resizeArray(hospitalIds, hospitalCount);
        hospitalNames = (String[]) resizeArray(hospitalNames, hospitalCount);
        try {
            Intent intent = getIntent();
            if (intent.getSerializableExtra("yljg") != null) {
                hospitals = intent.getSerializableExtra("yljg").toString();
            }

            // Any parse failure or missing key jumps to the catch below and skips the rest of the
            // spinner setup, leaving it without an adapter.
            JSONArray jsonarr = new JSONArray(hospitals);
            for (int k = 0; k < jsonarr.length(); k++) {
                JSONObject object = (JSONObject) jsonarr.get(k);
                hospitalIds[k]=object.getString("id");
                hospitalNames[k]=object.getString("hospitalname");
            }

            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hospitalNames);
            adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            zjjg.setAdapter(adapter);
            zjjg.setOnItemSelectedListener(new SpinnerSelectedListener());
            zjjg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        login.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Nusername = username.getText().toString().trim();
                Npassword = password.getText().toString().trim();
                // Linear search from the selected display name back to its id. If two hospitals
                // share a name the later one wins, and if none matches, Nzjjg keeps whatever value
                // it had before.
                for (int w = 0; w <= hospitalIds.length - 1; w++) {
                    if (zjjg.getSelectedItem().toString().equals(hospitalNames[w])) {
                        Nzjjg = hospitalIds[w];
                    }
                }

                if (!Nusername.equals("") && !Npassword.equals("")) {
                    user.setUsername(Nusername);
                    user.setPassword(Npassword);
                    // The shared user entity is filled here but written to the database only after
                    // a successful login reply.
                    user.setZzjg(Nzjjg);
                    URL = "http://www.service.example:8080/Smartchartswechart/login.do";
                    sendPostRequest(URL, new RequestParams("username", Nusername, "password", Npassword, "hospitalId", Nzjjg));
                } else {
                    Toast.makeText(LoginActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Copies into a new array of the same component type using reflection. A shorter target
     * truncates and a longer one pads with null; for example, resizing a length-3 array to 2 keeps
     * the first two elements. A negative size throws NegativeArraySizeException.
     */
    private static Object resizeArray(Object oldArray, int newSize) {
        int oldSize = java.lang.reflect.Array.getLength(oldArray);
        Class elementType = oldArray.getClass().getComponentType();
        Object newArray = java.lang.reflect.Array.newInstance(elementType, newSize);
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0) System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }


    /**
     * The request runs asynchronously. AsyncHttpResponseHandler delivers its callbacks on the
     * looper of the thread that created it, here the UI thread, so the callbacks can show toasts
     * and start an activity.
     */
    void sendPostRequest(final String URL, RequestParams params) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(LoginActivity.this, "网络信息不稳定", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    // The literal body "error" means the login was rejected. Any other body must
                    // parse as a JSON array; otherwise the catch shows the data-error toast.
                    if (new String(responseBody).toString().equals("error")) {
                        Toast.makeText(LoginActivity.this, "输入信息有误", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonarray = new JSONArray(new String(responseBody));
                        // The user is stored only after the body parses, so a malformed reply
                        // leaves the database unchanged.
                        dao.AddUser(user);
                        int datalen = jsonarray.length();
                        Intent intent = new Intent();
                        // MainActivity sizes its title arrays from this length before it parses
                        // the same array from the "Bmain" extra.
                        MyApplication.getInstance().setLength(datalen);

                        intent.setClass(LoginActivity.this,
                                MainActivity.class);

                        intent.putExtra("Bmain", (Serializable) jsonarray.toString()
                        );
                        LoginActivity.this.startActivity(intent);
                        // Finishing removes the login screen, so leaving MainActivity does not
                        // return here.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Selection events are ignored; the chosen item is read directly from the spinner when the
     * button is clicked.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
