// Stand-in for QMUI arch (com.qmuiteam:arch): an AppCompatActivity whose content sits in a SwipeBackLayout.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this);
        getLayoutInflater().inflate(layoutResID, swipeBackLayout, true);
        super.setContentView(swipeBackLayout);
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }
}
