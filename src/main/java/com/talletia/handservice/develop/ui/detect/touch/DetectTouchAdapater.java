/*
 * Backs the touch grid of 120 cells, keeping a touched flag per position in colorHash and drawing
 * touched cells green. TouchGridView calls setColorPosition as the finger moves, which updates
 * selectNum, and DetectTouchActivity polls that count to decide when the test is done.
 */
package com.talletia.handservice.develop.ui.detect.touch;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;

import java.util.HashMap;

public class DetectTouchAdapater extends BaseAdapter{
	
	
	private HashMap<Integer,Boolean> colorHash;
	
	private Context context;
		
	/**
	 * Shared across getView calls; getView assigns it before setViewCount reads it.
	 */
	private ViewHolder viewHolder;
	
	private int itemheight = 0; // row height for all rows except the last four
	private int itemheight2 = 0;// row height for the last four rows
	
	private int selectNum = 0;

	class ViewHolder{
		TextView text;
	}
	
	public DetectTouchAdapater(Context context,int itemheight,int itemheight2){
		colorHash = new HashMap<Integer, Boolean>();
		this.itemheight = itemheight;
		this.itemheight2=itemheight2;
		this.context = context;
		initColorHash();
	}
	
	@Override
	public int getCount() {
		return 120;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.gridviewitem, null);
			viewHolder = new ViewHolder();
			setView(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag(); 
		}
		setViewCount(position);
		return convertView;
		
	}

	private void setView(View convertView) {
		viewHolder.text = (TextView)convertView.findViewById(R.id.myimageview);
		
	}
	
	private void setViewCount(int position){
		RelativeLayout.LayoutParams para = (android.widget.RelativeLayout.LayoutParams) viewHolder.text.getLayoutParams();
		para.height = itemheight;
		// The final 16 positions, 104 to 119, use the leftover height computed for the last rows.
		if(position>=104){
			para.height = itemheight2;
		}
		
		viewHolder.text.setLayoutParams(para);
		if(colorHash.get(position)){
			viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.green));
		} else {
			viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.touch_item_background));
		}
	}


	/**
	 * Fills all 120 positions with false, so colorHash.get never returns null for a valid
	 * position.
	 */
	private void initColorHash(){
		int length = getCount();
		for(int i = 0;i < length;i++){
			colorHash.put(i, false);
		}
	}
	
	
	public void setColorPosition(int postion,boolean ch){
		// Only a cell's first touch counts. The first test skips the 60 positions that are 1 or 2
		// mod 4, and the listed 16 positions in the first and last four rows are added back, so
		// the total is 60 + 16 = 76.
		boolean flg = colorHash.get(postion);
		if(flg==false){
			if((postion-17)%4!=0&&(postion-18)%4!=0){
				selectNum += 1;
			}
			if(1==postion||2==postion||5==postion||6==postion||9==postion||10==postion||13==postion||14==postion||
					118==postion||117==postion||113==postion||109==postion||105==postion||106==postion||110==postion||114==postion){
				selectNum += 1;
			}
		}
		Log.d("select1", selectNum+"....");
		Log.d("postion", postion+"....");
		colorHash.put(postion, ch);
		// Redraws the whole grid on every call, even for repeated moves over a cell that is
		// already green.
		this.notifyDataSetChanged();
	}
	
	public int getSelectNum() {
		return selectNum;
	}

}
