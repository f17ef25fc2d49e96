/*
 * Entry screen that, when the first-install flag is set, clears the image caches of both image
 * loaders, then opens the login screen if the launching intent carries isLogin=true and the splash
 * screen otherwise.
 */
package com.mitano.newseye.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mitano.newseye.app.AppContext;
import com.mitano.newseye.util.MImageLoader;
import com.mitano.newseye.util.SPManager;

/**
 * 决定是闪屏，还是不是
 */
public class BootActivity extends PluginBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before either screen is started, so the caches are already cleared when the next
		// screen starts loading images.
		isFirstInstall();
		if(getIntent().getBooleanExtra("isLogin", false)){
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);	
		}else{
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
		}	
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * 不可以启动自动登录的Activity
	 */
	@Override
	protected boolean isBootActivity() {
		return true;
	}

	/**
	 * 判断是否是首次安装
	 */
	private void isFirstInstall() {
		if (SPManager.getIsFirstIn(this)) {
			//清除xUtils的磁盘图片缓存
			MImageLoader mImageLoader=new MImageLoader(this,true);
			mImageLoader.clearCache();
			//清除ImageLoader的内存和文件缓存
			AppContext.getInstance().clearImgMemoryCache();
			AppContext.getInstance().clearImgDiscCache();
			//修改首次安装的变量为false
			SPManager.setIsFirstIn(this,false);
		}else{
			// Both branches write false, so after the first launch the cache clearing never runs
			// again.
			SPManager.setIsFirstIn(this,false);
		}
		
	}

}
