/*
 * Builds one tall JPEG share picture for a bound client and hands back its file path through
 * Messenger messages. Binding supplies the title, user name, avatar URL, id, link and local image
 * paths, and the avatar is loaded through Glide; either a loaded or a failed avatar triggers
 * createLongPic. That method draws a header with the title and an avatar-plus-name row, a divider,
 * the images stacked top to bottom, and a footer with a QR code of the link and a logo. It then
 * saves the file and posts the path to the service's own handler. The handler forwards the path to
 * the client that registered with msg_start, or keeps it until one does.
 */
package com.caltenia.yingji;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yang.util.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageProcessService extends Service{
	/**
	 * Handler behind serviceMessenger; it receives both the client's registration and the
	 * service's own finished-path message.
	 */
	MyHandler handler;	
	Messenger serviceMessenger;
	private final static int msg_start=0;
	private final static int msg_reply=1;
	/**
	 * Filled from the bind intent's extras and read by createLongPic once the avatar load
	 * finishes.
	 */
	private String avatar;
	private String uname;
	private String id;
	private String title;
	private String url;
	private ArrayList<String> images;
	@Override
	public void onCreate() {
		super.onCreate();
		handler=new MyHandler(this);
		serviceMessenger=new Messenger(handler);
	}
	@Override
	public IBinder onBind(Intent intent) {
		avatar=intent.getExtras().getString("avatar");
		uname=intent.getExtras().getString("uname");
		id=intent.getExtras().getString("id");
		title=intent.getExtras().getString("title");
		url=intent.getExtras().getString("url");
		images=intent.getExtras().getStringArrayList("images");
		// The load is asynchronous, so the binder is returned first and the picture is built
		// later; a failed load falls back to the bundled default avatar, so a picture is still
		// produced.
		Glide.with(this).load(avatar).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource,
					GlideAnimation<? super Bitmap> glideAnimation) {
				createLongPic(title,resource,uname,url,images);
			}
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				createLongPic(title,BitmapFactory.decodeResource(getResources(), R.drawable.common_defaultavatar),uname,url,images);
			}
		});
		return serviceMessenger.getBinder();
	}
	/**
	 * Requires imgs to be non-empty, since the first image's width becomes the canvas width and
	 * every scaled size is derived from it.
	 */
	public void createLongPic(String title,Bitmap avatar,String uname,String url,ArrayList<String> imgs)
	{

		BitmapFactory.Options opts=new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
		// total height of all images is known before the canvas is created.
		opts.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(imgs.get(0), opts);
		int imgW=opts.outWidth;
		int outHeight=opts.outHeight;
		for(int i=1;i<imgs.size();i++)
		{
			BitmapFactory.decodeFile(imgs.get(i), opts);
			outHeight+=opts.outHeight;
		}
		float designW=640.0f;
		// Layout sizes are designed for a 640-pixel-wide picture and scaled by imgScale; for
		// example a 1280-pixel first image gives imgScale 2, a 120-pixel avatar, 60-pixel title
		// text and a 740-pixel footer.
		float imgScale=(float)imgW/designW;
		avatar=Bitmap.createScaledBitmap(avatar, (int)(60*imgScale), (int)(60*imgScale), false);
		avatar=BitmapUtils.getRoundedCornerBitmap(avatar);
		TextPaint tp=new TextPaint();
		tp.setAntiAlias(true);
		tp.setTextSize(30*imgScale);
		tp.setColor(Color.WHITE);
		TextPaint tp2=new TextPaint();
		tp2.setAntiAlias(true);
		tp2.setTextSize(26*imgScale);
		tp2.setColor(getResources().getColor(R.color.color_yingji_mainyellow));
		StaticLayout titleLayout=new StaticLayout(title, tp, (int)(imgW*0.8), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		// The name box takes its one-line width when that fits, otherwise the room left in 80% of
		// the width after the avatar and an 8-unit gap, so long names wrap.
		float minNameW=Math.min(tp.measureText(uname), imgW*0.8f-avatar.getWidth()-imgScale*8);
		StaticLayout nameLayout=new StaticLayout(uname, tp2, (int)minNameW, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		// Header height is 50 units above the title, 16 units between the title and the avatar
		// row, the row itself and 16 units below it, 82 units in all.
		float topHeight=82*imgScale+titleLayout.getHeight()+Math.max(avatar.getHeight(), nameLayout.getHeight());
		// Canvas height adds the header, a 1-unit divider, the summed image heights and the
		// 370-unit footer.
		Bitmap topBmp=Bitmap.createBitmap(imgW, (int)(topHeight+1*imgScale+outHeight+370*imgScale), Bitmap.Config.RGB_565);
		Canvas canvas=new Canvas(topBmp);
		Paint paint=new Paint();
		canvas.save();
		canvas.translate((imgW-titleLayout.getWidth())/2f, 50*imgScale);
		titleLayout.draw(canvas);
		canvas.restore();
		
		canvas.save();
		// Avatar and name are centered together as one row: with imgW 640, avatar 60, gap 8 and
		// name 200, avatardx is 186 and the name starts at 254; the shorter of the two is centered
		// vertically within the row.
		float avatardx=(imgW-avatar.getWidth()-imgScale*8-nameLayout.getWidth())/2f;
		float avatardy=(Math.max(avatar.getHeight(),nameLayout.getHeight())-avatar.getHeight())/2f;
		float namedx=(avatar.getWidth()+avatardx+imgScale*8);
		float namedy=(Math.max(avatar.getHeight(),nameLayout.getHeight())-nameLayout.getHeight())/2f;
		canvas.drawBitmap(avatar, avatardx,66*imgScale+titleLayout.getHeight()+avatardy,paint);
		canvas.translate(namedx,66*imgScale+titleLayout.getHeight()+namedy);
		nameLayout.draw(canvas);
		canvas.restore();
		
		// From here on the canvas is translated rather than saved and restored, so each translate
		// moves the origin down past what was just drawn.
		canvas.translate(0, topHeight);
		paint.setColor(Color.parseColor("#363636"));
		canvas.drawRect(new RectF(0,0,imgW,1*imgScale), paint);
		canvas.translate(0, 1*imgScale);
		
		for(int i=0;i<imgs.size();i++)
		{
			// Each image is decoded in full, drawn at its natural size at x 0 and recycled before
			// the next, so only one full image is held at a time; the origin then moves down by
			// its height.
			Bitmap bmp=BitmapFactory.decodeFile(imgs.get(i));
			
			canvas.drawBitmap(bmp, 0, 0, paint);
			canvas.translate(0, bmp.getHeight());
			bmp.recycle();
		}
		// paint still holds the divider color, so the footer band is filled with that same color.
		canvas.drawRect(new RectF(0,0,imgW,370*imgScale), paint);
		float logoSize=250*imgScale;
		
		canvas.save();
		Bitmap logoBmp=BitmapFactory.decodeResource(getResources(), R.drawable.login_logo);
		logoBmp=Bitmap.createScaledBitmap(logoBmp, (int)logoSize, (int)logoSize, false);
		// The logo is centered in the right half and vertically in the footer; with imgScale 1 it
		// is 250 pixels, placed at x 355 and y 60.
		canvas.translate((imgW/2f-logoBmp.getWidth())/2f+imgW/2f,(370*imgScale-logoBmp.getHeight())/2f);
		canvas.drawBitmap(logoBmp, 0, 0, paint);
		canvas.restore();
		
		tp2.setColor(Color.WHITE);
		StaticLayout tipsLayout=new StaticLayout("扫一扫查看详情", tp2, (int)tp2.measureText("扫一扫查看详情"), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		// The QR code, an 8-unit gap and the tip line together match the logo height, so the left
		// column lines up with the logo.
		int qrcodeSize=(int) (logoSize-tipsLayout.getHeight()-imgScale*8);
		QRCodeWriter writer=new QRCodeWriter();
		// If encoding or drawing throws, the exception is swallowed and the tip text and saving
		// still run.
		try {
			// String concatenation turns a null url into the text null before encoding.
			BitMatrix matrix=writer.encode(url+"", BarcodeFormat.QR_CODE,qrcodeSize, qrcodeSize);
			int w=matrix.getWidth();
			int h=matrix.getHeight();
			
			int[] data=new int[w*h];
			
			// Set modules become opaque black pixels and clear ones opaque white, stored row by
			// row at index y*w+x.
			for(int y=0;y<h;y++)
			{
				for(int x=0;x<w;x++)
				{
					if(matrix.get(x, y))
					{
						data[y*w+x]=0xff000000;
					}
					else
					{
						data[y*w+x]=0xffffffff;
					}
				}
			}
			Bitmap bitmap=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
			canvas.save();
			// The QR code is centered in the left half, with its top level with the logo's.
			canvas.translate((imgW/2f-qrcodeSize)/2f,(370*imgScale-logoBmp.getHeight())/2f);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			canvas.restore();
			bitmap.recycle();
			
		} catch (Exception e) {
		}
		
		canvas.save();
		canvas.translate((imgW/2f-tipsLayout.getWidth())/2f, (370*imgScale-logoBmp.getHeight())/2f+qrcodeSize+imgScale*8);
		tipsLayout.draw(canvas);
		// The file sits under Constant.cachePath and is named by the id extra.
		String savePath=Constant.cachePath+"/longPic/"+id+".jpg";
		BitmapUtils.saveBitmap(topBmp, savePath);
		
		// The path goes to the service's own messenger, so MyHandler decides whether a client is
		// already waiting for it.
		Message msg=Message.obtain();
		msg.what=msg_reply;
		msg.obj=savePath;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		stopSelf();
	}
	
	/**
	 * Holds the service only weakly; clientMessenger and lastPic carry state between the
	 * registration and result messages, which can arrive in either order.
	 */
	private static class MyHandler extends Handler
	{
		WeakReference<ImageProcessService> serviceRef;
		Messenger clientMessenger;
		String lastPic;
		public MyHandler(ImageProcessService service)
		{
			serviceRef=new WeakReference<ImageProcessService>(service);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==msg_start)
			{
				// The sender's replyTo becomes the reply channel, and a path finished before this
				// registration is delivered at once.
				clientMessenger=msg.replyTo;
				if(lastPic!=null)
				{
					Message msge=Message.obtain();
					msge.what=msg_start;
					Bundle bundle=new Bundle();
					bundle.putString("pic", lastPic);
					msge.obj=bundle;
					try {
						clientMessenger.send(msge);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			if(msg.what==msg_reply)
			{
				// With no client registered yet, the path is kept for the next msg_start.
				if(clientMessenger==null)
				{
					lastPic=msg.obj.toString();
				}
				else
				{
					Message msge=Message.obtain();
					// Replies to the client reuse msg_start as their code and carry the path under
					// pic in a Bundle set as obj.
					msge.what=msg_start;
					Bundle bundle=new Bundle();
					bundle.putString("pic", msg.obj.toString());
					msge.obj=bundle;
					try {
						clientMessenger.send(msge);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
