/*
 * Shows a full-screen list of titles with checkboxes and supports select all, clear all, "collect"
 * and delete over the checked rows. Titles arrive through the launching Intent as a serialized
 * list of localRecentInfo and are copied into the array field, whose index i matches list position
 * i. Checked titles are collected in listStr, both by row clicks and by the select-all toggle.
 * Delete subtracts listStr from array with arrContrast, then rebuilds the adapter from the
 * remaining titles.
 */
package com.midelin.xiha.local;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.adapter.BatchOperationAdapter;
import com.midelin.xiha.bean.localRecentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BatchOperationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BatchOperationActivity";
    private TextView selectAll, finish;
    /**
     * False means the next select-all click checks every row; true means it clears every row, and
     * the button label is swapped to match.
     */
    private boolean isSelectAll = false;
    private ListView mListView;
    private RelativeLayout collectRL, deleteRL;
    private List<HashMap<String, Object>> mList;
    private BatchOperationAdapter mAdapter;
    /**
     * Titles of checked rows in the order they were checked; replaced by select-all and emptied
     * whenever the list is rebuilt.
     */
    private ArrayList<String> listStr;
    String[] array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // requestWindowFeature above must run before setContentView, because Android throws once
        // content has been added.
        setContentView(R.layout.activity_batch_operation);
        // Forces the window to fill the screen in both directions regardless of the size the theme
        // gives it.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //初始化控件和设置监听
        initView();
    }

    private void initView() {
        selectAll = (TextView) findViewById(R.id.batch_operation_select_all);
        finish = (TextView) findViewById(R.id.batch_operation_finish);
        selectAll.setOnClickListener(this);
        finish.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.batch_operation_listview);
        //底部控件初始化
        collectRL = (RelativeLayout) findViewById(R.id.batch_operation_bottom_collect_rl);
        deleteRL = (RelativeLayout) findViewById(R.id.batch_operation_bottom_delete_rl);
        collectRL.setOnClickListener(this);
        deleteRL.setOnClickListener(this);

        // Unchecked cast of the serialized extra stored under "data"; a missing extra yields null,
        // which the branch below treats like an empty list.
        ArrayList<localRecentInfo> data = (ArrayList<localRecentInfo>) getIntent().getSerializableExtra("data");
        // 如果关联数据为空显示提示并设置底部按钮不可点击
        if (data == null || data.size() == 0) {
            Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            deleteRL.setClickable(false);
            collectRL.setClickable(false);
            selectAll.setClickable(false);
        } else {
            // Only titles are kept, so the list, the selection and deletion all work on plain
            // strings.
            array = new String[data.size()];
            for (int i = 0; i < array.length; i++) array[i] = data.get(i).getTitle();
            // 显示带复选框的列表
            showCheckBoxListView();
        }

    }

    private void showCheckBoxListView() {
        // One map per title, with the checkbox initially unchecked.
        mList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < array.length; i++) {
            HashMap<String, Object> table = new HashMap<String, Object>();
            table.put("item_tv", array[i]);
            table.put("item_cBox", false);
            mList.add(table);
        }
            // The two keys pair in order with the two view ids, so "item_tv" fills the name view
            // and "item_cBox" the checkbox.
            mAdapter = new BatchOperationAdapter(mList, R.layout.batch_operation_item, new String[]{"item_tv", "item_cBox"}, new int[]{R.id.batch_operation_item_name, R.id.batch_operation_item_checkBox}, BatchOperationActivity.this);
            mListView.setAdapter(mAdapter);
            // A new empty selection each time the list is built, so after a delete nothing counts
            // as checked in listStr.
            listStr = new ArrayList<String>();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Relies on the adapter having stored its ViewHolder as each row's tag.
                    BatchOperationAdapter.ViewHolder holder = (BatchOperationAdapter.ViewHolder) view.getTag();
                    // 改变CheckBox的状态
                    holder.cBox.toggle();
                    // 将CheckBox的选中状况记录下来
                    BatchOperationAdapter.isSelected.put(position, holder.cBox.isChecked());
                    if (holder.cBox.isChecked()) {
                        listStr.add(array[position]);
                        Log.e(TAG, "选中 listStr : " + String.valueOf(listStr));
                    } else {
                        // remove(Object) drops the first equal string, so with two identical
                        // titles one unchecking removes one copy.
                        listStr.remove(array[position]);
                        Log.e(TAG, "取消选中 listStr : " + String.valueOf(listStr));
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_operation_finish:
                finish();
                break;
            case R.id.batch_operation_select_all:
                // A fresh list, so select-all discards any selection made by row clicks.
                listStr = new ArrayList<String>();
                // 点击全选,再次点击全不选
                if (!isSelectAll) {
                    selectAll.setText("全不选");
                    isSelectAll = true;
                    // With three titles this puts positions 0, 1 and 2 as true and listStr becomes
                    // all three titles.
                    for (int i = 0; i < mList.size(); i++) {
                        // 将所有的CheckBox改为选中状态
                        BatchOperationAdapter.isSelected.put(i, true);
                        listStr.add(array[i]);
                    }
                    mAdapter.notifyDataSetChanged();
                    Log.e(TAG, "全选 listStr : " + listStr);
                } else {
                    selectAll.setText("全选");
                    isSelectAll = false;
                    for (int i = 0; i < array.length; i++) {
                        // 将所有的CheckBox改为未选中状态
                        BatchOperationAdapter.isSelected.put(i, false);
                        listStr.remove(array[i]);
                    }
                    mAdapter.notifyDataSetChanged();
                    Log.e(TAG, "全不选 listStr : " + listStr);
                }
                break;
            case R.id.batch_operation_bottom_collect_rl:
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.batch_operation_bottom_delete_rl:
                // origData 是原始数据， deleteData 是要删除的数据
                String[] aLastData = new String[array.length];
                String[] origData = array;
                String[] deleteData = new String[listStr.size()];
                deleteData = listStr.toArray(deleteData);
                Log.e(TAG, "delete listStr :" + listStr);
                // Example: array {"a","b","c"} with listStr ["b"] gives {"a","c"}.
                String[] remainData = arrContrast(origData, deleteData);
                if (remainData.length == 0) {
                    aLastData = new String[0];
                } else aLastData = remainData;

                array = aLastData;
                for (String string : remainData) Log.e(TAG, "array :" + string);
                // Rebuilds rows, adapter and listStr from the shortened array, so positions again
                // match array indexes.
                showCheckBoxListView();
                mAdapter.notifyDataSetChanged();
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Returns array1 without array2's strings: first copies array1 keeping only the first of any
     * duplicates, then removes each string that appears in array2. Example: {"a","b","a","c"}
     * minus {"b"} gives [a,b,c] then [a,c]. Because duplicates are already dropped, one remove per
     * string is enough, and duplicate titles in array1 come back as one entry.
     */
    private static String[] arrContrast(String array1[], String array2[]) {
        List list = new LinkedList();
        for (String str : array1) {
            if (!list.contains(str)) {
                list.add(str);
            }
        }

        for (String str : array2) {
            if (list.contains(str)) {
                list.remove(str);
            }
        }

        String[] result = {};//这里要说明一下：toArray(T[] array) 传入的是类型数组，返回的是T[]
        // Passing a zero-length String[] makes toArray allocate a new String[] of the list's size,
        // so the result is typed and not Object[].
        return (String[]) list.toArray(result);//List转换成Array[]
    }
}
