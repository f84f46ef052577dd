/*
 * Shows a fixed help list. Question and answer strings come from two string-array resources and
 * are paired by index into useHelpInfo objects. An inner BaseAdapter shows them and keeps no data
 * of its own: it reads the activity's mList on every call, so the list has to be filled before
 * setAdapter. The back control closes the screen.
 */
package com.midelin.xiha.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.useHelpInfo;

import java.util.ArrayList;
import java.util.List;

public class UseHelpActivity extends BaseActivity implements View.OnClickListener{

    private ListView mListView;
    private UserHelpAdapter mAdapter;
    public List<useHelpInfo> mList;
    String question;
    String answer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        XihaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_use_help);
        initView();
    }
    
    private void initView()
    {
        findViewById(R.id.use_help_back).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.use_help_listview);
        mAdapter = new UserHelpAdapter();
        mList = new ArrayList<useHelpInfo>();
        // Entries are matched by index, so the answer array needs at least as many entries as the
        // question array or indexing throws ArrayIndexOutOfBoundsException; extra answers are
        // ignored. Both arrays are fetched again from resources on every pass.
        for (int i = 0; i < this.getResources().getStringArray(R.array.use_help_question).length; i++) {
            question = this.getResources().getStringArray(R.array.use_help_question)[i];
            answer = this.getResources().getStringArray(R.array.use_help_answer)[i];
            useHelpInfo info = new useHelpInfo(question,answer);
            mList.add(info);
        }
        // Called only after mList is filled, so the first getCount call sees every entry.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.use_help_back:
            finish();
            break;

        default:
            break;
        }
    }
    

    class UserHelpAdapter extends BaseAdapter
    {

        private LayoutInflater inflater;
        
        @Override
        public int getCount() {
            // Both branches give the list size; an empty list yields 0 rows.
            return mList.isEmpty() ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the useHelpInfo, or null when the list is
            // empty.
            return mList.isEmpty() ? null : position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder as its tag, so only new rows are
            // inflated and looked up. Inflating with the parent and false applies the parent's
            // layout params without attaching the row.
            if (converView == null) {
                inflater = LayoutInflater.from(UseHelpActivity.this);
                converView = inflater.inflate(R.layout.use_help_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.question = (TextView) converView.findViewById(R.id.use_help_item_question);
                viewHolder.answer = (TextView) converView.findViewById(R.id.use_help_item_answer);
                converView.setTag(viewHolder);
            }else {    
                viewHolder = (ViewHolder) converView.getTag();
            }
            
            viewHolder.question.setText(mList.get(position).getQuestion());
            viewHolder.answer.setText(mList.get(position).getAnswer());
            return converView;
        }
        
        /**
         * Holds a row's two TextViews so findViewById runs once per inflated row.
         */
        class ViewHolder
        {
            public TextView question;
            public TextView answer;
        }        
    }
    
    

}
