package com.calmeto.mops.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.manager.config.DataBean;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Multi-choice adapter that binds each DataBean row to a checkbox. When isKezuo is true, ticks are
 * written both into db.isCheck and into mCBFlag (position to key). isAswter joins the ticked keys
 * in position order and compares the result with the group's answer. When isKezuo is false, the
 * checkbox is disabled and only reflects the stored flag.
 */
public class SubjectDuoAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<DataBean> list;

    /**
     * Whether the rows accept ticks; it is fixed for the adapter's lifetime.
     */
    private boolean isKezuo;

    /**
     * A TreeMap keyed by row position, so the answer string follows list order rather than tick
     * order. For example, ticking row 2 "C" and then row 0 "A" builds "A|C|".
     */
    public TreeMap<Integer, String> mCBFlag = null;

    public SubjectDuoAdapter(Context context, ArrayList<DataBean> list, boolean isKezuo) {
        mContext = context;
        this.isKezuo = isKezuo;
        this.list = list;
        init();
    }

    /**
     * Replaces the rows without clearing mCBFlag and without calling notifyDataSetChanged.
     */
    public void setList(ArrayList<DataBean> list) {
        this.list = list;
    }

    /**
     * True once any row is ticked. It relies on mCBFlag having been created by init in the
     * constructor.
     */
    public boolean isSelect() {
        return !mCBFlag.isEmpty();
    }

    /**
     * Whenever something is ticked, this writes the joined answer into group.myAnswer as a side
     * effect, even when the answer is wrong. The comparison ignores case. With nothing ticked it
     * returns false and leaves myAnswer unchanged.
     */
    public boolean isAswter(QuestionGroup group) {
        boolean isOK = false;
        if (!mCBFlag.isEmpty()) {
            StringBuffer sb = new StringBuffer();

            Iterator itrator = mCBFlag.entrySet().iterator();
            while (itrator.hasNext()) {
                Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) itrator.next();
                sb.append(entry.getValue() + "|");
            }

            // This is always true when the map is non-empty, since each entry appends at least
            // "|". The text is passed through Utils.toSubString before it is stored and compared.
            if (sb.length() > 0) {
                String str = Utils.toSubString(sb.toString());
                MyLog.debug(getClass(), "=======on myAnswer:" + str);
                group.myAnswer = str;
                if (group.sAnswer.equalsIgnoreCase(str)) {
                    isOK = true;
                }
            }

        }
        return isOK;
    }

    /**
     * Replaces the map with an empty one, which drops every tick; the isCheck flags on the
     * DataBean rows are not reset.
     */
    public void init() {
        mCBFlag = new TreeMap<Integer, String>();

    }

    public TreeMap<Integer, String> getCBFlag() {
        return mCBFlag;
    }

    /**
     * Ignores the position and only redraws the list.
     */
    public void setOnItemCheck(int positon) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row's holder when one is available, and inflates a new row only the
        // first time.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_subject_duo, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.initData(getItem(position), position);
        return convertView;
    }

    public class ViewHolder {
        View convertView;
        ImageView iv;
        TextView tv_name;

        CheckBox mCheckBox;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
            iv = (ImageView) convertView.findViewById(R.id.iv_logo);
            mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_item);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        }

        public void initData(final DataBean db, final int position) {
            tv_name.setText(db.getTitle());
            if (isKezuo) {
                final String key = db.key;

                // A fresh listener is bound on every bind, so a recycled row writes under its
                // current position and key, not those of the row it was first created for. It
                // keeps the item's flag with the tick, so a redrawn row shows the tick again.
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        db.isCheck = isChecked;
                        if (isChecked) {

                            MyLog.debug(getClass(), "key:" + key);
                            mCBFlag.put(position, key);
                        } else {
                            mCBFlag.remove(position);
                        }
                    }
                });
            } else {
                mCheckBox.setChecked(false);
                mCheckBox.setEnabled(false);
                // The listener is removed so that the setChecked call below cannot write into
                // mCBFlag for a read-only row.
                mCheckBox.setOnCheckedChangeListener(null);
            }

            // In editable mode this runs after the listener is bound. When the recycled checkbox's
            // state differs from db.isCheck, the listener fires and puts or removes this row's
            // position in mCBFlag.
            mCheckBox.setChecked(db.isCheck);

        }
    }

}
