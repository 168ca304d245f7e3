/*
 * Runs HTTP requests on the shared TaskExecutor pool and hands each outcome back on the main
 * thread through a ResultCallback. requestInternal fetches the body through HttpManager, then
 * either parses it into a ResultCode from payment-style JSON or returns it raw or Gson-mapped to
 * callback.type. Every failure, including an empty body, goes to onError instead of onResponse.
 * getInstance must have run before any delivery, since it creates the main-thread Handler the post
 * methods use.
 */
package com.selrelor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selrelor.sdk.domain.ResultCode;
import com.wancms.tools.gson.Gson;
import com.wancms.tools.network.HttpManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求帮助类
 */
public class RequestHelper
{

	public static RequestHelper instance;
	public static Handler mainHandler;

	public static RequestHelper getInstance()
	{
		if (instance == null)
		{
			synchronized (RequestHelper.class)
			{
				instance = new RequestHelper();
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		return instance;
	}

	/**
	 * post请求
	 */
	public <T> void request(String url, Map<String, Object> params, ResultCallback<T> callback)
	{
		// Plain POST with no ResultCode parsing, so the body is delivered as a String or mapped by
		// Gson.
		requestInternal(false, false, url, params, true, callback);
	}

	public final <T> void requestInternal(final boolean isPlatJson, final boolean isAlipay, final String url,
			final Map<String, Object> params, final boolean isPost, final ResultCallback<T> callback)
	{
		TaskExecutor.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String result = HttpManager.getRequestResult(url, params, null, isPost);
					if (TextUtils.isEmpty(result))
					{
						// An empty or null body counts as a failure, so callers never receive an
						// empty string.
						deliverError(RequestHelper.this, new Exception("返回为空"), callback);
						return;
					}
					if (isPlatJson)
					{
						try
						{
							JSONObject json = new JSONObject(result);
							ResultCode code = new ResultCode();
							if (isAlipay)
							{
								code.parseAlipayJson(json);
							} else
							{
								code.parsePayJson(json);
							}

							deliverResult(RequestHelper.this, code, callback);
						} catch (JSONException e)
						{
							deliverError(RequestHelper.this, e, callback);
							e.printStackTrace();
						}
					} else
					{
						// String callbacks get the raw body untouched; any other type is
						// deserialized, and a parse exception falls to the outer catch.
						if (callback.type == String.class)
						{
							deliverResult(RequestHelper.this, result, callback);
						} else
						{
							Gson gson = new Gson();
							T resultObj = gson.fromJson(result, callback.type);
							deliverResult(RequestHelper.this, resultObj, callback);
						}
					}
				} catch (Exception e)
				{
					deliverError(RequestHelper.this, e, callback);
				}
			}
		});
	}

	public static void deliverResult(RequestHelper instance, Object result, ResultCallback callback)
	{
		instance.postResult(result, callback);
	}

	public static void deliverError(RequestHelper instance, Exception e, ResultCallback callback)
	{
		instance.postError(e, callback);
	}

	public final void postError(final Exception e, final ResultCallback callback)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onError(e);
			}
		});
	}

	public final void postResult(final Object resultObj, final ResultCallback callback)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResponse(resultObj);
			}
		});
	}
}
