/*
 * Hosts the module navigation. It parses the "Bmain" JSON array from LoginActivity into module
 * titles and, for each module, a list of page names and URLs. It then builds a bottom bar with one
 * tab per module and swaps that module's SubFragment into the container when the tab is tapped.
 * Before each swap, the selected module's names and URLs are pushed into MyApplication, which the
 * pages read from. Each tab's view id equals its index, which ties it to fragments, name, url and
 * mTitles. The hospital list is fetched separately so that logout can hand it back to
 * LoginActivity.
 */
package ly.org.mylibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;

import ly.org.mylibraryDB.DBHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private LinearLayout linLay_container, rg_navigation;
    private int mWidth;
    private FragmentManager mFragmentManager;
    int datalen = 0;
    ImageView logout;
    ImageView header;
    /**
     * Per-module accumulators: slot [m][0] holds the comma-joined page names (or URLs) of module
     * m. The 20 rows cap how many modules can be parsed.
     */
    String numname[][] = new String[20][1];
    String numurl[][] = new String[20][1];
    String[] menu = new String[1];
    /**
     * Per-module arrays produced by splitting the accumulators, indexed the same way as tabs and
     * fragments.
     */
    String[][] name = new String[20][1];
    String[][] url = new String[20][1];

    private String[] mTitles = new String[1];

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private DBHelper dao;

    JSONArray jsonarray;

    JSONArray jsonarray1;

    JSONArray jsonarray2;
    /**
     * Filled asynchronously by sendPostRequest and stays empty until that reply arrives. Logout
     * passes it to LoginActivity as the "yljg" extra.
     */
    JSONArray hospitals = new JSONArray();
    JSONObject temp = new JSONObject();
    JSONObject temp1 = new JSONObject();
    JSONObject temp2 = new JSONObject();
    /**
     * Set by LoginActivity to the length of the same JSON array that arrives here as "Bmain".
     */
    int moduleCount;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        dao = new DBHelper(this, null, null, 4);
        logout = (ImageView) findViewById(R.id.cancel);
        header = (ImageView) findViewById(R.id.header_text);
        String URL = "http://app.example:8080/Smartchartswechart/getuser.do";
        // The rest of onCreate does not wait for this request; hospitals is updated only when it
        // succeeds.
        sendPostRequest(URL);




        moduleCount = MyApplication.getInstance().getLength();
        // Both arrays grow from length one to moduleCount. The parsing loop fills menu, which then
        // becomes mTitles.
        mTitles = (String[]) resizeArray(mTitles, moduleCount);
        menu = (String[]) resizeArray(menu, moduleCount);
        logout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this).setTitle("系统提示").setMessage("你确定注销吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout deletes the stored user before returning to
                                // LoginActivity. The hospital list goes along so the spinner can
                                // be filled again.
                                dao.deleteUser();
                                Intent intent = new Intent();
                                intent.setClass(MainActivity.this,
                                        LoginActivity.class);
                                intent.putExtra("yljg", (Serializable) hospitals.toString());
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }

        });

        try {


            String ss = intent.getSerializableExtra("Bmain").toString();

            jsonarray = new JSONArray(ss);

            datalen = jsonarray.length();
            // Each accumulator starts empty so the concatenation below does not begin with the
            // text "null".
            for (int m = 0; m < jsonarray.length(); m++) {
                numname[m][0] = "";
                numurl[m][0] = "";
            }


            System.out.println("zhou:" + jsonarray.length());
            // Each module object has a "name" and a "data" array. An entry in "data" that has a
            // "url" is a page; an entry without one holds its own "data" array of pages, which is
            // flattened one level. For example, a page A (u1) plus a group containing page B (u2)
            // yields names "A,B," and urls "u1,u2,".
            for (int i = 0; i < jsonarray.length(); i++) {
                temp = (JSONObject) jsonarray.get(i);
                menu[i] = temp.getString("name").toString();

                jsonarray1 = temp.getJSONArray("data");

                for (int j = 0; j < jsonarray1.length(); j++) {
                    temp1 = jsonarray1.getJSONObject(j);
                    if (temp1.has("url")) {

                        numname[i][0] = numname[i][0] + temp1.getString("name")
                                + ",";
                        numurl[i][0] = numurl[i][0] + temp1.getString("url")
                                + ",";
                    } else {
                        jsonarray2 = temp1.getJSONArray("data");

                        for (int k = 0; k < jsonarray2.length(); k++) {
                            temp2 = jsonarray2.getJSONObject(k);
                            numname[i][0] = numname[i][0] + temp2.getString("name")
                                    + ",";
                            numurl[i][0] = numurl[i][0] + temp2.getString("url")
                                    + ",";
                        }
                    }

                }
            }

            // Shares the menu array object, so mTitles.length equals moduleCount.
            mTitles = menu;


            for (int p = 0; p < jsonarray.length(); p++) {
                // split drops the trailing empty element, so "A,B," becomes {"A","B"}. A module
                // with no pages yields {""}, a single empty string. Names and URLs stay aligned
                // only while no name or URL contains a comma.
                name[p] = numname[p][0].toString().split(",");
                url[p] = numurl[p][0].toString().split(",");
            }
            // The first module is shown first, so its pages are published before its fragment is
            // added.
            MyApplication.getInstance().setName(name[0]);
            MyApplication.getInstance().setUrl(url[0]);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "数据有误", Toast.LENGTH_SHORT).show();
            // After a parse failure, the activity stays open with no tabs and no fragment.
            return;
        }
        initUI();
        addFragments();

        FragmentTransaction mTransaction = mFragmentManager
                .beginTransaction();
        // Shows the first module. This transaction's back stack entry is the one onBackPressed
        // leaves in place.
        mTransaction.replace(R.id.linLay_container, fragments.get(0));
        mTransaction.addToBackStack(null);
        mTransaction.commit();

    }

    /**
     * The initial fragment always owns one entry, so a count of 1 means only it is left. Finishing
     * at that point avoids popping the initial replace and leaving the container empty.
     */
    @Override
    public void onBackPressed() {
        //第一个模块之前不再出栈，直接退出
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Same reflection copy as in LoginActivity: a new array of newSize with the overlapping prefix
     * copied and the rest left null.
     */
    private static Object resizeArray(Object oldArray, int newSize) {
        int oldSize = java.lang.reflect.Array.getLength(oldArray);
        Class elementType = oldArray.getClass().getComponentType();
        Object newArray = java.lang.reflect.Array.newInstance(elementType,
                newSize);
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0)
            System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }

    /**
     * Must run before the first transaction in onCreate, which uses mFragmentManager.
     */
    private void initUI() {
        linLay_container = (LinearLayout) findViewById(R.id.linLay_container);
        rg_navigation = (LinearLayout) findViewById(R.id.rg_navigation);
        mFragmentManager = getSupportFragmentManager();
    }

    /**
     * Builds one SubFragment and one tab per title; fragments, tab views and titles share the same
     * indices.
     */
    private void addFragments() {

        for (int i = 0; i < mTitles.length; i++) {
            SubFragment fg = new SubFragment();
            fragments.add(fg);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth;
        // Splits the screen width evenly among the tabs, using the smaller of the title count and
        // moduleCount. For example, a 1080-pixel-wide screen with 4 modules gives 270 pixels per
        // tab. A count of zero divides by zero.
        if (mTitles.length < moduleCount) {
            mWidth = dm.widthPixels / mTitles.length;
        } else {
            mWidth = dm.widthPixels / moduleCount;
        }

        for (int i = 0; i < mTitles.length; i++) {
            View rb = View.inflate(this, R.layout.activity_nav, null);
            final ImageView iv = (ImageView) rb.findViewById(R.id.imageView);
            final TextView tv = (TextView) rb.findViewById(R.id.textView);

            // Tab 0 starts out selected, with the _2 icon and green text; the other tabs get the
            // _1 icon and grey text. A title outside these five gets no icon or text, and its
            // click handler below only swaps the fragment.
            if (mTitles[i].toString().equals("中医")) {
                if (i == 0) {
                    iv.setImageResource(R.drawable.zy_2);
                    tv.setText("中医");
                    tv.setTextColor(Color.parseColor("#009182"));
                } else {
                    iv.setImageResource(R.drawable.zy_1);
                    tv.setText("中医");
                    tv.setTextColor(Color.parseColor("#a5a5a5"));
                }
            } else if (mTitles[i].toString().equals("处方")) {
                if (i == 0) {
                    iv.setImageResource(R.drawable.cf_2);
                    tv.setText("处方");
                    tv.setTextColor(Color.parseColor("#009182"));
                } else {
                    iv.setImageResource(R.drawable.cf_1);
                    tv.setText("处方");
                    tv.setTextColor(Color.parseColor("#a5a5a5"));
                }
            } else if (mTitles[i].toString().equals("门诊")) {
                if (i == 0) {
                    iv.setImageResource(R.drawable.mz_2);
                    tv.setText("门诊");
                    tv.setTextColor(Color.parseColor("#009182"));
                } else {
                    iv.setImageResource(R.drawable.mz_1);
                    tv.setText("门诊");
                    tv.setTextColor(Color.parseColor("#a5a5a5"));
                }
            } else if (mTitles[i].toString().equals("收费")) {
                if (i == 0) {
                    iv.setImageResource(R.drawable.fy_2);
                    tv.setText("收费");
                    tv.setTextColor(Color.parseColor("#009182"));
                } else {
                    iv.setImageResource(R.drawable.fy_1);
                    tv.setText("收费");
                    tv.setTextColor(Color.parseColor("#a5a5a5"));
                }
            } else if (mTitles[i].toString().equals("住院")) {
                if (i == 0) {
                    iv.setImageResource(R.drawable.zhuy_2);
                    tv.setText("住院");
                    tv.setTextColor(Color.parseColor("#009182"));
                } else {
                    iv.setImageResource(R.drawable.zhuy_1);
                    tv.setText("住院");
                    tv.setTextColor(Color.parseColor("#a5a5a5"));
                }
            }

            // The handler reaches its own icon and label through the captured iv and tv. It
            // highlights them, then resets every other tab through deselect, using v.getId() as
            // this tab's index.
            rb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (tv.getText().toString().equals("中医")) {
                        iv.setImageResource(R.drawable.zy_2);
                        tv.setTextColor(Color.parseColor("#009182"));

                        for (int p = 0; p < mTitles.length; p++) {
                            if (p != v.getId()) {
                                deselect(p);
                            }
                        }
                    } else if (tv.getText().toString().equals("处方")) {
                        iv.setImageResource(R.drawable.cf_2);
                        tv.setTextColor(Color.parseColor("#009182"));

                        for (int p = 0; p < mTitles.length; p++) {
                            if (p != v.getId()) {
                                deselect(p);
                            }
                        }
                    } else if (tv.getText().toString().equals("门诊")) {
                        iv.setImageResource(R.drawable.mz_2);
                        tv.setTextColor(Color.parseColor("#009182"));

                        for (int p = 0; p < mTitles.length; p++) {
                            if (p != v.getId()) {
                                deselect(p);
                            }
                        }
                    } else if (tv.getText().toString().equals("住院")) {
                        iv.setImageResource(R.drawable.zhuy_2);
                        tv.setTextColor(Color.parseColor("#009182"));

                        for (int p = 0; p < mTitles.length; p++) {
                            if (p != v.getId()) {
                                deselect(p);
                            }
                        }
                    } else if (tv.getText().toString().equals("收费")) {
                        iv.setImageResource(R.drawable.fy_2);
                        tv.setTextColor(Color.parseColor("#009182"));

                        for (int p = 0; p < mTitles.length; p++) {
                            if (p != v.getId()) {
                                deselect(p);
                            }
                        }
                    }
                    // Publishes the tapped module's names and URLs before replacing the container.
                    // Each tap adds a back stack entry, so Back returns to the previously shown
                    // module.
                    if (fragments != null && fragments.get(v.getId()) != null) {
                        FragmentTransaction mTransaction = mFragmentManager
                                .beginTransaction();
                        MyApplication.getInstance().setName(name[v.getId()]);
                        MyApplication.getInstance().setUrl(url[v.getId()]);
                        mTransaction.replace(R.id.linLay_container,
                                fragments.get(v.getId()));
                        mTransaction.addToBackStack(null);
                        mTransaction.commit();
                    }
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    mWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            rb.setLayoutParams(layoutParams);
            // The view id doubles as the index into fragments, name, url and mTitles, and the
            // click handler relies on it.
            rb.setId(i);
            rg_navigation.addView(rb, i);


        }

    }

    /**
     * Resets tab m to its _1 icon and grey text. The tab is found by child position, which matches
     * m because addFragments inserts each tab at its own index.
     */
    public void deselect(int m) {
        View rb1 = rg_navigation.getChildAt(m);
        final ImageView ivb = (ImageView) rb1.findViewById(R.id.imageView);
        final TextView tvb = (TextView) rb1.findViewById(R.id.textView);
        if (mTitles[m].toString().equals("处方")) {
            ivb.setImageResource(R.drawable.cf_1);
            tvb.setText("处方");

        } else if (mTitles[m].toString().equals("中医")) {
            ivb.setImageResource(R.drawable.zy_1);
            tvb.setText("中医");
        } else if (mTitles[m].toString().equals("住院")) {
            ivb.setImageResource(R.drawable.zhuy_1);
            tvb.setText("住院");
        } else if (mTitles[m].toString().equals("收费")) {
            ivb.setImageResource(R.drawable.fy_1);
            tvb.setText("收费");
        } else if (mTitles[m].toString().equals("门诊")) {
            ivb.setImageResource(R.drawable.mz_1);
            tvb.setText("门诊");
        }
        tvb.setTextColor(Color.parseColor("#a5a5a5"));
    }

    /**
     * Swaps in the fragment at checkedId the same way a tab click does, publishing that module's
     * names and URLs first.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Toast.makeText(this, "当前序号 》》 " + checkedId, Toast.LENGTH_SHORT).show();
        if (fragments != null && fragments.get(checkedId) != null) {
            final RadioButton tempButton = (RadioButton) group
                    .findViewById(group.getCheckedRadioButtonId());
            tempButton.getText().toString();

            FragmentTransaction mTransaction = mFragmentManager
                    .beginTransaction();
            MyApplication.getInstance().setName(name[checkedId]);
            MyApplication.getInstance().setUrl(url[checkedId]);
            mTransaction.replace(R.id.linLay_container,
                    fragments.get(checkedId));
            mTransaction.addToBackStack(null);
            mTransaction.commit();
        }

    }

    /**
     * Posts with no parameters. On success, hospitals is replaced with the parsed array; on
     * failure or a parse error it keeps its earlier value.
     */
    void sendPostRequest(final String URL) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MainActivity.this, "网络信号不好", Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hospitals = new JSONArray(new String(responseBody));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
