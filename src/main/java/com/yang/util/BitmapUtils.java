/*
 * Builds bitmaps for sharing and saves them as JPEG files. The main one is a tall "long picture":
 * a header with the title, a rounded avatar and the user name, then the given images stacked one
 * under another, then a footer with a QR code of a URL, a caption and a logo. testLongPic reuses a
 * cached file whose header decodes. Otherwise it runs genLongPic on a new thread, then on the main
 * looper tells the listener whether the saved file now decodes. Layout sizes follow a 640-unit
 * design width, scaled to the first image's width.
 */
package com.yang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.R;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.player.PlayerController.LongPicCreateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Bitmap相关的工具类
 */
public class BitmapUtils {
	static Bitmap longBmp;

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private BitmapUtils(){}

	/**
	 * 把View绘制成1024*576的Bitmap
	 * @param v
	 * @return
	 */
	public static Bitmap getBitmapFromView(View v) {
		// The size is fixed whatever the view's own size, so any part of the view beyond 1024x576
		// from its top-left corner is cut off.
		Bitmap bitmap = Bitmap.createBitmap(1024, 576, Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}


	/**
	 * 保存图片
	 * @param bmp
	 * @param path
	 * @return 保存是否成功
	 */
	public static boolean saveBitmap(Bitmap bmp, String path) {
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// An existing file at the path is deleted before writing, so an old image never survives a
		// new save attempt.
		if (file.exists()) {
			file.delete();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 80 stores no alpha. Any exception from opening or writing the file
			// is logged and makes the method return false.
			bmp.compress(CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			Log.i("saveBitmap success:",  path);
			return true;
		} catch (Exception e) {
			Log.e("saveBitmap:"+path, e.toString());
			return false;
		}
	}

	/**
	 * When the cached JPEG for this id already has a readable header, the listener is called at
	 * once on the calling thread. Otherwise the picture is built on a new thread and the listener
	 * is called later on the main thread. Either way, success means only that the file at the path
	 * decodes.
	 */
	public static void testLongPic(final Context mContext,final Bitmap avatarBmp,final UserInfo userInfo, final String yingJiId,final String title,final String url, final LongPicCreateListener listener, final ArrayList<String> imagePathList)
	{
		// The file name depends only on the id, so a new title, avatar or image list for the same
		// id still gets the earlier picture.
		final String savePath = Constant.cachePath +"/longPic/"+ yingJiId+".jpg";
		File longpic = new File(savePath);
		if(longpic.exists())
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode reads the header without allocating pixels; a missing or
			// unreadable file leaves outWidth not above 0.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(savePath, opts);
			if(opts.outWidth>0)//图片已经生成
			{
				listener.onComplete(true,savePath);
				return;
			}
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				genLongPic(mContext,avatarBmp,userInfo, url, yingJiId, title, imagePathList, savePath);
				// genLongPic saves nothing when it returns early, so decoding the file again here
				// is what tells success from failure.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(savePath, opts);
						if(opts.outWidth>0)//图片已经生成
						{
							listener.onComplete(true,savePath);
						}else
						{
							listener.onComplete(false,savePath);
						}
					}
				});
			}
		}).start();
	}

	private static void createLongPic(final String url, final LongPicCreateListener listener,final Context mContext, final ArrayList<String> imagePathList,final String yingjiId) {
		final String savePath = Constant.cachePath +"/longPic/"+ yingjiId+".jpg";
		File longpic = new File(savePath);
		if(longpic.exists())
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(savePath, opts);
			if(opts.outWidth>0)//图片已经生成
			{
				listener.onComplete(true,savePath);
				return;
			}
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePathList.get(0), opts);
				longBmp = Bitmap.createBitmap(opts.outWidth, opts.outHeight*(imagePathList.size()+1)+(int)(0.5f*opts.outWidth/21*(imagePathList.size()-1)), Config.RGB_565);
				Canvas canvas = new Canvas(longBmp);
				Paint paint = new Paint();
				canvas.drawARGB(255, 54, 54, 54);
				paint.setAntiAlias(true);
				paint.setColor(Color.BLACK);
				paint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_IN));
				for(int i=0;i<imagePathList.size();i++)
				{
					String path = imagePathList.get(i);
					try {
						Bitmap bmpI = BitmapFactory.decodeFile(path);
						if(bmpI!=null)
						{
							canvas.drawBitmap(bmpI, 0, opts.outHeight*i+0.5f*opts.outWidth/21*i, paint);
							bmpI.recycle();
						}
					} catch (OutOfMemoryError e) {
						listener.onComplete(false,null);
					}
				}


				//生成二维码
				QRCodeWriter qrWriter = new QRCodeWriter();
				try {
					BitMatrix bitMatrix = qrWriter.encode(url+"", BarcodeFormat.QR_CODE, opts.outHeight*3/5, opts.outHeight*3/5);
					int w = bitMatrix.getWidth();
					int h = bitMatrix.getHeight();
					int[] data = new int[w * h];
					for (int y = 0; y < h; y++) {
						for (int x = 0; x < w; x++) {
							if (bitMatrix.get(x, y))
								data[y * w + x] = 0xff000000;
							else
								data[y * w + x] = 0xffffffff;
						}
					}
					Bitmap bitmap1= Bitmap.createBitmap(w, h, Config.ARGB_8888);
					bitmap1.setPixels(data, 0, w, 0, 0, w, h);
					canvas.drawBitmap(bitmap1, (opts.outWidth/2-opts.outHeight*3/5)/2, opts.outHeight*(imagePathList.size())+(int)(0.5f*opts.outWidth/21*(imagePathList.size()-1))+(opts.outHeight-opts.outHeight*3/5)/2, paint);
					bitmap1.recycle();
					paint.setTextSize(40);
					paint.setAntiAlias(true);
					paint.setColor(Color.WHITE);
					canvas.drawText("扫一扫查看详情", (opts.outWidth/2-opts.outHeight*3/5)/2, opts.outHeight*(imagePathList.size())+(int)(0.5f*opts.outWidth/21*(imagePathList.size()-1))+(opts.outHeight-opts.outHeight*3/5)/2+opts.outHeight*3/5+50, paint);

					//draw logo
					InputStream ip = null;
					Bitmap logo = null;
					try {
						ip = mContext.getResources().openRawResource(R.raw.sharelog);
						logo = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(ip), opts.outHeight*3/5, opts.outHeight*3/5, false);
						if(logo!=null)
							canvas.drawBitmap(logo, opts.outWidth/2+(opts.outWidth/2-opts.outHeight*3/5)/2, opts.outHeight*(imagePathList.size())+(int)(0.5f*opts.outWidth/21*(imagePathList.size()-1))+(opts.outHeight-opts.outHeight*3/5)/2, paint);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						ip.close();
						logo.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}




					//保存图片
					saveBitmap(longBmp, savePath);


					longBmp.recycle();
					longBmp = null;
					System.gc();
				} catch (WriterException e1) {
					e1.printStackTrace();
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						listener.onComplete(true, savePath);
					}
				});
			}
		}).start();
	}

	/**
	 * Each character's width is rounded up before summing, so the result can exceed the true
	 * width: two characters of 10.2 px give 22, not 20.4. A null or empty string gives 0.
	 */
	public static int getTextWidth(Paint paint, String str) {   
		int iRet = 0;   
		if (str != null && str.length() > 0) {   
			int len  = str.length();   
			float[] widths = new float[len];  
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {   
				iRet += (int)Math.ceil(widths[j]);   
			}   
		}   
		return iRet;   
	}


	/**
	 * Keeps a square of side min(width, height), taken at the right end of a wide bitmap or the
	 * bottom of a tall one, and leaves everything outside the rounded shape transparent. The
	 * output keeps the input's full size.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);


		Paint paint = new Paint();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int deltaX = 0;
		int deltaY = 0;
		// For an 80x100 bitmap, deltaY is 20 and the side is 80, so the square runs from y 20 to
		// 100.
		if(width <= height){
			deltaY = height - width;
			width = height = width;
		} else {
			deltaX = width - height;
			width = height = height;
		}
		// The square spans delta..delta+side, e.g. 100x80 gives left 20, right 100.
		final Rect rect = new Rect(deltaX, deltaY, deltaX + width, deltaY + height);
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Alpha-zero fill, so pixels outside the shape stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		// The radius is side·√2/2, e.g. side 100 gives 70. That is more than half the side, so the
		// corners meet and the shape is a circle.
		int round = (int) (Math.sqrt(width*width*2.0)/2);
		canvas.drawRoundRect(rectF, round, round, paint);
		// SRC_IN keeps the source bitmap only where the circle was painted. Using the same rect as
		// source and destination copies those pixels without scaling.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 生成长微博对象
	 * @param context
	 * @param avatar 用户头像Bitmap
	 * @param userInfo 用户信息
	 * @param url 用于二维码的url
	 * @param yingJiId 影迹id
	 * @param title 影迹标题
	 * @param imgs 图片路径
	 * @param savePath 保存目标
	 */
	public static void genLongPic(Context context, Bitmap avatar,  UserInfo userInfo,String url, String yingJiId, String title, ArrayList<String> imgs, String savePath){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgs.get(0), opts);
		int imgW = opts.outWidth;
		// A first image that cannot be read leaves the picture unsaved.
		if (imgW <= 0) return;
		int outHeight = opts.outHeight;
		// opts still has inJustDecodeBounds set, so these calls only read headers; the summed
		// heights size the image band.
		for (int i = 1; i < imgs.size(); i++) {
			BitmapFactory.decodeFile(imgs.get(i), opts);
			outHeight += opts.outHeight;
		}
		/**
		 * 基准宽度640
		 *topGap 间隔50px
		 *头像60*60
		 *文字：title30px;名字:26px
		 *图片gap 1px
		 *二维码区域370px
		 */
		float designW = 640;
		// For example, a 1280 px wide first image gives 2.0: a 120 px avatar, 60 px title text, 52
		// px name text, a 740 px footer and a 500 px logo.
		float imgScale = imgW/designW;//相对宽640的倍率
		avatar = Bitmap.createScaledBitmap(avatar, (int) (60*imgScale), (int) (60*imgScale), false);
		// The scaled avatar is square, so the circular crop covers all of it.
		avatar = getRoundedCornerBitmap(avatar);

		TextPaint tp = new TextPaint();
		tp.setAntiAlias(true);
		tp.setTextSize(30*imgScale);
		tp.setColor(Color.WHITE);

		TextPaint tp2 = new TextPaint();
		tp2.setAntiAlias(true);
		tp2.setTextSize(26*imgScale);
		tp2.setColor(context.getResources().getColor(R.color.color_yingji_mainyellow));

		// The title wraps within 80% of the image width and is centred line by line.
		StaticLayout titleLayout = new StaticLayout(title, tp, (int)(imgW*0.8), Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

		// The name box is as wide as the measured name, but no wider than what is left of 80% of
		// the width after the avatar and an 8-unit gap. A long name therefore wraps instead of
		// widening the row.
		float minNameW = Math.min(tp.measureText(userInfo.getUsername()), imgW*0.8f-avatar.getWidth()-8*imgScale);
		StaticLayout nameLayout = new StaticLayout(userInfo.getUsername(), tp2, (int)(minNameW), Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

		//top区域/灰色区域=topBmp ， 内容区域=imgs展开  ，二维码区域为370px
		float topHeight = (50+32)*imgScale+titleLayout.getHeight()+  Math.max(avatar.getHeight(), nameLayout.getHeight());
		// Total = top area + a 1-unit gap + the heights of all images + a 370-unit footer.
		Bitmap topBmp = Bitmap.createBitmap(imgW, (int)(topHeight+1*imgScale+outHeight+370*imgScale), Config.RGB_565);
		Canvas canvas = new Canvas(topBmp);
		Paint paint = new Paint();

		//title
		canvas.save();
		// The layout is 80% of imgW wide, so this offset is 10% of imgW, e.g. 64 px at width 640.
		canvas.translate((imgW-titleLayout.getWidth())/2f, 50f*imgScale);
		titleLayout.draw(canvas);
		canvas.restore();

		//avatar avatar和name
		canvas.save();
		//先计算头像和名字所占的区域，将区域居中，再计算各自偏差
		float avatardx = (imgW-avatar.getWidth()-8*imgScale-nameLayout.getWidth())/2f;
		// Whichever of avatar and name is shorter moves down by half the height difference. For
		// example, a 60-unit avatar beside a 40-unit name moves the name down 10 units.
		float avatardy = (Math.max(avatar.getHeight(), nameLayout.getHeight())- avatar.getHeight())/2f;
		float namedx = avatar.getWidth()+avatardx+8*imgScale;
		float namedy = (Math.max(avatar.getHeight(), nameLayout.getHeight())- nameLayout.getHeight())/2f;
		// The row starts 66 units plus the title height from the top: 50 of margin, the title,
		// then 16. The 50+32 in topHeight adds 16 more below the row.
		canvas.drawBitmap(avatar, avatardx, 66*imgScale+titleLayout.getHeight()+avatardy, paint);
		// This recycles only the rounded copy, which getRoundedCornerBitmap always allocates anew,
		// so the caller's avatar bitmap stays usable.
		avatar.recycle();

		canvas.translate(namedx, 66*imgScale+titleLayout.getHeight()+namedy);
		nameLayout.draw(canvas);
		canvas.restore();

		// The origin moves to the top of the image band. Each drawn image then moves it on, so the
		// footer drawn after the loop starts right below the last image.
		canvas.translate(0, topHeight);
		paint.setColor(Color.parseColor("#363636"));
		for(int i=0;i<imgs.size();i++)//以下绘制竖着的图片
		{
			Bitmap bmp = BitmapFactory.decodeFile(imgs.get(i));
			// An image that cannot be decoded leaves the picture unsaved, so the listener is told
			// of failure.
			if (bmp == null) return;
			canvas.drawBitmap(bmp, 0, 0, paint);
			// The next image is moved down by this image's own height.
			canvas.translate(0, bmp.getHeight());
			bmp.recycle();
		}
		//绘制底部区域
		canvas.drawRect(new RectF(0,0,imgW,370*imgScale), paint);
		// The logo and the QR block share a 250-unit height at the same top offset, (370-250)/2 =
		// 60 units at scale 1. The logo sits in the right half; the QR code, a gap and the caption
		// sit in the left half.
		float logoSize = 250*imgScale;
		//绘制二维码右边logo
		canvas.save();
		Bitmap logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.login_logo);
		logoBmp = Bitmap.createScaledBitmap(logoBmp, (int)logoSize, (int)logoSize, false);
		// At width 640 and scale 1, this places the 250 px logo at x (320-250)/2+320 = 355, y 60
		// within the footer.
		canvas.translate((imgW/2f-logoBmp.getWidth())/2f+imgW/2f, (370*imgScale-logoBmp.getHeight())/2f);
		canvas.drawBitmap(logoBmp, 0, 0, paint);
		canvas.restore();

		//扫一扫查看详情 文字
		tp2.setColor(Color.WHITE);
		// The layout width is exactly the measured caption, so it stays on one line and its width
		// is known for centring.
		StaticLayout tipsLayout = new StaticLayout("扫一扫查看详情", tp2, (int)tp2.measureText("扫一扫查看详情"), Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

		//生成二维码
		int qrcodeSize = (int) (logoSize - tipsLayout.getHeight()-8*imgScale);
		QRCodeWriter qrWriter = new QRCodeWriter();
		try {
			// url + "" turns a null url into the text "null" instead of throwing. The matrix can
			// come back larger than the size asked for when the code needs more modules.
			BitMatrix bitMatrix = qrWriter.encode(url+"", BarcodeFormat.QR_CODE, qrcodeSize, qrcodeSize);
			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			int[] data = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Set modules become opaque black and the rest opaque white, stored row by row
					// at index y·w + x, the layout setPixels reads with stride w.
					if (bitMatrix.get(x, y))
						data[y * w + x] = 0xff000000;
					else
						data[y * w + x] = 0xffffffff;
				}
			}
			Bitmap bitmap1= Bitmap.createBitmap(w, h, Config.ARGB_8888);
			bitmap1.setPixels(data, 0, w, 0, 0, w, h);
			//绘制二维码
			canvas.save();
			// Centres the requested QR size in the left half and aligns its top with the logo's.
			canvas.translate((imgW/2f-qrcodeSize)/2f, (370*imgScale-logoBmp.getHeight())/2f);
			canvas.drawBitmap(bitmap1, 0, 0, paint);
			canvas.restore();
			bitmap1.recycle();
		} catch (Exception e1) {
			// 二维码生成失败时不绘制二维码
		}

		//绘制"扫一扫查看详情"文字
		canvas.save();
		// The caption sits 8 units below the QR block. logoBmp's height is read here, so it is
		// recycled only after this line.
		canvas.translate((imgW/2f-tipsLayout.getWidth())/2f, (370*imgScale-logoBmp.getHeight())/2f+qrcodeSize+8*imgScale);
		logoBmp.recycle();
		tipsLayout.draw(canvas);

		//保存图片
		saveBitmap(topBmp, savePath);

		// Recycled whether or not the save worked. The result of saveBitmap is dropped, so callers
		// learn of success only by decoding the file, as testLongPic does.
		topBmp.recycle();
	}

	/**
	 * 缩略图生成器接口
	 */
	public interface ThumbGeneratorListener{
		public void onResult(boolean result,String fullPath, Bitmap bmp);
	}
}
