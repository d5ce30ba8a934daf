/*
 * Shows a launch screen that fades through splash images from assets, then gates entry to the game
 * behind a privacy-agreement dialog and runtime permission requests. onCreate builds the
 * permission list and loads the images, and the first onResume starts the fade sequence, whose end
 * calls onSplashEnd. onSplashEnd keeps showing the agreement dialog until permissionsReady is set.
 * Agreeing calls checkPermissions, which requests any missing permissions, and
 * onRequestPermissionsResult then either finishes the flow or explains what is still missing. Once
 * everything is granted, the subclass's game activity is started and this one finishes.
 */
package zty.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zty.sdk.R;
import zty.sdk.config.AgreementManager;
import zty.sdk.dialog.ArtGameDialog;
import zty.sdk.game.Constants;
import zty.sdk.game.GameSDK;
import zty.sdk.model.AppEvent;
import zty.sdk.utils.CommonUtil;
import zty.sdk.utils.DeviceInfoUtil;
import zty.sdk.utils.Helper;
import zty.sdk.utils.Util_G;

public abstract class GameSplashActivity extends FragmentActivity {
	
	private static final int REQUEST_CODE_PERMISSIONS = 110;

	private ImageView imageView;
	private List<Bitmap> splashBitmaps = new ArrayList<Bitmap>();
	private boolean splashStop;
	private boolean firstResume = true;
	private int splashIndex = 0;

	/**
	 * Set in onResume and cleared in onPause. checkPermissions does nothing while it is false.
	 */
	private boolean uiVisible;
	private boolean permissionsReady;
	private boolean checkedPermissions = false;

	/**
	 * Static, so it is shared by every instance and keeps entries added by earlier launches in the
	 * same process. Duplicates are skipped with contains.
	 */
	private static final List<Permission> NEED_PERMISSIONS = new ArrayList<>();
	private List<String> needPermissions;
	private List<String> ungrantedPermissions = new ArrayList<>();

	/**
	 * Counts calls to checkPermissions and decides whether the user gets another in-app retry or
	 * is sent to system settings.
	 */
	private int requestPermissionsCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before content is set, because window features cannot be changed once the
		// content view exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		GameSDK.packageName = DeviceInfoUtil.getPackageName(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Permission[] addPermissions = onAddNeedRequestPermissions();
			// Subclass permissions are added before the defaults, and that order carries into
			// needPermissions and the prompt text.
			if (addPermissions != null && addPermissions.length > 0) {
				for (Permission permission: addPermissions) {
					if (!NEED_PERMISSIONS.contains(permission)) {
						NEED_PERMISSIONS.add(permission);
					}
				}
			}
			Permission[] defaultPermissions = new Permission[]{
					new Permission("android.permission.READ_EXTERNAL_STORAGE", getString(R.string.storage_permission)),
					new Permission("android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.storage_permission)),
					new Permission("android.permission.READ_PHONE_STATE", getString(R.string.phone_state)),
			};
			for (Permission permission: defaultPermissions) {
				if (!NEED_PERMISSIONS.contains(permission)) {
					NEED_PERMISSIONS.add(permission);
				}
			}
			// Below M the list stays empty, so checkPermissions always finds nothing to request
			// there.
			needPermissions = getNeedPermissions();
		} else {
			needPermissions = new ArrayList<>();
		}
		
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		InputStream inputStream;
		int supportedTypeIndex = 0;
		// Loads artgame_splash_0, 1, 2, … trying .jpg before .png. The loop continues only while
		// the next index equals the number of bitmaps loaded, so it stops at the first missing or
		// undecodable index. With 0.jpg, 1.png and 3.jpg present, 0 and 1 load, index 2 finds
		// nothing, and 3 is never tried.
		do {
			String name = "artgame_splash_" + supportedTypeIndex;
			inputStream = openSplashFile(name + ".jpg");
			if (inputStream == null)
				inputStream = openSplashFile(name + ".png");
			if (inputStream != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap != null)
					splashBitmaps.add(bitmap);
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
			
			++supportedTypeIndex;
		} while (supportedTypeIndex == splashBitmaps.size());
		
		imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(imageView);
	}
	
	/**
	 * A missing asset surfaces as an IOException and is turned into null, which the loading loop
	 * treats as the end of the sequence.
	 */
	private InputStream openSplashFile(String name) {
		try {
			return getResources().getAssets().open(name);
		} catch (IOException ignore) {
			
		}
		return null;
	}

	private List<String> getRequestedPermissions() {
		List<String> permissions = new ArrayList<>();
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = info.requestedPermissions;
			if (requestedPermissions != null) {
				permissions.addAll(Arrays.asList(requestedPermissions));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return permissions;
	}

	/**
	 * Keeps only the permissions declared by this package, in NEED_PERMISSIONS order, so anything
	 * not declared is never requested.
	 */
	private List<String> getNeedPermissions() {
		List<String> needPermissions = new ArrayList<>();
		List<String> requestedPermissions = getRequestedPermissions();
		for (Permission permission: NEED_PERMISSIONS) {
			if (requestedPermissions.contains(permission.permission)) {
				needPermissions.add(permission.permission);
			}
		}
		return needPermissions;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		uiVisible = true;

		// Reported on every resume, while the splash sequence below runs only on the first.
		CommonUtil.reportEvent(this, 1, AppEvent.EventType.SHOW_SPLASH_PAGE, null, null,
				null, null);
		
		if (!firstResume) {
			return;
		}
		firstResume = false;
		if (!splashBitmaps.isEmpty()) {
			showSplash();
		} else {
			onSplashEnd();
		}
	}

	private void showAppUsePrivacyAgreementDialog() {
		// Overwrites the shared Constants.SERVER_URL with a host built from the "skey" string
		// resource each time the dialog is shown.
		Constants.SERVER_URL = "https://" + getString(Helper.getResStr(this, "skey")) + ".com/sdk";
		new ArtGameDialog.Builder(this)
				.setTitle(getString(R.string.friendly_reminders))
				.setMessage(getString(R.string.privaty_policy_message))
				.setLinks(getString(R.string.privaty_policy_label))
				.setLinkClickable(true)
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setOnLinkClickListener(new ArtGameDialog.OnLinkClickListener() {
					@Override
					public void onLinkClick(DialogInterface dialog, String url) {
						navigateToAgreement(url);
					}
				})
				.setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDisagreeAppUsePrivacyAgreementTipDialog();
					}
				})
				.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Agreeing goes straight to the permission check. The agreement is
						// recorded only later, once all permissions are granted.
						checkPermissions();
					}
				})
				.show();
		CommonUtil.reportEvent(GameSplashActivity.this, 1, AppEvent.EventType.SHOW_PROTOCOL_PAGE, null, null,
				null, null);
	}

	/**
	 * Opens the privacy agreement page in WebActivity, using the URL that AgreementManager
	 * supplies.
	 */
	private void navigateToAgreement(String url) {
		WebActivity.navigateToWeb(this, null, AgreementManager.getPrivacyAgreementUrl(this));
	}

	private void showPermissionsPromptDialog() {
		CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
		StringBuilder contentBuilder = new StringBuilder(getString(R.string.permission_header_format, appName));
		List<String> permissionDescriptions = new ArrayList<>();
		// Several permissions can share one description, as both storage permissions do, so each
		// description is listed once.
		for (String unGrantedPermission: ungrantedPermissions) {
			for (Permission permission: NEED_PERMISSIONS) {
				if (TextUtils.equals(permission.permission, unGrantedPermission) && !permissionDescriptions.contains(permission.description)) {
					permissionDescriptions.add(permission.description);
				}
			}
		}
		String separate = " \u2022 ";
		for (String permissionDescription: permissionDescriptions) {
			contentBuilder.append(separate).append(permissionDescription).append("\n");
		}
		contentBuilder.append(getString(R.string.permission_configure_paths_format, appName));

		String setup = getString(R.string.go_set_up);

		// requestPermissionsCount is incremented at the end of each checkPermissions call. After
		// the first request it is 1 and the user gets a retry dialog. After the second it is 2,
		// and the user is sent straight to app settings.
		if (requestPermissionsCount <= 1) {
			String complete = getString(R.string.complete);
			new ArtGameDialog.Builder(this).setTitle(getString(R.string.permission_required)).setMessage(contentBuilder.toString()).setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).setPositiveButton(complete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (requestPermissionsCount <= 1) {
						checkPermissions();
					} else {
						gotoAppSettingsUI();
					}
				}
			}).setCancelable(false).setCanceledOnTouchOutside(false).show();
		} else {
			gotoAppSettingsUI();
		}
	}

	private void showDisagreeAppUsePrivacyAgreementTipDialog() {
		new ArtGameDialog.Builder(this)
				.setTitle(getString(R.string.tips))
				.setMessage(getString(R.string.deny_privacy_agreement_tip_message))
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setPositiveButton(getString(R.string.go_agree), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showAppUsePrivacyAgreementDialog();
					}
				})
				.show();
	}

	/**
	 * Plays one bitmap per call, and each animation's end advances splashIndex and calls back in
	 * until every image has played. One image fades in over 2000 ms. With several images, each one
	 * fades in over the same duration it later fades out in, starting at 1500 ms. With two images
	 * that duration is 750 ms, so each image takes 2250 ms; with three or more it is 500 ms, so
	 * each takes 2000 ms.
	 */
	private void showSplash() {
		if (splashIndex < splashBitmaps.size()) {
			imageView.setImageBitmap(splashBitmaps.get(splashIndex));
			
			if (splashBitmaps.size() == 1) {
				AlphaAnimation appearAnimation = new AlphaAnimation(0, 1.0f);
				appearAnimation.setInterpolator(new DecelerateInterpolator());
				appearAnimation.setDuration(2000);
				appearAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						++splashIndex;
						showSplash();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				
				imageView.startAnimation(appearAnimation);
			} else {
				int duration = splashBitmaps.size() == 2 ? 750 : 500;
				AlphaAnimation appearAnimation = new AlphaAnimation(0, 1.0f);
				appearAnimation.setInterpolator(new DecelerateInterpolator());
				appearAnimation.setDuration(duration);

				AlphaAnimation disappearAnimation = new AlphaAnimation(1.0f, 0);
				disappearAnimation.setInterpolator(new AccelerateInterpolator());
				disappearAnimation.setStartOffset(1500L);
				disappearAnimation.setDuration(duration);

				// false keeps each child's own interpolator instead of sharing one across the set.
				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(appearAnimation);
				animationSet.addAnimation(disappearAnimation);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						++splashIndex;
						showSplash();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				
				imageView.startAnimation(animationSet);
			}
		} else {
			onSplashEnd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		uiVisible = false;
	}

	/**
	 * Back is ignored, so the splash, agreement and permission flow cannot be skipped with the
	 * back key.
	 */
	@Override
	public void onBackPressed() {
		
	}

	private void checkPermissions() {
		if (!uiVisible) return;
		checkedPermissions = true;
		ungrantedPermissions.clear();
		for (String permission: needPermissions) {
			if (isUngrantedPermission(permission)) {
				ungrantedPermissions.add(permission);
			}
		}
		// When nothing is missing, the agreement is recorded and the flow ends without any system
		// dialog.
		if (ungrantedPermissions.isEmpty()) {
			// 权限齐全
			AgreementManager.agreeAppUsePrivacyAgreement(this);
			permissionsReady = true;
			onSplashEnd();
		} else {
			String[] permissionArray = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
			requestPermissions(permissionArray, REQUEST_CODE_PERMISSIONS);
			for (String request: permissionArray) {
				CommonUtil.reportEvent(this, 1, AppEvent.EventType.PERMISSION_REQ, null, null,
						null, request);
			}
		}
		// Incremented whether or not a request was made, which feeds the retry limit in
		// showPermissionsPromptDialog.
		++requestPermissionsCount;
	}

	private boolean isUngrantedPermission(String permission) {
		// Below M every permission counts as granted.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is interrupted, is ignored: no dialog is
		// shown and no event is reported.
		if (REQUEST_CODE_PERMISSIONS == requestCode && grantResults.length > 0) {
			ungrantedPermissions.clear();
			for (int i = 0; i < grantResults.length; ++i) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					ungrantedPermissions.add(permissions[i]);
					// Each permission is reported with 0 when denied and 1 when granted.
					CommonUtil.reportEvent(this, 0, AppEvent.EventType.PERMISSION_RESP, null, null,
							null, permissions[i]);
				} else {
					CommonUtil.reportEvent(this, 1, AppEvent.EventType.PERMISSION_RESP, null, null,
							null, permissions[i]);
				}
			}
			if (ungrantedPermissions.isEmpty()) {
				// 权限齐全
				AgreementManager.agreeAppUsePrivacyAgreement(this);
				permissionsReady = true;
				onSplashEnd();
			} else {
				showPermissionsPromptDialog();
			}
		}
	}
	
	/**
	 * The first call comes from the end of the splash, while permissionsReady is still false, so
	 * it shows the agreement dialog. It proceeds only once a permission check has found nothing
	 * missing.
	 */
	private void onSplashEnd() {
		if (!permissionsReady) {
			showAppUsePrivacyAgreementDialog();
			return;
		}
		splashStop = true;
		Class<? extends Activity> gameActivity = getGameMainActivity();
		if (gameActivity == null) {
			Util_G.debug_e("GameSDK", "请继承 GameSplashActivity 并重写 getGameMainActivity() 方法");
		} else {
			startActivity(new Intent(this, gameActivity));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		// Finishes even when no game activity is supplied, so the app then closes after logging
		// the message.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Opens this app's system details page and finishes, so the user must relaunch the app after
	 * changing permissions.
	 */
	private void gotoAppSettingsUI() {
		// 直接进入当前应用的权限设置界面
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);

		finish();
	}

	/**
	 * Supplies the activity launched once the agreement is accepted and permissions are granted. A
	 * null return only logs an error.
	 */
	protected abstract Class<? extends Activity> getGameMainActivity();

	/**
	 * Called in onCreate on M and above. It may return null or an empty array, and each entry is
	 * requested only if the app also declares that permission.
	 */
	protected abstract Permission[] onAddNeedRequestPermissions();


}
