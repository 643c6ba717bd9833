/*
 * Stores Java-serialized objects in the app's private files directory and reads them back, with an
 * optional age check on list reads. One shared instance comes from getInstance, and setContext
 * must be called on it before any save, read or clear, since all file access goes through that
 * Context. readListObject first asks isCacheDataFailure, which rejects a missing file, or one
 * older than sixty seconds while expiry is enabled. readObject only requires the file to exist. A
 * read that fails with InvalidClassException deletes the file, so a later read does not hit the
 * same unreadable data again.
 */
package com.belvarel.NanshaYinXiang.provider;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 缓存类
 * 
 */
public class CacheHelper {
	
	//是否启用失效缓存
	private Boolean isFailureEnable = true;
	//缓存失效时间
	private final static int CACHE_TIME = 60 * 1000;
	//缓存对象--单例
	private static CacheHelper sInstance = null;
	private Context mContext;
	
	/**
	 * Creates the instance on the first call without a Context, so setContext has to follow before
	 * any file method is used.
	 */
	public static CacheHelper getInstance(){
		if(sInstance == null){
			sInstance = new CacheHelper();
		}
		return sInstance;
	}
	
	public void setContext(Context c){
		mContext = c;
	}
	
	/**
	 * @param isFailure 缓存是否失效
	 */
	public void setFailureEnable(Boolean isFailure){
		// With false, isCacheDataFailure ignores file age and only checks that the file exists.
		isFailureEnable = isFailure;
	}
	
	/**
	 * 保存重量较大的数据
	 * @param ser  保存的对象
	 * @param file 保存的文件名
	 * @return true 成功  false 失败
	 */
	public <T> boolean saveListObject(List<T> ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean isSuccess = false;
		try {
			// MODE_PRIVATE replaces any existing file of that name, so each save overwrites the
			// previous cache rather than adding to it.
			fos = mContext.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If openFileOutput threw, oos and fos are still null; the resulting exceptions
				// are swallowed here and false is returned.
				oos.close();
			} catch (Exception e) {}
			try {
				fos.close();
			} catch (Exception e) {}
		}
		return isSuccess;
	}

	/**
	 * 读取列表
	 * @param file	存储的文件名
	 * @return 读取到的对象
	 */
	public <T> List<T> readListObject(String file) {
		// Null is returned for a missing or expired file as well as for a failed read, so callers
		// cannot tell these cases apart.
		if(isCacheDataFailure(file)) 
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		List<T> data = null;
		try {
			fis = mContext.openFileInput(file);
			ois = new ObjectInputStream(fis);
			// The cast is unchecked, so list elements of the wrong type only fail later, where the
			// caller uses them.
			data =(List<T>)ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// The stored class no longer matches the loaded one; the file is deleted so the next
			// save writes a fresh copy.
			if (e instanceof InvalidClassException) {
				File d = mContext.getFileStreamPath(file);
				d.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {} 
			try {
				fis.close();
			} catch (Exception e) {}
		}
		return data;
	}

	/**
	 * 缓存普通对象--非List
	 * @param ser	被保存的对象
	 * @param file	保存的文件名
	 * @return true 成功  false 失败
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean isSuccess = false;
		try {
			fos = mContext.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (Exception e) {}
			try {
				fos.close();
			} catch (Exception e) {}
		}
		return isSuccess;
	}

	/**
	 * 从缓存中读取数据
	 * @param file 缓存文件名
	 * @return 成功时，返回保存的对象，失败时返回null
	 */
	public Serializable readObject(String file) {
		// Unlike readListObject, there is no age check here, so an old file is still returned.
		if(!isExistDataCache(file)) 
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Serializable data = null;
		try {
			fis = mContext.openFileInput(file);
			ois = new ObjectInputStream(fis);
			data = (Serializable)ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof InvalidClassException) {
				File d = mContext.getFileStreamPath(file);
				d.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {} 
			try {
				fis.close();
			} catch (Exception e) {}
		}
		return data;
	}
	
	/**
	 * 判断缓存是否存在
	 * @param cachefile 缓存文件名
	 */
	public boolean isReadDataCache(String cachefile) {
		// Fully deserializes the file just to test for null, and can delete the file as a side
		// effect on InvalidClassException.
		return readObject(cachefile) != null;
	}

	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = mContext.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
	
	/**
	 * 判断缓存是否失效
	 * @param cachefile 缓存文件名
	 */
	public boolean isCacheDataFailure(String cachefile) {
		boolean failure = false;
		File data = mContext.getFileStreamPath(cachefile);
		if(isFailureEnable){
			// Example: a file last modified 90,000 ms ago exceeds CACHE_TIME (60,000) and counts
			// as failed; one modified 30,000 ms ago is still valid.
			if (data.exists()&& (System.currentTimeMillis() - data.lastModified()) > CACHE_TIME ){
				failure = true;
			}else if(!data.exists()){
				failure = true;
			}
		}else if(data.exists()){
			failure = false;
		}else{
			failure = true;
		}
		return failure;
	}
	
	
	/**
	* 清除缓存目录
	* @param dir 目录
	* @param curTime 当前系统时间
	* @return 删除的文件数
	*/
	private int clearCacheFolder(File dir, long curTime) {          
		int deletedFiles = 0;         
		if (dir!= null && dir.isDirectory()) {             
			try {                 
				// If listFiles returns null, the exception is caught and the count gathered so far
				// is returned.
				for (File child:dir.listFiles()) {               
					if (child.isDirectory()) {                
						// Children are emptied first, so the later delete of this directory can
						// succeed, since only empty directories can be deleted.
						deletedFiles += clearCacheFolder(child, curTime);// 递归清理文件(组合模式)                 
					}             
					// curTime is the moment of the call, so almost every existing file qualifies,
					// e.g. a file modified at 1,000 is deleted when curTime is 5,000.
					if (child.lastModified() < curTime) {      // 清除已过期的文件               
						if (child.delete()){           
							Log.e("CacheFile", child.getName());        // 测试代码                
							deletedFiles++;               
						}             
					}           
				}         
			} catch(Exception e) {             
				e.printStackTrace();         
			}         
		}         
		return deletedFiles; 
	}
	
	/**
	 * 清除app缓存
	 */
	public void clearAppCache() {
		// 清除缓存文件       
		clearCacheFolder(mContext.getFilesDir(), System.currentTimeMillis());         
	}
	
}
