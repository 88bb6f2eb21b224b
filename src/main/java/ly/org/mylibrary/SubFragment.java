/*
 * Builds a scrollable strip of titles above a ViewPager, with one ContentFragment page per title
 * taken from the MyApplication singleton. onCreateView finds the views, then addFragments fills
 * the fragment list and inflates one title view per entry, and addListeners attaches the adapter.
 * That order matters because the adapter's page count is read from the fragment list. Each title
 * view's id is its index, and the strip's child order matches page order. Title clicks and page
 * swipes both use those indexes to recolour every title and move the other one into step.
 */
package ly.org.mylibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SubFragment extends Fragment {
    private View convertView;
    private MyAdapter mAdapter;
    private LinearLayout rg_navigation;
    HorizontalScrollView scroll;

    private int currentIndicatorLeft = 0;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager vp;
    /**
     * Default titles; onCreateView always replaces them before anything reads them.
     */
    private String[] mMenus = {"1号", "2号", "3号", "4号", "5号","3","3","2","1"};
    private String[] mMenusurl=new String[20];
     /**
      * Pixel width given to every title view; the scroll check in onPageSelected also uses it to
      * find a title's position in the strip.
      */
     int mWidth=0;
     private int p1=0,p2=0,dis=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        convertView = inflater.inflate(R.layout.fragment_sub, null);
        // The length of this array fixes the number of titles and pages. It must not be empty,
        // because addFragments divides the screen width by it.
        String[] namelist= MyApplication.getInstance().getName();
        mMenus=namelist;
        vp = (ViewPager) convertView.findViewById(R.id.vp);
        //rg_navigation顶部栏容器
        rg_navigation = (LinearLayout) convertView.findViewById(R.id.rg_navigation);
        scroll=(HorizontalScrollView)convertView.findViewById(R.id.mHsv1);

        addFragments();
        // 设置ViewPager的适配器和页面切换监听
        addListeners();

        return convertView;
    }

    // 为每个菜单初始化Fragment，并添加顶部标题
    private void addFragments() {
        // Clearing first stops a second onCreateView on the same instance from appending a
        // duplicate set of pages.
        if (fragments != null && fragments.size() > 0) {
            fragments.clear();
        }
        for (int i = 0; i < mMenus.length; i++) {

            Fragment fg = new ContentFragment();
            // 放进到fragments中
            fragments.add(fg);
        }

        //动态设置每一个标题的宽度，最多同时显示3个

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // At most three titles fit on screen. On a 1080-pixel-wide display, 5 titles gives 360 px
        // each and 2 titles gives 540 px each.
        if(mMenus.length<3){
            mWidth=dm.widthPixels/mMenus.length;
        }else {
            mWidth=dm.widthPixels/3;
        }




        for (int i = 0; i < mMenus.length; i++) {
            // 挨个把标题添加进去
            View rb = View.inflate(getActivity(),R.layout.sub,null);
            View line= rb.findViewById(R.id.v_line);
            TextView tv=(TextView)rb.findViewById(R.id.tv_title);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            rb.setLayoutParams(layoutParams);
            // The index doubles as the view id, so the click handler can turn getId() straight
            // into a page number.
            rb.setId(i);
            tv.setText(mMenus[i]);
            // The pager starts on page 0 without firing onPageSelected, so the first title is
            // highlighted by hand here.
            if(i==0){
                tv.setTextColor(Color.parseColor("#009180"));
                line.setBackgroundColor(Color.parseColor("#009180"));
            }
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragments != null && fragments.get(view.getId()) != null) {
                        // false switches without animation. A real page change also fires
                        // onPageSelected, which recolours the titles again.
                        vp.setCurrentItem(view.getId(),false);
                        for(int i=0;i<rg_navigation.getChildCount();i++){

                            View v = rg_navigation.getChildAt(i);
                            View  line=v.findViewById(R.id.v_line);
                            TextView as=(TextView)v.findViewById(R.id.tv_title);
                            if(i==view.getId()){
                                as.setTextColor(Color.parseColor("#009180"));
                                line.setBackgroundColor(Color.parseColor("#009180"));
                            }
                            else
                            {
                                as.setTextColor(Color.parseColor("#a5a5a5"));
                                line.setBackgroundColor(Color.parseColor("#f0f0f0"));
                            }

                        }

                    }

                }
            });
            // Adding at index i keeps child order equal to page order, which both recolouring
            // loops depend on.
            rg_navigation.addView(rb, i);
        }
    }
    // 设置ViewPager的适配器和页面切换监听
    private void addListeners() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new MyAdapter(getChildFragmentManager());
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                for(int i=0;i<rg_navigation.getChildCount();i++){

                    View v = rg_navigation.getChildAt(i);
                    View  line=v.findViewById(R.id.v_line);
                    TextView as=(TextView)v.findViewById(R.id.tv_title);
                    line.setBackgroundColor(Color.TRANSPARENT);
                    if(i==position){
                        as.setTextColor(Color.parseColor("#009180"));
                        line.setBackgroundColor(Color.parseColor("#009180"));
                    }
                    else
                    {
                        as.setTextColor(Color.parseColor("#a5a5a5"));
                        line.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    }

                }
                // 选中项不在标题栏可见范围内时，滚动标题栏
                if(mWidth*position<scroll.getScrollX()||mWidth*(position+1)>scroll.getScrollX()+scroll.getWidth()){

                    scroll.scrollTo(mWidth*position, 0);

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp.setAdapter(mAdapter);

    }

    // FragmentPagerAdapter的实现类
    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment cf = null;
            // Each page receives its index as the int argument "tag".
            if (fragments.size() > position) {
                cf = fragments.get(position);
                if (cf != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", position);
                    cf.setArguments(bundle);
                    return cf;
                }
            }
            // Positions past the list get a new fragment whose string "tag" is the last title.
            if (position >= fragments.size()) {
                cf = new ContentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tag", mMenus[mMenus.length-1]);
                cf.setArguments(bundle);
            }
            return cf;
        }

        @Override
        public int getCount() {
            // Page count equals the number of titles, because one fragment was added per title.
            return fragments.size();
        }
    }

}
