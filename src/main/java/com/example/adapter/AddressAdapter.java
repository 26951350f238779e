/*
 * Renders AddressModle entries as rows showing name, phone, combined region, street address and a
 * default marker, and gives each row an edit action and a delete action. Edit packs the row's
 * fields into a Bundle and opens AddAddressActivity. Delete posts the row's id to the server,
 * together with user, logintime and a DES-encrypted, URL-encoded token. The reply's status decides
 * the result: 1 sends what=1 through the handler, while 3 and 9 mark the login as expired in
 * shared preferences and return to MainActivity. The context must be an Activity for that path,
 * because it is cast and finished.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ypzp.AddAddressActivity;
import com.example.ypzp.MainActivity;
import com.example.ypzp.R;
import com.example.ypzp.modle.AddressModle;
import com.example.ypzp.utils.DesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each element is cast to AddressModle by position in getView and in both click listeners, so
	 * the list must hold only that type.
	 */
	private List list;
	private HttpUtils httpUtils;
	private String token;
	private String user;
	private String logintime;
	/**
	 * After a successful delete this is the only signal sent back to the owner.
	 */
	private Handler handler;

	public AddressAdapter(Context context, List list, String token,
			String user, Handler handler, String logintime) {
		this.context = context;
		this.list = list;
		this.token = token;
		this.user = user;
		this.logintime = logintime;
		this.handler = handler;
		// One HttpUtils instance serves every delete request made from this adapter.
		httpUtils = new HttpUtils();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so ids shift when items before a row are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are looked up only when a row is inflated; recycled rows reuse the
		// ViewHolder kept in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_address, null);
			holder.nametv = (TextView) convertView.findViewById(R.id.name);
			holder.phonetv = (TextView) convertView.findViewById(R.id.phone);
			holder.addresstv = (TextView) convertView
					.findViewById(R.id.address1);
			holder.address2tv = (TextView) convertView
					.findViewById(R.id.address2);
			holder.bianjitv = (TextView) convertView.findViewById(R.id.bianji);
			holder.shanchutv = (TextView) convertView
					.findViewById(R.id.shanchu);
			holder.image = (ImageView) convertView.findViewById(R.id.moren_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressModle data = (AddressModle) list.get(position);
		holder.nametv.setText(data.getName());
		holder.phonetv.setText(data.getTel());
		// Province, city and county are joined with no separator, so 'A', 'B' and 'C' display as
		// 'ABC'.
		holder.addresstv.setText(data.getProvince() + data.getCity()
				+ data.getCounty());
		holder.address2tv.setText(data.getAddress());
		// Only the values 0 and 1 change the marker; any other defaulta leaves the visibility the
		// recycled row already had.
		if (data.getDefaulta() == 0) {
			holder.image.setVisibility(View.INVISIBLE);
		}
		if (data.getDefaulta() == 1) {
			holder.image.setVisibility(View.VISIBLE);
		}

		// Listeners are set again on every bind, so a recycled row acts on its current position
		// and not on the position it was first built for.
		holder.bianjitv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddAddressActivity.class);
				Bundle bundle = new Bundle();
				// The model is read from the list at click time through the captured position, so
				// the extras reflect the list's contents when the row is tapped.
				bundle.putInt("id", ((AddressModle) list.get(position)).getAid());
				bundle.putInt("defaulta", ((AddressModle) list.get(position)).getDefaulta());
				bundle.putString("name", ((AddressModle) list.get(position)).getName());
				bundle.putString("phone", ((AddressModle) list.get(position)).getTel());
				// The edit screen receives the combined region text as well as its three separate
				// parts.
				bundle.putString("address", ((AddressModle) list.get(position)).getProvince()+((AddressModle) list.get(position)).getCity()+((AddressModle) list.get(position)).getCounty());
				bundle.putString("address2", ((AddressModle) list.get(position)).getAddress());
				bundle.putString("province", ((AddressModle) list.get(position)).getProvince());
				bundle.putString("city", ((AddressModle) list.get(position)).getCity());
				bundle.putString("county", ((AddressModle) list.get(position)).getCounty());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		holder.shanchutv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user", user);
				params.addBodyParameter("logintime", logintime);
				// The numeric id goes into the request as a string, so aid 42 is sent as '42'.
				params.addBodyParameter("id", ((AddressModle) list
						.get(position)).getAid() + "");
				Log.i("idididid",((AddressModle) list
						.get(position)).getAid() + "");
				// The token is DES-encrypted with a fixed key and then URL-encoded before it is
				// added to the body.
				params.addBodyParameter("token", URLEncoder
						.encode(DesUtil.encryptDES(token, "CHANGEME")));

				String url = "https://shop.example/App/Index/deladdress";
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String errorMsg) {
								// A transport failure only logs the error and shows the
								// network-unstable toast; the list and the login state stay as
								// they were.
								Log.i("aaaaaaa", errorMsg + error.getExceptionCode());
								Toast.makeText(context, "您当前的网络不稳定",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String string = responseInfo.result;
								Log.i("String", string);
								// The body must be a JSON object with an integer status and a
								// string msg. A missing status reads as 0, which matches none of
								// the branches below.
								JSONObject json = JSON.parseObject(string);
								int status = json.getIntValue("status");
								String msg = json.getString("msg");
								Log.i("1111111", msg + status);
								// Status 3 and status 9 are handled the same way: show msg, set
								// 'login' to 9 in the YPZP preferences, open MainActivity and
								// finish the host Activity.
								if (status == 3) {
									Toast.makeText(context, msg,
											Toast.LENGTH_LONG).show();
									// 标记登录失效
									SharedPreferences spf=context.getSharedPreferences("YPZP", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit=spf.edit();
									edit.putInt("login",9);
									// commit writes synchronously, so the flag is stored before
									// the Activity is finished.
									edit.commit();
									Intent logintent = new Intent(context,
											MainActivity.class);
									context.startActivity(logintent);
									((Activity) context).finish();
								}
								if (status == 9) {
									Toast.makeText(context, msg,
											Toast.LENGTH_LONG).show();
									SharedPreferences spf=context.getSharedPreferences("YPZP", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit=spf.edit();
									edit.putInt("login",9);
									edit.commit();
									Intent logintent = new Intent(context,
											MainActivity.class);
									context.startActivity(logintent);
									((Activity) context).finish();
								}
								// The row is not removed from the list here; the what=1 message is
								// the owner's cue to refresh.
								if (status == 1) {
									Toast.makeText(context, msg,
											Toast.LENGTH_LONG).show();
									Message msgMessage=Message.obtain();
									msgMessage.what=1;
									handler.sendMessage(msgMessage);
								}
							}
						});
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views and is stored as the row's tag, so a reused row skips
	 * findViewById.
	 */
	class ViewHolder {
		TextView nametv;
		TextView phonetv;
		TextView addresstv;
		TextView address2tv;
		TextView bianjitv;
		TextView shanchutv;
		ImageView image;
	}

}
