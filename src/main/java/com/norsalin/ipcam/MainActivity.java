/*
 * Runs a two-page intro. A ViewPager shows the guide1 and guide2 layouts through
 * MyViewPagerAdapter. As the pages change, onPageSelected moves the highlighted dot between tips1
 * and tips2, and the skip button shows only on the second page. jumpToLoginActivity then leaves
 * the intro for the register-or-login screen.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norsalin.ipcam.adpater.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ViewPager vp;
    private MyViewPagerAdapter vpAdapter;
    private ImageView tips1, tips2;
    private Button skip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tips1 = (ImageView) findViewById(R.id.tips1);
        tips2 = (ImageView) findViewById(R.id.tips2);
        vp = (ViewPager) findViewById(R.id.viewpager);
        skip = (Button) findViewById(R.id.skip);
        //初始化引导图片列表
        LayoutInflater lf = LayoutInflater.from(this);
        View view1 = lf.inflate(R.layout.guide1, null);
        View view2 = lf.inflate(R.layout.guide2, null);
        // The order in this list sets the position that ViewPager passes to onPageSelected: view1
        // is 0 and view2 is 1.
        List<View> listview = new ArrayList<View>();
        listview.add(view1);
        listview.add(view2);
        vpAdapter = new MyViewPagerAdapter(listview, this);
        vp.setAdapter(vpAdapter);
        //绑定回调事件
        vp.setOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 marks the first dot and hides skip, and position 1 marks the second dot and
        // shows it. ViewPager calls this only on a page change, so the layout sets how the first
        // page looks.
        if (position == 0) {
            tips2.setImageResource(R.drawable.point);
            tips1.setImageResource(R.drawable.point_check);
            skip.setVisibility(View.GONE);
        } else if (position == 1) {
            tips1.setImageResource(R.drawable.point);
            tips2.setImageResource(R.drawable.point_check);
            skip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The View parameter gives this the signature of a layout onClick handler. It passes logout as
     * false and finishes this activity, so Back does not return to the intro.
     */
    public void jumpToLoginActivity(View view) {
        final Intent intent = new Intent(this, RegisterOrLoginActivity.class);
        intent.putExtra("logout", false);
        startActivity(intent);
        finish();
    }

}
