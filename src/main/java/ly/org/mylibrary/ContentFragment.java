/*
 * Shows one web page in a WebView wrapped by a pull-to-refresh layout. The page is chosen by the
 * integer "tag" argument, which is used as an index into the URL array held by MyApplication.
 * Pulling to refresh reloads that same page after a one-second delay.
 */
package ly.org.mylibrary;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import org.json.JSONArray;

public class ContentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int GOTO_MAIN_ACTIVITY = 0;

    private WebView webView;

    private View convertView;

    private String url = "";
    JSONArray jsonarray = new JSONArray();
    SwipeRefreshLayout swipeLayout;
    private ImageView loading;
    private RotateAnimation animation;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_content, null);

        // The "tag" argument must be present, and its value must be a valid index into the shared
        // URL array read below.
        int title = getArguments().getInt("tag");
        swipeLayout = (SwipeRefreshLayout) convertView
                .findViewById(R.id.swipe_container);
        loading = (ImageView) convertView.findViewById(R.id.image);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.darker_gray,
                android.R.color.darker_gray, android.R.color.darker_gray,
                android.R.color.darker_gray);

        webView = (WebView) convertView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Images fetched over the network are blocked; the rest of the page still loads.
        webView.getSettings().setBlockNetworkImage(true);
        String urllist[] = MyApplication.getInstance().getUrl();
        // Kept in a field so onRefresh can reload the same page later, even after MyApplication's
        // URL array has been replaced by another module.
        url = urllist[title];
        System.out.println("--------------``````````````" + urllist[title]);
        webView.loadUrl(urllist[title]);

        return convertView;
    }

    @Override
    public void onRefresh() {
        // onRefresh is called on the UI thread, so this Handler posts back to it. After one second
        // the spinner is hidden and the stored url is loaded again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                webView.loadUrl(url);
            }
        }, 1000);

    }

}
