/*
 * Renders a single-selection list of option labels, using BiZhiModle names when flag is 1 and
 * FengGeModle names when flag is 2. mCurrent holds the highlighted position. That row gets the
 * orange rectangle background with white text, and every other row gets the transparent rectangle
 * with gray text. setCurrentItem takes a 1-based index, stores it zero-based and redraws the list.
 * clearSelection stores a position without redrawing.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ypzp.R;
import com.example.ypzp.modle.BiZhiModle;
import com.example.ypzp.modle.FengGeModle;

import java.util.List;

public class ShowAdapter extends BaseAdapter {
    private Context context;
    private List list;
    /**
     * Chooses which model class the list holds; with any value other than 1 or 2, a recycled row
     * keeps its old label text.
     */
    private int flag;
    private Drawable mColor;
    private Drawable mColorOrger;
    private int mCurrent;
    private int gragcolor;
    private int whitecolor;
    public ShowAdapter(Context context,List list, int flag) {
    	this.context=context;
    	this.list=list;
    	this.flag=flag;
    	mColor=context.getResources().getDrawable(R.drawable.rect_trantouming);
    	mColorOrger=context.getResources().getDrawable(R.drawable.rect_tranorger);
    	 // MIN_VALUE matches no position, so no row is highlighted until a selection is set.
    	 mCurrent=Integer.MIN_VALUE;
    	 gragcolor=context.getResources().getColor(R.color.gray_l);
    	 whitecolor=context.getResources().getColor(R.color.white);
	}
    public void clearSelection(int position){
        // Nothing is redrawn here, so the new highlight appears only on the next bind.
        mCurrent=position;
       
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

	/**
	 * setBackground(Drawable) exists only from API 16 onward, which is why these annotations are
	 * present.
	 */
	@TargetApi(16)
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;  
        
        if(convertView == null){  
            convertView = View.inflate(context, R.layout.adapter_show, null);  
            holder = new ViewHolder();  
            holder.mTvName = (TextView)convertView.findViewById(R.id.xinghao);  
            convertView.setTag(holder);  
        }else{  
            holder = (ViewHolder)convertView.getTag();  
        }
        // Both branches set the background and the text color, so a recycled row never keeps
        // another row's highlight.
        if (mCurrent == position) {  
        	holder.mTvName.setBackground(mColorOrger);
        	holder.mTvName.setTextColor(whitecolor);
        } else {  
        	holder.mTvName.setBackground(mColor);
        	holder.mTvName.setTextColor(gragcolor);
        }
        
    
		if (flag == 1) {
			BiZhiModle data = (BiZhiModle) list.get(position);
			holder.mTvName.setText(data.getSname());
		}
		if (flag == 2) {
			FengGeModle data = (FengGeModle) list.get(position);
			holder.mTvName.setText(data.getMname());
		}
		return convertView;
	}
	private class ViewHolder {  
        TextView mTvName;  
    }  
   
    public void setCurrentItem(int current){ 
        // Converts the 1-based index to a position: setCurrentItem(3) highlights position 2, and
        // setCurrentItem(0) stores -1, which highlights no row.
        mCurrent = current - 1 ; 
        notifyDataSetChanged(); 
   }

}
