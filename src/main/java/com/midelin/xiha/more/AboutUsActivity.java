/*
 * Shows a static about screen that can only be left through its back control. onCreate hides the
 * title bar, registers the activity with the application, inflates the layout and makes the back
 * control finish the activity, then calls initView. initView fills the fixed text views and sets
 * the version label to "v" followed by the app's version name. getVersionName reads that name from
 * the package manager for this app's own package.
 */
package com.midelin.xiha.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;

/**
 *
 * 功能描述： 关于我们              
 * 
 */

public class AboutUsActivity extends BaseActivity {
	private TextView versionNum, text1, text2, text3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is added, so it runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.about_us_back).setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View view) {
					finish();
				}
		});
		initView();
	}

	private void initView() {
		versionNum = (TextView) findViewById(R.id.about_us_version_num);
		versionNum.setText("v"+getVersionName());
		text1 = (TextView) findViewById(R.id.about_us_back_text1);
		text1.setText("         Examplebot示例服务机器人是服务机器人产业化的领航者，更是服务机器人在各个行业的布道师，提供机器人在商用及家庭的系统化解决方案。嘻哈童年和示例服务机器人是示例公司创立的品牌，要研发设计新型的融合移动互联网技术的儿童智能玩具，改变传统儿童玩具的功能单一、交互性差等缺点，给每一个孩子带来全新的体验和新的乐趣，让每一个家庭爱与欢乐多一点。");
		text2 = (TextView) findViewById(R.id.about_us_back_text2);
		text2.setText("联系我们\n电话：000-00000000\nE-mail：support@examplebot.example");
		text3 = (TextView) findViewById(R.id.about_us_back_text3);
		text3.setText("Coryright© 2016 examplebot.example Inc. All rights Reserved");
	}

	/**
	 * 获取版本名称，失败时返回 null
	 */
	private String getVersionName() {
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名，0表示不附加额外标志
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// versionName comes from the manifest and may itself be null when none is declared.
			return packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when getPackageInfo throws.
		return null;
	}

}
