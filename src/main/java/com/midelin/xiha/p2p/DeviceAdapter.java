/*
 * Backs a list view with the servers found so far, holding at most one entry per IP address and
 * drawing each as one text row.
 */
package com.midelin.xiha.p2p;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midelin.xiha.R;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter{
	
	ArrayList<Server> list;
	LayoutInflater mInflater;
	public DeviceAdapter(Context ctx){
		list = new ArrayList<Server>();
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Duplicates are judged by Server.equals, which compares only ip; callers must call
	 * notifyDataSetChanged afterward for the list to redraw.
	 */
	public synchronized void add(Server s){
		if(!list.contains(s))
			list.add(s);
	}
	
	public synchronized void remove(Server s){
		if(list.contains(s))
			list.remove(s);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.serveritem, null);
		TextView nike = (TextView)view.findViewById(R.id.nike);
		TextView info = (TextView)view.findViewById(R.id.info);
		info.setText("ip:"+list.get(position).ip+",port:"+list.get(position).port +",mac:"+list.get(position).mac );
		return view;
	}
	
	
}
