/*
 * Shows up to six sample images fetched from the server, lets the user preview any slot that has
 * one, and uploads a gallery image into a chosen slot. onCreate reads the saved login values from
 * the "YPZP" preferences and sets up the handler. It then wires the views and calls getData, whose
 * callback fills each slot's image, URL and id. A tap on an upload label opens the gallery with
 * the slot number as request code. onActivityResult re-encodes the picked photo to a temporary
 * WEBP file, posts it, and on status 1 calls getData again to refresh the slots. A status of 3 or
 * 9 from either request marks the login as 9 and returns to MainActivity.
 */
package com.example.ypzp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.ypzp.app.YPZPApplication;
import com.example.ypzp.modle.YanBanModle;
import com.example.ypzp.utils.DesUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back button, the six image views and the six upload labels,
 * so onClick dispatches on view id.
 */
public class YangBanActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout backlayout;
	/**
	 * Cleared before each reload that follows a successful upload.
	 */
	private List yangbanlist=new ArrayList<>();
	/**
	 * Set to the slot number (1 to 6) of the last upload tap; the upload itself takes the slot
	 * from requestCode instead.
	 */
	private int weishuflag=0;
	private ImageView yangbanimage1;
	private ImageView yangbanimage2;
	private ImageView yangbanimage3;
	private ImageView yangbanimage4;
	private ImageView yangbanimage5;
	private ImageView yangbanimage6;
	private TextView yangbanup1;
	private TextView yangbanup2;
	private TextView yangbanup3;
	private TextView yangbanup4;
	private TextView yangbanup5;
	private TextView yangbanup6;
	/**
	 * user, token and logintime are read once in onCreate and sent with both the list request and
	 * every upload.
	 */
	private String user;
	private String token;
	private String logintime;
	private HttpUtils httpUtils;
	private BitmapUtils bitmaputils;
	private Handler handler;
	/**
	 * Created only when an upload starts; the handler dismisses it on message 1.
	 */
	private ProgressDialog pd;
	private SharedPreferences sp;
	private int flag;
	/**
	 * Image URL for each slot; it stays null until the server reports that slot as filled, and it
	 * is passed to the preview as "msg1".
	 */
	private String path1;
	private String path2;
	private String path3;
	private String path4;
	private String path5;
	private String path6;
	/**
	 * Server picture id for each slot; 0 means no sample, and onClick then shows a toast instead
	 * of opening the preview.
	 */
	private int pic1;
	private int pic2;
	private int pic3;
	private int pic4;
	private int pic5;
	private int pic6;
	  protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_yangban);
	        YPZPApplication.getInstance().addActivity(this);
	        httpUtils = new HttpUtils();
			bitmaputils = new BitmapUtils(this);

			//判断是否登录
			sp = getSharedPreferences("YPZP", MODE_PRIVATE);
			flag = sp.getInt("login", 0);
			user=sp.getString("phone", "");
			token= sp.getString("token", "");
			logintime=sp.getString("logintime", "");
		  
		    // Built in onCreate, so its messages run on the main thread. It handles only what ==
		    // 1, and both upload callbacks send that message only after pd has been assigned.
		    handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					
					case 1:
						pd.dismiss();
						break;

					}
					super.handleMessage(msg);

				}

			};
			// initView must run before getData so that the image views exist when the response
			// callback displays into them.
			initView();
			getData();
	    }
	  //获取图片
	  private void getData() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("user", user);
			params.addBodyParameter("logintime", logintime);
			// The token is DES-encrypted with a fixed key and then URL-encoded; the upload request
			// repeats the same step.
			params.addBodyParameter("token", URLEncoder.encode(DesUtil
					.encryptDES(token, "CHANGEME")));
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://shop.example/App/Index/customlist", params,
					new RequestCallBack<String>() {

						

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("aaaaaaa", msg+error.getExceptionCode());
							Toast.makeText(YangBanActivity.this, "您当前的网络不稳定",
									Toast.LENGTH_LONG).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The response is a JSON object with "status", "msg" and an optional
							// "data" array.
							String string = responseInfo.result;
							Log.i("String", string);
							JSONObject json = JSON.parseObject(string);
						    JSONArray data = json.getJSONArray("data");
						    int status = json.getIntValue("status");
							String msg = json.getString("msg");
							
							// Statuses 3 and 9 are handled identically: toast the server message,
							// store login 9, open MainActivity and finish. Parsing of data below
							// still runs after these branches.
							if (status == 3) {
								Toast.makeText(YangBanActivity.this, msg,
										Toast.LENGTH_LONG).show();
								SharedPreferences sharedPreferences = getSharedPreferences(
										"YPZP", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("login", 9);
								editor.commit();
								Intent logintent = new Intent(
										YangBanActivity.this,
										MainActivity.class);
								startActivity(logintent);
								finish();
							}
							if (status == 9) {
								Toast.makeText(YangBanActivity.this, msg,
										Toast.LENGTH_LONG).show();
								SharedPreferences sharedPreferences = getSharedPreferences(
										"YPZP", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("login", 9);
								editor.commit();
								Intent logintent = new Intent(
										YangBanActivity.this,
										MainActivity.class);
								startActivity(logintent);
								finish();
							}

							// Entries are read by fixed position, so index 0 maps to slot 1 and
							// index 5 to slot 6. A slot is filled only when its number1 is
							// non-zero; otherwise it keeps its earlier values. For example, if
							// entry 2 has number1 0, pic3 stays 0 and tapping image 3 shows the
							// no-sample toast.
							if (data!= null) {
								List<YanBanModle> list=JSON.parseArray(data.toJSONString(),YanBanModle.class);
								// RGB_565 stores 2 bytes per pixel instead of the 4 used by
								// ARGB_8888, which halves the memory for the six images.
								bitmaputils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
								if (list.get(0).getNumber1()!=0) {
									bitmaputils.display(yangbanimage1, list.get(0).getPic1());
									path1=list.get(0).getPic1();
									pic1=list.get(0).getPicid1();
									Log.i("11111111", "1111111");
								}
								if (list.get(1).getNumber1()!=0) {
									bitmaputils.display(yangbanimage2, list.get(1).getPic1());
									path2=list.get(1).getPic1();
									pic2=list.get(1).getPicid1();
									Log.i("11111111", "1111111");
								}
								if (list.get(2).getNumber1()!=0) {
									bitmaputils.display(yangbanimage3, list.get(2).getPic1());
									path3=list.get(2).getPic1();
									pic3=list.get(2).getPicid1();
									Log.i("11111111", "1111111");
								}
								if (list.get(3).getNumber1()!=0) {
									bitmaputils.display(yangbanimage4, list.get(3).getPic1());
									path4=list.get(3).getPic1();
									pic4=list.get(3).getPicid1();
									Log.i("11111111", "1111111");
								}
								if (list.get(4).getNumber1()!=0) {
									bitmaputils.display(yangbanimage5, list.get(4).getPic1());
									path5=list.get(4).getPic1();
									pic5=list.get(4).getPicid1();
									Log.i("11111111", "1111111");
								}
								if (list.get(5).getNumber1()!=0) {
									bitmaputils.display(yangbanimage6, list.get(5).getPic1());
									path6=list.get(5).getPic1();
									pic6=list.get(5).getPicid1();
									Log.i("11111111", "1111111");
								}
                                
							}
						}

					});
		}
	/**
	 * Binds the back layout, six preview image views (yangbantu1–6) and six upload labels
	 * (yangbanup1–6), and routes every click to onClick.
	 */
	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.back);
		backlayout.setOnClickListener(this);
		yangbanimage1= (ImageView) findViewById(R.id.yangbantu1);
		yangbanimage2= (ImageView) findViewById(R.id.yangbantu2);
		yangbanimage3= (ImageView) findViewById(R.id.yangbantu3);
		yangbanimage4= (ImageView) findViewById(R.id.yangbantu4);
		yangbanimage5= (ImageView) findViewById(R.id.yangbantu5);
		yangbanimage6= (ImageView) findViewById(R.id.yangbantu6);
		yangbanimage1.setOnClickListener(this);
		yangbanimage2.setOnClickListener(this);
		yangbanimage3.setOnClickListener(this);
		yangbanimage4.setOnClickListener(this);
		yangbanimage5.setOnClickListener(this);
		yangbanimage6.setOnClickListener(this);
		yangbanup1=(TextView) findViewById(R.id.yangbanup1);
		yangbanup2=(TextView) findViewById(R.id.yangbanup2);
		yangbanup3=(TextView) findViewById(R.id.yangbanup3);
		yangbanup4=(TextView) findViewById(R.id.yangbanup4);
		yangbanup5=(TextView) findViewById(R.id.yangbanup5);
		yangbanup6=(TextView) findViewById(R.id.yangbanup6);
		yangbanup1.setOnClickListener(this);
		yangbanup2.setOnClickListener(this);
		yangbanup3.setOnClickListener(this);
		yangbanup4.setOnClickListener(this);
		yangbanup5.setOnClickListener(this);
		yangbanup6.setOnClickListener(this);
		
	}
	/**
	 * For a yangbantu id, opens Show2Activity when that slot's pic id is non-zero. For a yangbanup
	 * id, starts the gallery picker with the slot number as the request code.
	 */
	@Override
	public void onClick(View v) {
	    Intent intent1;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.yangbantu1:
			if (pic1!=0) {
				intent1 = new Intent(this, Show2Activity.class);
				 bundle =new Bundle();
				 // The id travels as a string, so pic1 = 57 is sent as "57" alongside the slot's
				 // image URL.
				 bundle.putString("id", pic1+"");
				 bundle.putString("msg1", path1);
				 intent1.putExtras(bundle);
                 startActivity(intent1);
			}else {
				Toast.makeText(this, "您没有样板不能预览", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.yangbanup1:
			weishuflag=1;
			 Intent intentOpenAlbum = new Intent(
					 Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentOpenAlbum.setType("image/*");
                // The request code equals the slot number; onActivityResult appends it to user to
                // name the upload slot.
                startActivityForResult(intentOpenAlbum, 1);
                
			break;
		case R.id.yangbantu2:
			if (pic2!=0) {
				intent1 = new Intent(this, Show2Activity.class);
				 bundle =new Bundle();
				 bundle.putString("id", pic2+"");
				 bundle.putString("msg1", path2);
				 intent1.putExtras(bundle);
               startActivity(intent1);
			}else {
				Toast.makeText(this, "您没有样板不能预览", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.yangbanup2:
			weishuflag=2;
			 Intent intentOpenAlbum2 = new Intent(
					 Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentOpenAlbum2.setType("image/*");
         startActivityForResult(intentOpenAlbum2, 2);
			break;
		case R.id.yangbantu3:
			if (pic3 !=0) {
				intent1 = new Intent(this, Show2Activity.class);
				 bundle =new Bundle();
				 bundle.putString("id", pic3+"");
				 bundle.putString("msg1", path3);
				 intent1.putExtras(bundle);
              startActivity(intent1);
			}else {
				Toast.makeText(this, "您没有样板不能预览", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.yangbanup3:
			weishuflag=3;
			 Intent intentOpenAlbum3 = new Intent(
					 Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentOpenAlbum3.setType("image/*");
       startActivityForResult(intentOpenAlbum3, 3);
			
			break;
		case R.id.yangbantu4:
			if (pic4 !=0) {
				intent1 = new Intent(this, Show2Activity.class);
				 bundle =new Bundle();
				 bundle.putString("id", pic4+"");
				 bundle.putString("msg1", path4);
				 intent1.putExtras(bundle);
              startActivity(intent1);
			}else {
				Toast.makeText(this, "您没有样板不能预览", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.yangbanup4:
			weishuflag=4;
			 Intent intentOpenAlbum4 = new Intent(
					 Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentOpenAlbum4.setType("image/*");
       startActivityForResult(intentOpenAlbum4, 4);
			
			break;
		case R.id.yangbantu5:
			if (pic5!=0) {
				intent1 = new Intent(this, Show2Activity.class);
				 bundle =new Bundle();
				 bundle.putString("id", pic5+"");
				 bundle.putString("msg1", path5);
				 intent1.putExtras(bundle);
              startActivity(intent1);
			}else {
				Toast.makeText(this, "您没有样板不能预览", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.yangbanup5:
			weishuflag=5;
			 Intent intentOpenAlbum5 = new Intent(
					 Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentOpenAlbum5.setType("image/*");
       startActivityForResult(intentOpenAlbum5,5);
			break;
		case R.id.yangbantu6:
			if (pic6 !=0) {
				intent1 = new Intent(this, Show2Activity.class);
				 bundle =new Bundle();
				 bundle.putString("id", pic6+"");
				 bundle.putString("msg1", path6);
				 intent1.putExtras(bundle);
              startActivity(intent1);
			}else {
				Toast.makeText(this, "您没有样板不能预览", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.yangbanup6:
			weishuflag=6;
			 Intent intentOpenAlbum6 = new Intent(
					 Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentOpenAlbum6.setType("image/*");
       startActivityForResult(intentOpenAlbum6, 6);
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_CANCELED, such as RESULT_OK, goes on to read the picked
		// image.
		if (resultCode != RESULT_CANCELED) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			// Queries the returned content URI, moves to its first row and reads the DATA column
			// to get a file path that BitmapFactory can open.
			Cursor cursor = cr.query(uri, null, null, null, null);
			cursor.moveToFirst();
			cursor.getString(0);
			String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// inSampleSize 2 decodes at half width and half height, so a 4000x3000 photo becomes
			// 2000x1500, a quarter of the pixels.
			options.inSampleSize = 2;
			BitmapFactory.decodeFile(imgPath,
					options);
			try {
				// The temporary file is named with the current milliseconds in the external
				// storage root. It is deleted if decoding fails and in both upload callbacks.
				File file = new File(Environment.getExternalStorageDirectory(),
						System.currentTimeMillis() + ".webp");
				Log.i("11111", Environment.getExternalStorageDirectory() + "");
				OutputStream os = new FileOutputStream(file);
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inJustDecodeBounds = false;
				options2.inSampleSize = 2;
				Bitmap m_bitmap = BitmapFactory.decodeFile(imgPath, options2);
				// decodeFile returns null when the file cannot be decoded; the stream is closed
				// and the empty file removed before returning, so no progress dialog is shown.
				if (m_bitmap == null) {
					os.close();
					file.delete();
					Toast.makeText(YangBanActivity.this, "上传失败", Toast.LENGTH_LONG).show();
					return;
				}
				// Written as WEBP at quality 100, so the stored size depends on the WEBP encoder
				// and the halved resolution.
				m_bitmap.compress(Bitmap.CompressFormat.WEBP, 100, os);
				os.close();
				// Shown only after the file is fully written; each upload callback sends message 1
				// to dismiss it.
				pd = ProgressDialog.show(YangBanActivity.this, null, "上传中，请稍后……");
				RequestParams params = new RequestParams();
				params.addBodyParameter("user", user);
				// The slot key is user followed by the request code, so user "abc" uploading to
				// slot 3 sends "abc3".
				params.addBodyParameter("number", user+requestCode);
				params.addBodyParameter("logintime", logintime);
				params.addBodyParameter("pic", file);
				params.addBodyParameter(
								"token",
								URLEncoder
										.encode(DesUtil.encryptDES(token,
												"CHANGEME")));
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"https://shop.example/App/Index/custompic", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								Log.i("aaaaaaa", msg+error.getExceptionCode());
									// On failure the temp file is removed, the dialog is dismissed
									// through the handler, and a network-unstable toast is shown.
									file.delete();
									Message msgMessage=Message.obtain();
									msgMessage.what=1;
									handler.sendMessage(msgMessage);
									Toast.makeText(YangBanActivity.this, "您当前的网络不稳定",
											Toast.LENGTH_LONG).show();
							
								
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String string = responseInfo.result;
								Log.i("String", string);
								// Deleted before parsing, so the file is gone whatever status
								// comes back.
								file.delete();
								JSONObject json = JSON.parseObject(string);
								   int status = json.getIntValue("status");
									String msg = json.getString("msg");
									// The dialog is dismissed before any status branch, including
									// the ones that finish the activity.
									Message msgMessage=Message.obtain();
									msgMessage.what=1;
									handler.sendMessage(msgMessage);
									if (status == 3) {
										Toast.makeText(YangBanActivity.this, msg,
												Toast.LENGTH_LONG).show();
										SharedPreferences sharedPreferences = getSharedPreferences(
												"YPZP", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putInt("login", 9);
										editor.commit();
										Intent logintent = new Intent(
												YangBanActivity.this,
												MainActivity.class);
										startActivity(logintent);
										finish();
									}
									if (status == 9) {
										Toast.makeText(YangBanActivity.this, msg,
												Toast.LENGTH_LONG).show();
										SharedPreferences sharedPreferences = getSharedPreferences(
												"YPZP", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putInt("login", 9);
										editor.commit();
										Intent logintent = new Intent(
												YangBanActivity.this,
												MainActivity.class);
										startActivity(logintent);
										finish();
									}
									// Status 1 means the upload was accepted; getData then
									// re-fetches the list so the new image appears in its slot.
									if (status==1) {
										yangbanlist.clear();
										getData();
								}
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(YangBanActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
		}

		
	}
	

}
