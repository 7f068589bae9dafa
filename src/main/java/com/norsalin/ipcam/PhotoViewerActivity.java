/*
 * A full-screen pager over the photos in one folder, opened at a given index, with a bar to share
 * or delete the photo in view. onCreate reads the folder path, start index and a time label from
 * the intent extras, then loadPhotos fills imagePaths before the adapter and page label use its
 * size. The adapter decodes and shows one image per page, and tapping an image toggles the share
 * and delete bar. onPageSelected keeps the page label and currentPhotoPath in step with the pager.
 * The share and delete buttons act on that path, or on the start index before any page change.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhotoViewerActivity extends Activity implements OnPageChangeListener{
	
	/**
	 * This list holds the full paths of the decodable images in descending name order; the pager,
	 * the page label and both buttons index into it.
	 */
	private List<String> imagePaths = new ArrayList<String>(); // 图片路径
	private String mFilePath; 	//手机文件夹的路径
	private ViewPager mViewPager; //图片滑动
	private TextView pageText,timeText; //页数，时间
	private BabyMonitorApp app;
	private int index; //点击开始的位置
	private ViewPagerAdapter adapter; 
	private ImageButton deleteIB,uploadIB; //删除，上传按钮
	private RelativeLayout deleteAndsend; //删除和发送按钮布局
	private String timeString; //时间
	/**
	 * Counts taps on any page's image; its parity decides whether the bar is shown or hidden.
	 */
	private int times;
	private String currentPath;
	/**
	 * Stays null until the first page change, so until then the buttons fall back to the photo at
	 * index.
	 */
	private String currentPhotoPath;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);  
		    //去掉标题栏
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.photoview);
			System.gc();
			app = (BabyMonitorApp) getApplication();
			Intent i = getIntent();
			Bundle extras = i.getExtras();
			// 获取照片文件夹的路径	
			mFilePath = extras.getString("filepath");
			// 获取图片的当前的位置
			index = extras.getInt("Index");
			timeString=extras.getString("time");
			// imagePaths has to be filled before the adapter and the page label read its size.
			loadPhotos();
			pageText = findViewById(R.id.page_text);
			timeText=findViewById(R.id.page_text_time);
			mViewPager = findViewById(R.id.view_pager);  
			deleteAndsend=findViewById(R.id.deleteAndsend);
			uploadIB=findViewById(R.id.upload);
			deleteIB=findViewById(R.id.delete);
			uploadIB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentPhotoPath==null){
						sendPhoto(imagePaths.get(index));
					}else{
						sendPhoto(currentPhotoPath);
					}
					
				}
			});
			deleteIB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file is deleted and the screen is closed, so the pager never has to drop
					// the page.
					deleteFiles(currentPhotoPath==null ? imagePaths.get(index) : currentPhotoPath);
					finish();
				}
			});
			adapter = new ViewPagerAdapter();  
	        mViewPager.setAdapter(adapter);  
	        // 设置图片位置
	        mViewPager.setCurrentItem(index);  
	        mViewPager.setOnPageChangeListener(this);   
	        // index+1 is added before the string join, so index 0 with 5 photos shows "1/5".
	        pageText.setText(index+1 + "/" + imagePaths.size()); 
	        timeText.setText(timeString);
	        	
		}
	// 返回图片在照片文件夹中的路径

	private String getImagePath(String imageUrl) {
		int lastSlashIndex = imageUrl.lastIndexOf("/");
		String imageName = imageUrl.substring(lastSlashIndex + 1);
		File file = new File(mFilePath);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		String imagePath = mFilePath + imageName;

		return imagePath;
	}
	//滑动监听
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int currentPage) {
		pageText.setText(currentPage + 1 + "/" + imagePaths.size());
		currentPhotoPath=imagePaths.get(currentPage);
	}
	//加载手机图片
	private void loadPhotos() {
		File file = new File(mFilePath);
		// file.list returns null when the path is not a readable folder, which leaves imagePaths
		// empty.
		String[] allFiles = file.list();
		if(allFiles!=null){
			if (allFiles.length > 0) {
				Arrays.sort(allFiles);
				for (int i = 0; i < allFiles.length; i++) {
					// Each file is fully decoded only to test it; files that BitmapFactory cannot
					// read are left out of the list.
					Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath() + "/" + allFiles[i]);
					if (bm != null) {
						imagePaths.add(file.getAbsolutePath() + "/" + allFiles[i]);
					}
				}
				//将得到的图片路径list反转，按文件名倒序显示
				Collections.reverse(imagePaths);  
			}
		}
			
	}
	//分享图片
	private void sendPhoto(String path){
		if(path!=null){
			Intent share_intent = new Intent();
			share_intent.setAction(Intent.ACTION_SEND);
			share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			share_intent.setType("image/*");
			// The file is passed as a file Uri, and the chooser is titled with this activity's
			// title.
			startActivity(Intent.createChooser(share_intent, getTitle())); 
		}
	}
	//删除文件
	public void deleteFiles(String path) {
		File file = new File(path);
		file.delete();
	
	}
	class ViewPagerAdapter  extends PagerAdapter   
	{
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			//载入需要显示的图片
			View view=null;
			// Each page decodes its file again; if decoding fails, no view is added and null is
			// returned for that position.
			currentPath=imagePaths.get(position);
			Bitmap bm = BitmapFactory.decodeFile(currentPath);
			if ( bm != null) {
				view=LayoutInflater.from(PhotoViewerActivity.this).inflate(R.layout.zoom_image_layout, null);
				ImageView zoomImageView = view.findViewById(R.id.zoom_image_view);
				zoomImageView.setImageBitmap(bm);
				//给图片控件设置监听事件，点击控制删除栏的显示和隐藏
				zoomImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							// times starts at 0, so the first tap shows the bar, the second hides
							// it, and so on.
							if(times%2!=0){
								deleteAndsend.setVisibility(View.GONE);
							}else{
								deleteAndsend.setVisibility(View.VISIBLE);
							}
						times++;
					}
				});
				container.addView(view); 
			}
			return view;
			}

		@Override
		public int getCount()   
		{ 
			return imagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison
			// matches it.
			return arg0 == arg1;  
		}
		//删除资源
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view=(View) object;
			container.removeView(view);
		}	

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The home key and screen-off receivers are registered here and removed in onPause, so
		// they are active only while this screen is in front.
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}

}
