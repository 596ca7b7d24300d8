package com.garvitia.android.others;

import com.CfgIsdk;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebApi
{
	public static WebApi init()
	{
		return new WebApi();
	}
	
	public void doCheckAutoLogin(BoilerplateMain boilerplateMain)
	{
		CfgIsdk.LogCfgIsdk("doCheckAutoLogin");

		String url = "http://sandbox.example/test_mods/rest_api/process.php";
		
		Callback callback = new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				CfgIsdk.LogCfgIsdk("test_OkHttpClient onFailure "+e);
				
				// No answer: the SDK callback gets an empty result
				if(boilerplateMain.InterfaceCallbackSdk_ != null)
				{
					boilerplateMain.InterfaceCallbackSdk_.onCallbackSdk("");
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				final String body = response.body().string();
				CfgIsdk.LogCfgIsdk("test_OkHttpClient onResponse "+body);
				
				// Wrap the response and pass it to the SDK callback
				BoilerplateMain cp_boilerplateMain = new BoilerplateMain();
				cp_boilerplateMain.flag = "doCheckAutoLogin";
				// An HTTP error status is no result: its body stays out of it
				cp_boilerplateMain.url_result = response.isSuccessful() ? body : "";
				
				if(boilerplateMain.InterfaceCallbackSdk_ != null)
				{
					boilerplateMain.InterfaceCallbackSdk_.onCallbackSdk(cp_boilerplateMain.url_result);
				}
			}
		};
		okHttpClient_call(url, callback, null, null);
	}

	public void doTimeTracking(BoilerplateMain boilerplateMain)
	{
		CfgIsdk.LogCfgIsdk("doTimeTracking");

		String url = "http://sandbox.example/test_mods/rest_api/process.php";

		Callback callback = new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				CfgIsdk.LogCfgIsdk("test_OkHttpClient onFailure "+e);
				
				// No answer: the SDK callback gets an empty result
				if(boilerplateMain.InterfaceCallbackSdk_ != null)
				{
					boilerplateMain.InterfaceCallbackSdk_.onCallbackSdk("");
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				final String body = response.body().string();
				CfgIsdk.LogCfgIsdk("test_OkHttpClient onResponse "+body);
				
				// Wrap the response and pass it to the SDK callback
				BoilerplateMain cp_boilerplateMain = new BoilerplateMain();
				cp_boilerplateMain.flag = "doCheckAutoLogin";
				// An HTTP error status is no result: its body stays out of it
				cp_boilerplateMain.url_result = response.isSuccessful() ? body : "";
				
				if(boilerplateMain.InterfaceCallbackSdk_ != null)
				{
					boilerplateMain.InterfaceCallbackSdk_.onCallbackSdk(cp_boilerplateMain.url_result);
				}
			}
		};
		okHttpClient_call(url, callback, null, null);
	}

	public void doClickTracking(BoilerplateMain boilerplateMain)
	{
		CfgIsdk.LogCfgIsdk("doClickTrackings");

		RequestBody rb = new FormBody.Builder()
				.add("name", "AName")
				.add("email", "AnEmail")
				.build();

		String url = "http://sandbox.example/test_mods/rest_api/process.php";
		Callback callback = new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				CfgIsdk.LogCfgIsdk("test_OkHttpClient onFailure "+e);
				
				// No answer: the SDK callback gets an empty result
				if(boilerplateMain.InterfaceCallbackSdk_ != null)
				{
					boilerplateMain.InterfaceCallbackSdk_.onCallbackSdk("");
				}
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				final String body = response.body().string();
				CfgIsdk.LogCfgIsdk("test_OkHttpClient onResponse "+body);
				
				// Wrap the response and pass it to the SDK callback
				BoilerplateMain cp_boilerplateMain = new BoilerplateMain();
				cp_boilerplateMain.flag = "doCheckAutoLogin";
				// An HTTP error status is no result: its body stays out of it
				cp_boilerplateMain.url_result = response.isSuccessful() ? body : "";
				
				if(boilerplateMain.InterfaceCallbackSdk_ != null)
				{
					boilerplateMain.InterfaceCallbackSdk_.onCallbackSdk(cp_boilerplateMain.url_result);
				}
			}
		};
		
		Headers.Builder headerBuilder = new Headers.Builder();
		headerBuilder.add("htest","htesti");
		Headers header = headerBuilder.build();

		Request request = new Request.Builder()
				.url(url)
				.post(rb)
				.cacheControl(CacheControl.FORCE_NETWORK)
				.headers(header)
				.build();

		Request.Builder req = new Request.Builder();
		FormBody.Builder formBody = new FormBody.Builder();
		req.post(formBody.build());
		okHttpClient_call(url, callback, null, request);
	}

	public void doUserTracking(BoilerplateMain boilerplateMain)
	{
		CfgIsdk.LogCfgIsdk("doUserTracking");
		
		String url = "http://sandbox.example/test_mods/rest_api/process.php";
		Callback callback = new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				CfgIsdk.LogCfgIsdk("test_OkHttpClient onFailure "+e);
				
				// No answer: the SDK callback gets an empty result
				if(boilerplateMain.InterfaceCallbackSdk_ != null)
				{
					boilerplateMain.InterfaceCallbackSdk_.onCallbackSdk("");
				}
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				final String body = response.body().string();
				CfgIsdk.LogCfgIsdk("test_OkHttpClient onResponse "+body);
				
				// Wrap the response and pass it to the SDK callback
				BoilerplateMain cp_boilerplateMain = new BoilerplateMain();
				cp_boilerplateMain.flag = "doCheckAutoLogin";
				// An HTTP error status is no result: its body stays out of it
				cp_boilerplateMain.url_result = response.isSuccessful() ? body : "";
				
				if(boilerplateMain.InterfaceCallbackSdk_ != null)
				{
					boilerplateMain.InterfaceCallbackSdk_.onCallbackSdk(cp_boilerplateMain.url_result);
				}
			}
		};
		okHttpClient_call(url, callback, null, null);
	}
	
	public void okHttpClient_call(String url, Callback callback, RequestBody rb, Request req)
	{
		boolean b = callback != null;
		if(b)
		{
			OkHttpClient client = new OkHttpClient();
	
			CfgIsdk.LogCfgIsdk("test_OkHttpClient s_u "+url);
			
			try
			{
				// Without a custom request: GET, or POST when a body is given
				if(req == null)
				{
					if(rb == null)
					{
						req = new Request.Builder()
							.url(url)
							.build();
					}
					else
					{
						req = new Request.Builder()
							.url(url)
							.post(rb)
							.build();
					}
				}
			
				Call call = client.newCall(req);
				call.enqueue(callback);
			}
			catch(Exception e)
			{
				CfgIsdk.LogCfgIsdk("test_OkHttpClient e "+e);
			}
		}
	}
}
