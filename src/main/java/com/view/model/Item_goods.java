/*
 * Builds the grid rows for goods and handles taps on them. showItem returns a renderer that
 * inflates a row view or reuses one. It keeps the row's widgets in an Item_goods holder stored as
 * the view tag, fills in name and price, and starts an image download. newListViewEx attaches that
 * renderer to a GridView through ListViewEx and opens a Dialog_goods for the tapped item; when the
 * dialog confirms and the host is an ActivityShop, the shop's integral display is refreshed.
 */
package com.view.model;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Goods;
import com.data.model.IBoolRes;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityShop;
import com.tellarix.xueba.R;
import com.alrebex.dialog.Dialog_goods;

/**
 * 商品列表显示条目
 */
public class Item_goods {
	/**
	 * Each field is tied by its XMLid annotation to a view id in R.layout.item_goods, and the
	 * constructor hands this holder and the row view to Sys.initView.
	 */
	@XMLid(R.id.imageViewPic)
	ImageView imageViewPic = null;
	@XMLid(R.id.textViewName)
	TextView textViewName = null;
	@XMLid(R.id.textViewNum)
	TextView textViewNum = null;
	@XMLid(R.id.imageViewHead)
	ImageView imageViewHead = null;
	
	public static IListViewItem<Goods> showItem(final Activity act)
	{
		IListViewItem<Goods> rule = new IListViewItem<Goods>()
		{
			public View run(ListViewEx<Goods> lve,View vi,int index)
			{
				// A row is inflated and given a new holder only when ListViewEx passes no view to
				// reuse; after that the holder comes from the tag and inflation is skipped.
				if(vi==null)
				{
					vi = LayoutInflater.from(lve.getActivity()).inflate(R.layout.item_goods, null);
					vi.setTag(new Item_goods(vi));
				}
				final Item_goods m = (Item_goods)vi.getTag();
				final Goods dat = lve.get(index);
				
				m.textViewName.setText(dat.name);
				// Concatenating with an empty string turns price into its text form whatever its
				// numeric type, so 12 shows as "12".
				m.textViewNum.setText(dat.price+"");
				// The loading bitmap goes in first so a reused row does not keep the previous
				// item's picture while this item's image downloads.
				m.imageViewPic.setImageBitmap(Ele.getLoadingBmp());
				m.imageViewPic.setTag(dat);
				// A goods item whose img is null or empty skips the download and keeps the loading
				// bitmap.
				if(dat.img != null&&dat.img.length()>0)
					Ele.downCache(dat.getImg(), new IBoolRes()
					{
						// This callback may arrive after the row has been recycled for another
						// item, so it paints only while the picture's tag is still this item.
						public void run(boolean state,String file) 
						{
							if(state && m.imageViewPic.getTag()==dat)
							{
								try{
									// If decoding or rounding throws, the error is dropped and the
									// loading bitmap stays.
									m.imageViewPic.setImageBitmap(Ele.GetRoundedCornerBitmap(BitmapFactory.decodeFile(file)));
								}catch(Throwable t){}
							}
						}
					}, null);
				return vi;
			}
		};
		return rule;
	}
	public static ListViewEx<Goods> newListViewEx(final Activity act,GridView lv)
	{
		final ListViewEx<Goods> lve = new ListViewEx<Goods>(act,lv,showItem(act));
		lve.onItemClick = new IListItem()
		{
			@Override
			public void run(int index, View vi) throws Exception 
			{
				Item_goods tag = (Item_goods)vi.getTag();
				final Goods dat = lve.get(index);
				Dialog_goods dg = new Dialog_goods(act,dat);
				dg.onActionOK=new Runnable()
				{	
					@Override
					public void run() {
						// Only an ActivityShop host gets updateIntegral after confirmation; any
						// other Activity gets no refresh.
						if(act instanceof ActivityShop)
						{
							ActivityShop as=(ActivityShop)act;
							as.updateIntegral();
						}
					}
				};
				dg.show();
			}
		};
		lve.onItemLongClick = new IListItemBool()
		{
			@Override
			public boolean run(int index, View vi) throws Exception 
			{
				Item_goods tag = (Item_goods)vi.getTag();
				Goods goods = lve.get(index);
				return false;
			}
		};
		return lve;
	}
	public Item_goods(View vi)
	{
		Sys.initView(this,vi);
	}
}
