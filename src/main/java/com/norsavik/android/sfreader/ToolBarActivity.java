/*
 * Base activity that sets up a support Toolbar as the action bar and shows its title in a separate
 * TextView rather than in the toolbar itself. Subclasses call one of the initToolBar overloads
 * after setting their layout. onOptionsItemSelected then turns the toolbar's back icon into
 * onBackPressed.
 */
package com.norsavik.android.sfreader;

import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public abstract class ToolBarActivity extends BaseBusinessActivity {


    protected Toolbar toolbar;
    protected TextView textView;

    /**
     * @param title 标题字符串资源id
     */
    protected void initToolBar(@StringRes int title) {
        // Uses the shared toolbar and title view ids, so the layout must contain both or
        // findViewById returns null and setTitle("") below throws.
        initToolBar(R.id.zqCommonToolbar, R.id.zqCommonToolbarTitle, getString(title));
    }

    protected void initToolBar(String title) {
        initToolBar(R.id.zqCommonToolbar, R.id.zqCommonToolbarTitle, title);
    }


    protected void initToolBar(int toolBarRes,int titleRes,String title) {
        toolbar = (Toolbar) findViewById(toolBarRes);
        textView = (TextView) findViewById(titleRes);
        // Blanks the toolbar's own title so only the TextView shows text.
        toolbar.setTitle("");//实际上toolBar标题不在这显示
        setSupportActionBar(toolbar);
        try {
            // Any exception from enabling the up button is ignored.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//加返回图标
        } catch (Exception e) {
        }
        // This call sits outside the try, so a null action bar throws here.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_toolbar_back);//设置返回图标
        setTitle(title);


        try {
            View view = findViewById(R.id.toolbar_dropshadow);
            // The drop-shadow view is shown only below API 21 and hidden from API 21 up. A layout
            // without it throws inside the try, and the exception is ignored.
            if (Build.VERSION.SDK_INT < 21) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 处理左上角返回图标
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // android.R.id.home is the id the framework gives the up button.
        if (item.getItemId() == android.R.id.home) {
            //单击返回图标
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    public void setTitle(String title) {
        // Null or empty titles are ignored, and so is any call made before initToolBar has set
        // textView. The title is also passed to Activity.setTitle as a CharSequence, which selects
        // the other overload instead of recursing.
        if (textView != null && !TextUtils.isEmpty(title)) {
            textView.setText(title);
            setTitle((CharSequence) title);
        }
    }


}
