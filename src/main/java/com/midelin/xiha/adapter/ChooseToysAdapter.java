/*
 * Lists bound devices as rows showing a nickname, a family role and an on/off icon, and highlights
 * the row at a chosen index. The index is held in pos and replaced together with the list through
 * changeData, which triggers a redraw. A pos that matches no row, such as -1, highlights nothing.
 */
package com.midelin.xiha.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.bean.BindInfo;

import java.util.ArrayList;

public class ChooseToysAdapter extends BaseAdapter{

	private ArrayList<BindInfo> mList;//创建一个私有的集合
	LayoutInflater mInflater;
	/**
	 * Index of the highlighted row; -1 matches no position.
	 */
	int pos = -1;
	String devSN;
	
	//初始化集合
	public ChooseToysAdapter(ArrayList<BindInfo> coll,Context context,int p){
		mList=coll;
		mInflater=LayoutInflater.from(context);
		pos=p;
	}
	//一键刷新数据
	public void changeData(ArrayList<BindInfo> coll,int p){
		mList = coll;
		pos = p;
		notifyDataSetChanged();
	}
	//获取总数据
	@Override
	public int getCount() {
		return mList.isEmpty()?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.isEmpty()?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position,View convertView,ViewGroup parent){
		final BindInfo info = mList.get(position);
		
		
		ViewHolder viewHolder=null;
		
		if (convertView==null){
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.choose_toys_item, null);
			/**初始化ViewHolder中的对象**/
			viewHolder.nickName=(TextView)convertView.findViewById(R.id.choose_toys_item_nickName);
			viewHolder.role=(TextView)convertView.findViewById(R.id.choose_toys_item_role);
			viewHolder.statusIcon=(ImageView)convertView.findViewById(R.id.choose_toys_item_isManager);
			viewHolder.inNet=(TextView)convertView.findViewById(R.id.choose_toys_item_inNet);
			
			convertView.setTag(viewHolder);
		}else
			viewHolder=(ViewHolder) convertView.getTag();
		
		//设置开关
		String status = info.getStatus();
		// Only a status exactly equal to "on" shows the on icon and the grey in-network label;
		// null or any other value shows the off icon and hides the label. Both branches set the
		// icon and visibility, so a recycled row never keeps the previous device's state.
		if (status != null) {
			if (status.equals("on")) {
				viewHolder.statusIcon.setImageResource(R.drawable.on);
				viewHolder.inNet.setVisibility(View.VISIBLE);
				viewHolder.inNet.setTextColor(Color.parseColor("#7A7474"));
			}
			else{
				viewHolder.statusIcon.setImageResource(R.drawable.off);
				viewHolder.inNet.setVisibility(View.GONE);
			}
		}else {
			viewHolder.statusIcon.setImageResource(R.drawable.off);
			viewHolder.inNet.setVisibility(View.GONE);
		}
		
		//设置文字颜色
		if (pos==position) {
			viewHolder.nickName.setTextColor(Color.parseColor("#2DBBC0"));
			viewHolder.role.setTextColor(Color.parseColor("#2DBBC0"));
			if (status != null) {
				if (status.equals("on")) {
					viewHolder.inNet.setVisibility(View.VISIBLE);
					viewHolder.inNet.setTextColor(Color.parseColor("#2DBBC0"));
				}
			}
			
		}else {
			viewHolder.nickName.setTextColor(Color.parseColor("#7A7474"));
			viewHolder.role.setTextColor(Color.parseColor("#7A7474"));
		}
		
		//设置昵称
		viewHolder.nickName.setText(info.getNickName());
		
		//设置身份角色
		viewHolder.role.setText(info.getfamilyRole());
		
		return convertView;
		
		
	} 
	
	/**
	 * Caches the row's child views as its tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder{
		public ImageView statusIcon;
		public TextView nickName;
		public TextView role;
		public TextView inNet;
	}
	

}
