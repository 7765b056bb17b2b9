/*
 * Lists enterprises for the user to pick during login and reports the outcome to an
 * IDialogClickListener and as a message on a Handler. The caller fills the list with
 * setEnterprises. Picking a row stores that enterprise's id in ActionConstant.enterprise_number,
 * calls listener.ok and closes the dialog. Cancelling, by back key or a touch outside, calls
 * listener.cancel instead. Every dismiss posts 4204 to the Handler if the last outcome was a pick,
 * or 4205 after a cancel.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.brarovan.httpsdk.bean.EnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.util.List;

public class LoginChooseEnterpriseDialog extends Dialog {
    private Context mContext;
    private List<EnterpriseInfo> enterprises;
    private ListView lvChooseEnterprise = null;
    /**
     * Starts true and is changed only by cancel (to false) and a row click (to true), so a dismiss
     * with neither before it still reports 4204.
     */
    private boolean isChooseEnterprise = true;
    /**
     * Must not be null, since every dismiss posts to it.
     */
    private Handler mH;
    EnterpriseNameAdapter adapter;
    private IDialogClickListener listener;

    public LoginChooseEnterpriseDialog(Context c, IDialogClickListener listener, Handler h) {
        super(c, R.style.common_dialog);
        this.mContext = c;
        this.mH = h;
        this.listener = listener;
        initData();
        findView();
        setCanceledOnTouchOutside(true);
        // Size and gravity are set after setContentView in findView, shrinking the window to its
        // content and centring it vertically.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    public List<EnterpriseInfo> getEnterprises() {
        return enterprises;
    }

    /**
     * The adapter reads this list live but is not notified here, so set it before the dialog is
     * shown.
     */
    public void setEnterprises(List<EnterpriseInfo> enterprises) {
        this.enterprises = enterprises;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (isChooseEnterprise == true) {
            mH.sendEmptyMessage(4204);
        } else {
            mH.sendEmptyMessage(4205);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void cancel() {
        // Cleared before super.cancel, which ends in dismiss, so a cancel posts 4205.
        isChooseEnterprise = false;
        if (listener != null)
            listener.cancel();
        super.cancel();
    }

    private void initData() {
        adapter = new EnterpriseNameAdapter();
    }

    private void findView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.login_choose_enterprise, null);
        setContentView(view);
        lvChooseEnterprise = (ListView) view.findViewById(R.id.login_choose_enterprise_lv);
        lvChooseEnterprise.setAdapter(adapter);
        lvChooseEnterprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EnterpriseInfo info = (EnterpriseInfo) parent.getAdapter().getItem(position);
                // Written to the static ActionConstant field before listener.ok runs, so the
                // listener already sees the new value.
                ActionConstant.enterprise_number = info.getEnterpriseId();
                isChooseEnterprise = true;
                if (listener != null)
                    listener.ok(info);
                dismiss();
            }
        });
    }

    private class EnterpriseNameAdapter extends BaseAdapter {
        ViewHolder viewHloder;

        @Override
        public int getCount() {
            // A null list counts as empty, so getView is only asked for positions of a non-null
            // list.
            return enterprises != null ? enterprises.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return enterprises != null ? enterprises.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a new row caches its name view in a ViewHolder stored as its tag,
            // and a recycled row reads that holder back.
            if (convertView == null) {
                viewHloder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.login_choose_enterprise_list_item, null);
                viewHloder.tvEnterpriseNme = (TextView) convertView
                        .findViewById(R.id.login_choose_enprise_list_item_name_tv);
                convertView.setTag(viewHloder);
            } else {
                viewHloder = (ViewHolder) convertView.getTag();
            }

            EnterpriseInfo info = enterprises.get(position);
            viewHloder.tvEnterpriseNme.setText(info.getEnterpriseName());
            return convertView;
        }
    }

    class ViewHolder {
        private TextView tvEnterpriseNme;
    }
}
