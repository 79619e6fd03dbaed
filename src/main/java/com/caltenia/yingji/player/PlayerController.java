/*
 * Plays a detail item as a timed slideshow with overlaid comment text, posting UI work as Handler
 * messages. setData builds one ImageObject per image URL and fetches each image's comments;
 * prepare then downloads images one after another to local files and starts ImageThread, which
 * shows the next ready image every perImageTime ms. For each shown image, Play starts three
 * TanMuThreads, one per display row, that share the currentTanMu index and post that image's
 * comments in order. pause and resume only flip a flag the threads poll every 500 ms, and exitAll
 * cancels the threads and stops pending downloads.
 */
package com.caltenia.yingji.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.domain.DetailItem;
import com.caltenia.yingji.domain.ImageObject;
import com.caltenia.yingji.utils.DeviceUtils;
import com.caltenia.yingji.utils.JsonParser;
import com.yang.util.BitmapUtils;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class PlayerController  implements Serializable{
	private  static final  long serialVersionUID =  6537027119315602728L;
	public static final  int MSG_ADD_TANMU = 0x10;
	public static final  int MSG_CHANGE_IMAGE = 0x11;
	public static final  int MSG_COMPLETE_IMAGE = 0x12;
	/**
	 * Display time per image in ms: a new image every ten seconds, plus any wait for it to become
	 * ready.
	 */
	public static final long  perImageTime=10000;
	
	DetailItem  mDetailItem;

	private FinalHttp imgFinalHttp ;
	private Handler mHandler;
	private int downloadedImgIndex = -1;
	/**
	 * Index of the next image to show; ImageThread increments it right after showing one, so the
	 * one on screen is currentImage - 1.
	 */
	private int currentImage = 0;
	/**
	 * Shared position in the current image's comment list; all three row threads read and advance
	 * it under the PlayerController lock.
	 */
	private  int currentTanMu = 0;
	private boolean exitAll = false;
	
	public boolean isPause = false;
	public boolean hasPrepared = false;
	private boolean isCurrImageAdded = false;
	/**
	 * Every started download, kept so exitAll can stop unfinished ones.
	 */
	List<HttpHandler<File>> downloadHandlerList =  new ArrayList<HttpHandler<File>>();
	
	 ArrayList<ImageObject> imageObjList = new ArrayList<ImageObject>();
		
	public PlayerController(Handler handler){
		this.mHandler =  handler;
	}
    
	/**
	 * Appends to imageObjList without clearing it, so a second call adds the images again; must
	 * run before prepare, which reads that list.
	 */
	public void setData(DetailItem item) {
		this.mDetailItem =  item;
		for(int i=0;i<mDetailItem.yingji_image_urlList.size();i++){
			String url =  mDetailItem.yingji_image_urlList.get(i);
			ImageObject obj = new ImageObject(url);
		    imageObjList.add(obj);
		}
		imgFinalHttp = new FinalHttp();
		loadDanmus();
	}
		
	public void reset(){
		if(tanmuThread1 !=  null ){
			tanmuThread1.markCancel();
			tanmuThread2.markCancel();
			tanmuThread3.markCancel();
			setCurrentTanMu(0);
		}
		if(imageThread !=  null){
			imageThread.markCancel();
			currentImage =  0;
		}
		currentImage =  0;
		setCurrentTanMu(0);
		exitAll = false;
		isPause = false;
		hasPrepared = false;
		isCurrImageAdded = false;
	}
	
	/**
	 * 重新播放当前图
	 */
	public void replayCurrentTanMu(){
		// Replays comments for the image on screen: with currentImage 3 it plays image 2; with 0
		// there is no earlier image, so it plays 0.
		Play(currentImage <1 ? currentImage:currentImage -1);
	}
	
	public void resume(){
		 isPause = false;
	}
	
	public void pause(){
		isPause = true;
	}
	
	public void forceNext(){
		if(tanmuThread1!= null){
			tanmuThread1.markCancel();
			tanmuThread2.markCancel();
			tanmuThread3.markCancel();
			
			setCurrentTanMu(0);
		}
		if(imageThread != null){
			imageThread.markCancel();
		}
		// currentImage already points past the shown image, so the new thread shows the next image
		// at once instead of after the old thread's wait.
		imageThread =  new ImageThread();
		imageThread.start();
	}
	
	public void forceLast(){
		if(tanmuThread1!= null){
			tanmuThread1.markCancel();
			tanmuThread2.markCancel();
			tanmuThread3.markCancel();
			
			setCurrentTanMu(0);
		}
		if(imageThread !=  null){
			imageThread.markCancel();
			// Going back one means stepping two from the next index: showing image 2 (currentImage
			// 3) gives 1; results below 0 clamp to 0.
			currentImage=currentImage-2;
			if(currentImage <=0)
			 currentImage =  0;
		}
		imageThread =  new ImageThread();
		imageThread.start();
	}
	
	private void loadDanmus(){
		for(int i=0;i<mDetailItem.yingji_image_urlList.size();i++){
			final int  index =  i;
			// Only images with no cached list are fetched; on a failed request the entry stays
			// null and that image's row threads keep polling for it.
			if(mDetailItem.tanmusMap.get(index) ==  null){
			RequestParams params =  new RequestParams();
			// stage_id is 1-based while the map key is the 0-based index: image 0 is stored from
			// stage 1.
			params.put("stage_id", (i+1)+"");
			params.put("id", mDetailItem.mainItem.getId());
			params.put("perpage", "100");
			Log.i("getTanmu", Constant.getDanMuUrl+"?"+params.toString());
			LoadManager.request(Constant.getDanMuUrl, params, new OnRequestListener() {
				@Override
				public void onRequestFinish(boolean ret, String data) {
					if(ret){
						ArrayList<String> danmus = JsonParser.parseDanmus(data);
						mDetailItem.tanmusMap.put(index,danmus);
					}
				}
			}, "get",true,false);
			}

		}
	}
	
	private synchronized void setCurrentTanMu(int position){
		currentTanMu = position ;
	}
	
	private synchronized void setCurrentImage(int position){
		currentImage = position ;
	}
	
	TanMuThread tanmuThread1,tanmuThread2,tanmuThread3;
	private ImageThread imageThread;
	public void prepare(){
		// hasPrepared makes repeat calls no-ops until reset clears it.
		if(!hasPrepared){
			hasPrepared =  true;
			downloadImg(0);
			imageThread =  new ImageThread();
			imageThread.start();
		}
	}
	
	private  void  Play(int imageIndex){
		if(tanmuThread1!= null){
			tanmuThread1.markCancel();
			tanmuThread2.markCancel();
			tanmuThread3.markCancel();
			// Resetting the shared index makes the new image's comments start from its first
			// entry.
			setCurrentTanMu(0);
		}		
		tanmuThread1 = new TanMuThread(imageIndex , 1);
		tanmuThread2 = new TanMuThread(imageIndex , 2);
		tanmuThread3 = new TanMuThread(imageIndex , 3);
		tanmuThread1.start();
		tanmuThread2.start();
		tanmuThread3.start();
	}
	
	public void exitAll(){
		exitAll =  true;
		reset();
		/**停止未完成的下载*/
		for(HttpHandler<File> handler:downloadHandlerList){
			handler.stop();
		}
	}

	
	class ImageThread extends  Thread{
		boolean isCancel =  false;
		void markCancel(){
			isCancel =true;
		}
		@Override
		public void run() {
			while (!isCancel) {
				if(isPause){
					try {
						Thread.sleep(500);
						if(isCancel)break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			        continue;
				}
				synchronized (this) {
						// Running past the last image tells the handler playback is complete and
						// ends the thread.
						if(currentImage>=imageObjList.size()){
							Message msg =  new Message();
							msg.what = MSG_COMPLETE_IMAGE ;
							mHandler.sendMessage(msg);
							break;
						}
						//当前为需要跳过的图时换到下一张图
						if(imageObjList.get(currentImage).willSkip) {
							// Failed downloads are skipped without the per-image wait.
							setCurrentImage(currentImage +1);
							continue ;
						} 
					//当前图未准备好，则sleep 0.5s
					if (!imageObjList.get(currentImage).prepared) {
						try {
							sleep(500);
							if(isCancel) break;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
						Message msg =  new Message();
						msg.what = MSG_CHANGE_IMAGE ;
						String imgPath = DeviceUtils.url2Local(imageObjList.get(currentImage).imageUrl) ;
						msg.obj =imgPath;
						msg.arg1 = currentImage;
						mHandler.sendMessage(msg); 
						
						// Comments start for the image just shown, before the index advances.
						Play(currentImage);
						setCurrentImage(currentImage +1);
						isCurrImageAdded =  true;
				}
				try {
					sleep(perImageTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			super.run();
		}
	}

	class TanMuThread extends  Thread{
		boolean markCancel = false;
		private int mRow; 
		private int mImageIndex;
		public TanMuThread(int imageIndex,int row) {
			mRow =  row;
			mImageIndex  =  imageIndex;
		}
		public void markCancel(){
			markCancel = true;
		}
		@Override
		public void run() {
			while(!markCancel){
				if(isPause){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			        continue;
				}
				//该图弹幕尚未加载时等待0.5s
				if(mDetailItem.tanmusMap.get(mImageIndex) ==  null){
					try {
						sleep(500);
						
						if(markCancel) break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				int sleepT;
				synchronized (PlayerController.this) {
					// A row thread ends once the shared index passes the last comment, so all
					// three stop after the list runs out.
					if(currentTanMu>mDetailItem.tanmusMap.get(mImageIndex).size()-1 ){
						break;
					}
					Message msg =  new Message();
					msg.what = MSG_ADD_TANMU;
					
					String str = mDetailItem.tanmusMap.get(mImageIndex).get(currentTanMu);
					msg.obj = str;
					msg.arg1 = mRow;
					mHandler.sendMessage(msg);
					setCurrentTanMu(currentTanMu+1);
					// Shows about five characters per second: a 12-character comment holds this
					// row for 2400 ms; an empty one gives 0.
					sleepT = str.length()*1000/5 ;
				}
				try {
					sleep(sleepT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}
		
		private  void  downloadImg(final int position){
			
			// Downloads run as a chain: each existing file, success or failure starts the next
			// position, ending past the last index.
			if(position >=imageObjList.size()) return;
			final ImageObject imgObject =  imageObjList.get(position);
			Log.i("url=", imgObject.imageUrl);
			Log.i("path=", DeviceUtils.url2Local(imgObject.imageUrl));
			//查看本地是否已经存在该文件
			final String path =   DeviceUtils.url2Local(imgObject.imageUrl);
			File file =  new File(path);
			//存在跳过下载
			if(file.exists()) {
				imgObject.prepared = true;
				downloadImg(position+1);
				return;
			}
			HttpHandler<File> downHandler =imgFinalHttp.download(imgObject.imageUrl,DeviceUtils.url2Local(imgObject.imageUrl), new AjaxCallBack<File>() {
				int  retryCount = 0;
				@Override
				public void onSuccess(File t) {
					imgObject.prepared = true;
					if(position<imageObjList.size() -1) {
					downloadImg(position+1);	
					}
					retryCount = 0;
					super.onSuccess(t);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Marked to skip, so ImageThread passes over it; prepared stays false.
					imgObject.willSkip = true;
					downloadImg(position+1);
					Log.e(path, strMsg+"");
				    super.onFailure(t, errorNo, strMsg);
				}			
			});
			downloadHandlerList.add(downHandler);
		}
		
	/**
	 * True only when every image is prepared; an empty list gives true, and any failed download
	 * makes it false.
	 */
	public boolean isAllLoad(){
		boolean ret = true;
		for (int i=0;i<imageObjList.size();i++) {
			 ImageObject obj =  imageObjList.get(i);
			 if(!obj.prepared){
				 Log.d("isAllLoad", i+" is not prepare");
				 ret =  false;
				 break;
			 }
		}
		return ret;
	}
	
	public interface LongPicCreateListener{
		public  void onComplete(boolean isSuccess,String imagePath);
	}
	/**
	 * Needs every image downloaded; otherwise reports false with a null path and returns. The
	 * local paths are passed in display order to BitmapUtils, along with the url argument.
	 */
	public void createLongPic(String url,LongPicCreateListener listener,Context mContext,DetailItem item,Bitmap avatarBmp){
		for (int i=0;i<imageObjList.size();i++) {
			ImageObject obj =  imageObjList.get(i);
			if(!obj.prepared){
				Log.d("createLongPic", i+" is not prepare");
				listener.onComplete(false, null);
				return;
			}
		}
		ArrayList<String> imgList = new  ArrayList<String>();
		for (int i=0;i<imageObjList.size();i++) {
			ImageObject obj =  imageObjList.get(i);
			String str =  DeviceUtils.url2Local(obj.imageUrl);
			imgList.add(str);
		}
	  BitmapUtils.testLongPic(mContext, avatarBmp,item.userInfo, item.mainItem.getId(), item.mainItem.getTitle(),url,listener,imgList);
	}
}
