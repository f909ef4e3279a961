/*
 * Hosts four tab fragments under a bottom navigation bar. Tabs are switched by hiding and showing
 * fragments rather than replacing them, so each tab keeps its view and state. Each fragment is
 * added under a fixed tag the first time its tab is chosen. list records which tags are already in
 * the container, and nextFragment holds the fragment on screen. After recreation, restored swaps
 * in the fragments the FragmentManager brought back and marks them as added, so onCreate neither
 * adds them twice nor shows home over the restored tab.
 */
package com.fx5531.ffx;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity{

/**
 * Tags already added to R.id.content; showAddFragment uses it to decide between adding a fragment
 * and only showing it.
 */
List<String> list = new ArrayList<>();

    //定义Fragment
    private HomeFragment home = new HomeFragment();
    private ShipFragment ship = new ShipFragment();
    private NewsListFragment news = new NewsListFragment();
    private UserFragment user = new UserFragment();


    //显示新的Fragment
    private Fragment nextFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //设置页面始终竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置背景透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //重建时沿用系统恢复的Fragment，不再重复添加
        home = restored(home, "home");
        // Each restore must run before the null check below, since a restored visible fragment
        // sets nextFragment and suppresses the default home.
        ship = restored(ship, "ship");
        news = restored(news, "news");
        user = restored(user, "user");
        //首次进入默认显示首页
        if (nextFragment == null) {
            // Reached on first launch: old is null and "home" is not yet in list, so home is added
            // and nothing is hidden.
            showAddFragment(home,nextFragment, "home");
        }
        //获取菜单切换控件，并取消动态效果
        BottomNavigationView navigation =  findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        //菜单切换控件设置点击监听
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }
    /**
     * 菜单监听
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {


        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    showAddFragment(home,nextFragment, "home");
                    return true;
                case R.id.navigation_comp:
                    showAddFragment(ship,nextFragment, "ship");
                    return true;
                case R.id.navigation_notifications:
                    showAddFragment(news,nextFragment, "news");
                    return true;
                case R.id.navigation_my:
                    showAddFragment(user,nextFragment, "user");
                    return true;
            }
            // Unknown item ids are not handled, so the selection does not change.
            return false;
        }
    };
    /**
     * 显示新的Fragment，隐藏旧的Fragment
     * @param fragment 新的Fragment
     */
    public void showAddFragment(Fragment fragment,Fragment old,String TAG){
        //新的Fragment不为当前的Fragment时，才进行切换
        if(fragment != nextFragment ){
            // Reselecting the current tab skips everything. Callers pass old as nextFragment
            // before this reassignment, so old is the fragment leaving the screen.
            nextFragment = fragment;
            FragmentManager fm = getSupportFragmentManager();

            //显示Fragment
            FragmentTransaction transaction = fm.beginTransaction();
            // Example: home is showing and ship is tapped for the first time. "ship" is not in
            // list, so ship is added and home is hidden. Tapping home next finds "home" in list,
            // so ship is hidden and home is shown.
            if (list.contains(TAG)){
                transaction.hide(old);
                transaction.show(nextFragment);
            }else{
                transaction.add(R.id.content,nextFragment,TAG);
                list.add(TAG);
                //隐藏Fragment
                if(old != null){
                    transaction.hide(old);
                }
            }
            transaction.commit();
        }

    }

    /**
     * 取回按TAG恢复的Fragment，记为已添加，未隐藏的即为当前显示的
     * @param fragment 没有恢复时使用的Fragment
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restored(T fragment, String TAG) {
        // Returns the fragment restored under TAG, or the fresh instance passed in when nothing
        // was restored.
        Fragment old = getSupportFragmentManager().findFragmentByTag(TAG);
        if (old == null) {
            return fragment;
        }
        list.add(TAG);
        if (!old.isHidden()) {
            // Only the fragment that was not hidden was on screen, so it becomes the current one.
            nextFragment = old;
        }
        return (T) old;
    }

    public static class BottomNavigationViewHelper {
        /**
         * Turns off the shifting animation by clearing the private mShiftingMode field through
         * reflection, then turning shifting off on each item. If the field is missing or cannot be
         * written, the error is logged and the bar keeps its default behaviour.
         */
        @SuppressLint("RestrictedApi")
        public static void disableShiftMode(BottomNavigationView navigationView) {
            // Assumes the menu view is the navigation view's first child.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
            try {
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    //noinspection RestrictedApi
                    item.setShiftingMode(false);
                    // set once again checked value, so view will be updated
                    //noinspection RestrictedApi
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("BNVHelper", "Unable to get shift mode field", e);
            } catch (IllegalAccessException e) {
                Log.e("BNVHelper", "Unable to change value of shift mode", e);
            }
        }
    }

}
