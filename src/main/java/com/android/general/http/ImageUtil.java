/*
 * Prepares a local photo for upload and sends it. uploadImageFile reads the EXIF rotation through
 * getBitmapDegree and decodes a downsampled bitmap through decodeSampledBitmapFromFile and
 * calculateInSampleSize. It then rotates the bitmap upright, writes it as a JPEG to a temporary
 * file, passes that file to FileUploadUtils.uploadFile and deletes it afterwards. The helpers
 * share no state and work only on the path they are given.
 */
package com.android.general.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.zaldavex.library.util.SmartLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ImageUtil {
	private static final String TAG = "ImageUtil";
	// 读取图片、按EXIF旋转、缩小后上传
	@SuppressLint("NewApi")
	public static String uploadImageFile(String actionUrl,
			String imageFile, Map<String, String> paramsMap) throws Exception {
		// A null return means either empty input or an image that could not be decoded, while
		// stream and upload failures are thrown to the caller.
		if (TextUtils.isEmpty(actionUrl) || TextUtils.isEmpty(imageFile)) {
			SmartLog.i(TAG, "uploadImageFile参数为null，取消上传");
			return null;
		}
		
		//获得图片并且读取旋转角
		// The temporary copy goes to the app's own temp folder (its cache), which always exists.
		String newimageFile = new File(System.getProperty("java.io.tmpdir"), "yiqiwan.jpg").getPath();
		Matrix matrix = new Matrix();  
	    matrix.setRotate(getBitmapDegree(imageFile));
		
		//获得缩小到800x480的图片
		Bitmap thumbnail = decodeSampledBitmapFromFile(imageFile,800,480);
		if (thumbnail == null) {
	          SmartLog.i(TAG, "uploadImageFile读取图片为null，取消上传");
	          return null;
	     }
		
		File file = new File(newimageFile); 
		FileOutputStream fOut = new FileOutputStream(file);
		
		
		SmartLog.i(TAG, getBitmapDegree(imageFile)+"角度");
	    //图片按照matrix进行变换，从而实现自动旋转
		Bitmap rotatethumbnail = Bitmap.createBitmap(thumbnail, 0, 0,thumbnail.getWidth(),thumbnail.getHeight(), matrix, true); 
		
		rotatethumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		fOut.close();
		
	    if (file == null || !file.exists()) {
	          SmartLog.i(TAG, "uploadFile文件为null，取消上传");
	          return null;
	    }
	     
	    String targetUrl = FileUploadUtils.uploadFile(actionUrl, file.getAbsolutePath(), paramsMap);
	      
	    SmartLog.i(TAG, file.getAbsolutePath());
	    file.delete();
	    thumbnail.recycle();
	    if (file != null && file.exists()) {
            file.delete();
        }
	    return targetUrl;
	}
	
	//根据图片大小计算一个合适的缩小参数
	private static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {

	    // 读取原图片文件尺寸
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    // The divisor grows by one until both integer-divided sides fit. Example: 3264 wide, 2448
	    // high, bound 800 by 480: 2448/5 is 489, still above 480, while 2448/6 is 408 and 3264/6
	    // is 544, so the result is 6. Zero or negative dimensions give 1.
	    int inSampleSize = 1;

	    while((height/inSampleSize)>reqHeight
	    || (width/inSampleSize)>reqWidth){
	    	inSampleSize = inSampleSize + 1;
	    }
	    return inSampleSize;
	}
	
    //根据reqWidth和reqHeight对于图片读取进行缩小
	public static Bitmap decodeSampledBitmapFromFile(String imageFile,int reqWidth, int reqHeight) {
		// 设置inJustDecodeBounds并获取图片文件尺寸
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // This pass only fills outWidth and outHeight and returns no bitmap. The flag must be
	    // cleared before the second pass, or that pass returns no bitmap either.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imageFile, options);

	    // 计算inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // 设置inJustDecodeBounds为false 输出图片缩小
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(imageFile, options);
	}
	
	//获得精确的旋转角度
	private static int getBitmapDegree(String path) {
	    int degree = 0;
	    try {
	        // 从指定路径下读取图片，并获取其EXIF信息
	        ExifInterface exifInterface = new ExifInterface(path);
	        // 获取图片的旋转信息
	        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
	                ExifInterface.ORIENTATION_NORMAL);
	        // Only the three pure rotations map to an angle; normal, mirrored and transposed
	        // orientations, a missing tag and an unreadable file all give 0.
	        switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            degree = 90;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            degree = 180;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            degree = 270;
	            break;
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return degree;
	}
}
