/*
 * Lets the user choose which videos of a course to download and shows the total size of the
 * selection. The caller passes its CourseVideo list through create. fileList holds fetched video
 * info at matching indices, and the career field marks a video as selected when it is null.
 * Tapping a row toggles its selection and fetches the video's info the first time; the download
 * button starts every selected video and closes the screen.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.CourseVideo;
import com.data.model.IDataModRes;
import com.data.model.Youku;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.XMLid;
import com.view.model.Item_course_node;
import com.alrebex.dialog.DialogLoad;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActDownload extends SysActivity {
	ListViewEx<CourseVideo> lve;
	/**
	 * Starts as one null per entry of listNode (filled in initView), so fileList.get(i) always
	 * lines up with listNode.get(i).
	 */
	ArrayList<Youku> fileList=new ArrayList<Youku>();
	List<CourseVideo> listNode=new ArrayList<CourseVideo>();
	
	@XMLid(R.id.viewTitle)
	View viewTitle = null;
	@XMLid(R.id.listViewNode)
	ListView listViewNode = null;
	@XMLid(R.id.textViewSelSize)
	TextView textViewSelSize = null;
	@XMLid(R.id.textViewSpace)
	TextView textViewSpace = null;
	@XMLid(R.id.buttonDown)
	Button buttonDown = null;

	/**
	 * Entries whose career is null are the selected ones; each is started with the info fetched
	 * for the same index.
	 */
	Sys.OnClickListener on_buttonDown_click = new Sys.OnClickListener() {
		public void run(View vi) {
			for(int i=0;i<listNode.size();i++){
				if(listNode.get(i).career==null)
					Youku.downloadVid(listNode.get(i), fileList.get(i));
			}
			ActDownload.this.finish();
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the selection marks on the caller's objects, which listNode refers to directly,
		// so no selection carries over to later screens.
		for(int i=0;i<listNode.size();i++){
			listNode.get(i).career="";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
	}

	/**
	 * The list is assigned by reference; initView reads listNode, so it has to be set before
	 * initView runs.
	 */
	public static void create(final Context cont,final List<CourseVideo> cv){
		Sys.startAct(cont, ActDownload.class,new Ifunc1<ActDownload>() {
			public void run(ActDownload res) {
					res.listNode=cv;
			}});
	}
	
	@Override
	protected void initView() {
		Sys.initView(this, this);
		buttonDown.setOnClickListener(on_buttonDown_click);

		lve=Item_course_node.newListViewEx(this, listViewNode);
		lve.onItemClick=new ListViewEx.IListItem() {
			public void run(final int index, View vi)throws Exception {
				final CourseVideo dat=lve.get(index);
				final Item_course_node m=(Item_course_node)vi.getTag();
				// Rows without a video_id cannot be selected.
				if(dat.video_id.length()==0){
					Sys.msg("该课程没有视频");
					return;
					}
				// Rows whose textViewSelInfo is showing ignore taps.
				if(!m.textViewSelInfo.isShown()){
					// Each video's info is fetched once; a failed fetch leaves null, so the next
					// tap fetches again.
					if(fileList.get(index)==null){
						final DialogLoad dl=new DialogLoad(ActDownload.this);
						dl.show();
							Youku.getVideo(dat, new IDataModRes<Youku>() {
								public void run(Youku data, String msg, int status) {
									dl.close();
									if(status<0){
										Sys.msg(msg);
										return;
									}else{
										fileList.set(index, data);
										textViewSelSize.setText(getSelectSize());
										lve.updateAll();
									}
								}
							});
					}
					// Selection toggles at once without waiting for the fetch; the callback
					// updates the size label again when the info arrives.
					if(dat.career==null)
						dat.career="";
					else
						dat.career=null;
					lve.update(index);
					textViewSelSize.setText(getSelectSize());
				}
			}};
		
		if(listNode!=null){
			fileList.clear();
			for(CourseVideo i:listNode){
				fileList.add(null);
			}
			lve.addList(listNode);
			textViewSpace.setText(",可用空间:"+Sys.getByte(new File(Sys.getDataDir()).getFreeSpace()));
		}
		
	}
	
	/**
	 * Adds up the sizes of selected videos whose info has been fetched. For example, selected
	 * videos of 10 MB and 5 MB plus one still loading give 15 MB.
	 */
	String getSelectSize(){
		long size=0;
		for(int i=0;i<listNode.size();i++){
			if(listNode.get(i).career==null){
				Youku yk=fileList.get(i);
				if(yk!=null)
					size+=yk.getfileSize();
			}
		}
		return Sys.getByte(size);
	}
}
