/*
 * Keeps one process-wide instance that maps each type string to its own LocalImageHelper, so each
 * picker keeps its own image list and selection. Looking up or creating a helper by type also
 * makes that type the current one, which the calls that take no type then use. The map is a
 * ConcurrentHashMap, so a null type makes get and put throw NullPointerException.
 */
package com.dorlera.common;

import com.dorlera.widget.ProgressDialogBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.senab.photoview.util.Validator;

/**
 * 
 * 本地相册Helper管理器，可指定一个类型存储一份数据
 * 
 * 
 */
public class LocalAlbumImageHelperManager {

	private static LocalAlbumImageHelperManager localImageHelperManager = new LocalAlbumImageHelperManager();

	/**
	 * Starts as the empty string, so asking for the current helper before any type is set creates
	 * and stores a helper under "".
	 */
	private String currentType  = "";

	/**
	 * 存放每个类别和其对应的图片
	 */
	Map<String, LocalImageHelper> helpers = new ConcurrentHashMap<String, LocalImageHelper>();

	private LocalAlbumImageHelperManager() {

	}

	/**
	 * 返回唯一实例
	 * @return 返回LocalAlbumImageHelperManager唯一实例
	 */
	public synchronized static LocalAlbumImageHelperManager getInstance() {

		return localImageHelperManager;
	}


	public String getCurrentType() {
		return currentType;
	}

	public void setCurrentType(String currentType) {
		this.currentType = currentType;
	}


	public ProgressDialogBase progressDialogBase;
	public void initProgressDialog(ProgressDialogBase progressDialogBase){
		this.progressDialogBase = progressDialogBase;
	}

	/**
	 * 获得当前类型的Helper
	 */
	public LocalImageHelper getCunrrentTypeHelper() {
		// Uses the same lookup as a named type, so a missing helper is created here too.
		return createIfNotExsitAndGetHelper(currentType);
	}

	/**
	 *创建并且获得指定类型的Helper
	 */
	public LocalImageHelper createIfNotExsitAndGetHelper(final String type) {
		// Both getHelper and addHelper assign currentType, so after this call the given type is
		// current whether or not it already had a helper.
		LocalImageHelper helper = getHelper(type);
		if (helper == null) {
			helper = addHelper(type);
		}
		return helper;
	}

	/**
	 * 方法描述：清除所有类型的图片和Helper
	 */
	public void clear() {
		helpers.clear();
	}

	/**
	 * 方法描述：清除指定类型们的图片和Helper
	 * @param ids 不定长类型
	 */
	public void clear(final String... ids) {

		if (Validator.isArrayValid(ids)) {
			for (String id : ids) {
				// Types with no helper are ignored. Removing the current type leaves currentType
				// unchanged, so the next current lookup makes a fresh helper.
				helpers.remove(id);
			}
		}
	}

	/**
	 * 根据类型获得存储图片的Helper
	 * @param type
	 * @return 存储图片的Helper，没有则为null
	 */
	private LocalImageHelper getHelper(final String type) {
		currentType = type;
		return helpers.get(type);
	}

	/**
	 * 根据类型交给Helper管理
	 * @param type
	 * @return 存储图片的Helper
	 */
	private LocalImageHelper addHelper(final String type) {
		currentType = type;
		final LocalImageHelper helper = new LocalImageHelper();
		helpers.put(type, helper);
		return helper;
	}
}
