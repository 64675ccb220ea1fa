/*
 * Main screen after login: three tab labels switch between a home, a devices and a mine fragment
 * in one container. showTab builds each fragment the first time its tab is chosen, then only hides
 * and shows existing ones, so their state survives switching. current records the visible index
 * and is -1 until onCreate shows tab 0.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.myapplication.ui.dashboard.DashboardFragment;
import com.example.myapplication.ui.home.HomeFragment;
import com.example.myapplication.ui.notifications.NotificationsFragment;

//登录后的主界面：首页、设备、我的三个标签
public class work extends AppCompatActivity implements View.OnClickListener {
    /**
     * Indexed like the tabs array (0 home, 1 dashboard, 2 notifications); each slot is null until
     * first shown.
     */
    private final Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_devices), findViewById(R.id.tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                showTab(0);
                break;
            case R.id.tab_devices:
                showTab(1);
                break;
            case R.id.tab_mine:
                showTab(2);
                break;
        }
    }

    //每个标签的 Fragment 只建一次，切换时显示/隐藏
    private void showTab(int index) {
        // Re-tapping the visible tab does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            // Skipped on the first call, when current is -1 and nothing is showing yet.
            ft.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            // Example: going from home to devices hides fragment 0 and adds a new dashboard; going
            // back hides 1 and shows 0 again without recreating it.
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new DashboardFragment() : new NotificationsFragment();
            ft.add(R.id.fragment_container, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        // commitNow applies the change before the tab colours and current are updated, so they
        // never describe a pending transaction.
        ft.commitNow();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.c_main : R.color.gray_9b9b9b));
        }
        current = index;
    }
}
