/*
 * Holds static state that any screen can read or write directly: the loaded photo and its
 * processed copies, display sizes and on-screen offsets, mosaic cell size, angle and recorded
 * paths, and assorted UI flags. Values last until the process ends or some code resets them.
 * creatDir prepares the output folder under external storage and records its path in dirPath.
 */
package com.norvilix.mosaic;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class MosaicUtil {
	public static Bitmap photoBitmap =null; 
	public static Bitmap photoAfterOperation =null; 
	public static Bitmap photoAfterOperationEmail =null; 

	public static String photoFilePath; //获取照片文件完整路径
	public static String dirPath;
	public static float photoOriginHeight = 0;
	public static float photoOriginWidth = 0;
	/**
	 * Default display size is 480 wide by 800 high; the cell size default below is 25.
	 */
	public static int defaultShowWidth=480;
	public static int defaultShowHeigth=800;
    public static float photoAfterOperationHeightScale= 0;
    public static float photoAfterOperationWidthScale= 0;
    public static float photoHeight = 0;//photo1的原料在onDraw后的尺寸
	public static float photoWidth = 0;
	public static float photoLeftOnScreen =0; //这三个参数是记录在预览图片上的位置
	public static float photoTOpOnScreen =0;
	
	public static int selectedFrameWidth=150;
	public static int selectedFrameHeight=150;
	
	public static String photoStorePath ="/sdcard/dcim/100MEDIA/";
	public static boolean photoFromCamera=false;
	
	
	public static boolean photoNotInPreview=true;//选中的区域是否在预览图图片范围以内，默认在的

	
	//default cell size
	public static int mosaicCellsize=25;
	
	//operate photo or frame
	public static boolean operatePhotoOrFrame=true;
	//这里也有对应onDraw中的三个参数，减去那三个后是图片相对于左上角的值
	public static Rect mosaicsrect= null;
	
	public static Bitmap photoAfterOperationOnScreen = null;
	
	public static int mUIMode = 2;
	public static boolean xiangjiORxiangce=true;
	
	public static boolean angleANDCallsize=false;
	public static float mosaicAngle=0.0f;
	/**
	 * Both lists start empty and live in static fields, so paths added on one screen are seen by
	 * every other screen.
	 */
	public static ArrayList<MosaicPath> mosaicsPath=new ArrayList<MosaicPath>();
	public static ArrayList<MosaicPath> mosaicsPathEmail=new ArrayList<MosaicPath>();
	
	public static boolean mosaicsMore=false;//is more than once mosaics
	public static boolean mosaicsClick=false;
	public static boolean mosaicsFromMail=false;
	public static boolean mosaicsFromSave=false;
	public static boolean mosaicsYulan = true;
	public static boolean mosaicsYulanphoto= false;
	public static boolean bottomResult=false;
	public static boolean bottomPhotoSorter=false;
	public static boolean booThread=true;
	public static boolean boophotoFirst=false;
	public static boolean booFirstMenu=false;
	public static boolean booPhotoExit=true;
	public static boolean booEmailBack=false;
	public static boolean  creatDir(){
		// dirPath is set before the existence check, so callers get the mosaic folder path even
		// when the folder already exists.
		dirPath = Environment.getExternalStorageDirectory() + "/mosaic/";
		File file = new File(dirPath);
		if (!file.exists()) {//判断一个文件是否存在，用exists()方法；创建一个目录，用mkdir()方法
			// mkdir creates only the final folder level. On failure dirPath falls back to the
			// storage root and false is returned. The method returns true both when the folder is
			// created and when it already existed.
			if(!file.mkdir()){
				dirPath = Environment.getExternalStorageDirectory() + "/";
				System.out.println("false");
				return false;
			}
			System.out.println("true");
		}
		 return true;
	}
}
