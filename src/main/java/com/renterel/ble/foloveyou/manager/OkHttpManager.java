/*
 * Wraps OkGo to send HTTP requests and decode replies into BaseResponce subclasses. okHttpRequest
 * appends query parameters to the URL and adds a bearer Authorization header when UserManager
 * reports a login. It then calls executeByOkHttp, which builds a GET, POST, PUT or DELETE request
 * with a JSON or form body, while okHttpFileUpload takes a similar header path into a POST with a
 * file part. Each request is tagged with the context and handled by MyAbsCallback, which parses
 * the body with Gson, routes it to the caller's OkHttpCallBack and logs the user out on a "401"
 * status.
 */
package com.renterel.ble.foloveyou.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.BodyRequest;
import com.lzy.okgo.request.base.Request;
import com.renterel.ble.foloveyou.interface_.OkHttpCallBack;
import com.renterel.ble.foloveyou.responce.BaseResponce;
import com.renterel.ble.foloveyou.tool.CommToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

public class OkHttpManager
{
    /**
     * 通过okGo 请求json
     *
     * @param context
     */
    public static void okHttpRequest_Json(Context context, HttpMethod method, String url, Map<String, Object> params,
                                          Map<String, Object> headers, Map<String, Object> bodyMap, Class<? extends BaseResponce> clazz,
                                          OkHttpCallBack okHttpCallBack)
    {
        // Always asks for a JSON body; for GET the body map is not used.
        okHttpRequest(context, method, url, params, headers, bodyMap, clazz, okHttpCallBack, true);
    }

    public static void okHttpRequest(Context context, HttpMethod method, String url, Map<String, Object> params,
                                     Map<String, Object> headers, Map<String, Object> bodyMap,
                                     Class<? extends BaseResponce> clazz, OkHttpCallBack okHttpCallBack, boolean isJson)
    {
        //拼接params
        if (params != null && params.size() > 0)
        {
            if (!url.contains("?"))
            {
                url += "?";
            }
            String paramsUrl = "";
            // Pairs follow the map's own iteration order, so a HashMap gives no fixed order.
            for (String key : params.keySet())
            {
                if (params.get(key) == null)
                    continue;
                if (TextUtils.isEmpty(params.get(key).toString()))
                    continue;
                paramsUrl += key + "=";
                paramsUrl += URLEncoder.encode(params.get(key).toString());
                paramsUrl += "&";
            }

            // Trims the last separator; if every value was skipped, paramsUrl stays empty and the
            // URL keeps the bare trailing ? added above.
            if (paramsUrl.endsWith("&"))
            {
                paramsUrl = paramsUrl.substring(0, paramsUrl.length() - 1);
            }
            // A URL that already holds a query gets "&" before the new pairs.
            if (!paramsUrl.isEmpty() && !url.endsWith("?") && !url.endsWith("&"))
            {
                url += "&";
            }
            url += paramsUrl;
        }


        // A null map is replaced so the token can be added; a non-null map from the caller is
        // written into directly.
        if (headers == null)
        {
            headers = new HashMap<>();
        }

        if (UserManager.isLogin(context))
        {
            // A caller-supplied Authorization header takes precedence over the stored token; the
            // key match is case-sensitive.
            if (!headers.containsKey("Authorization"))
            {
                //登录的信息放到header里面
                headers.put("Authorization", "bearer " + UserManager.getToken(context));
            }
        }

        // bodyMap becomes the request body; the query params were already folded into url above.
        executeByOkHttp(method, context, url, bodyMap, headers, clazz, okHttpCallBack, isJson);
    }

    /**
     * 单个文件上传
     *
     * @param context
     * @param url
     * @param headers
     * @param params
     * @param file
     * @param clazz
     * @param okHttpCallBack
     */
    public static void okHttpFileUpload(Context context, String url, Map<String, Object> headers, Map<String, Object> params,
                                        File file, Class<? extends BaseResponce> clazz, OkHttpCallBack okHttpCallBack)
    {
        // Unlike okHttpRequest, this overwrites any Authorization the caller set whenever a user
        // is logged in.
        if (headers == null)
        {
            headers = new HashMap<>();
        }
        if (UserManager.isLogin(context))
        {
            headers.put("Authorization", "bearer " + UserManager.getToken(context));
        }

        uploadByOkhttp(context, url, headers, params, clazz, file, okHttpCallBack);
    }


    private static void uploadByOkhttp(Context context, String url, Map<String, Object> headers, Map<String, Object> params,
                                       Class<? extends BaseResponce> clazz, File file, OkHttpCallBack okHttpCallBack)
    {

        BodyRequest request = OkGo.post(url).tag(context);

        if (headers != null && headers.size() > 0)
        {
            for (String key : headers.keySet())
            {
                // Header values must be Strings; any other type makes this cast throw, and nothing
                // in this method catches it.
                String value = (String) headers.get(key);
                request.getHeaders().put(key, value);
            }
        }

        if (file != null)
        {
            // The file goes under the part name "upload"; a null file sends only the text params.
            request.addFileParams("upload", Arrays.asList(file));
        }

        if (params != null)
        {
            for (String key : params.keySet())
            {
                // Same String rule as for headers; null or empty values are left out of the
                // request.
                String value = (String) params.get(key);
                if (!TextUtils.isEmpty(value))
                {
                    request.params(key, value);
                }

            }
        }


        request.execute(new MyAbsCallback(context, request, clazz, okHttpCallBack));
    }


    /**
     * 通过okhttp 执行请求
     *
     * @param method
     * @param context
     * @param url
     */
    private static void executeByOkHttp(HttpMethod method, Context context, String url, Map<String, Object> bodyParams,
                                        Map<String, Object> headers, Class<? extends BaseResponce> clazz, OkHttpCallBack okHttpCallBack,
                                        boolean isJson)
    {
        try
        {
            // A method other than GET, POST, PUT or DELETE leaves this null, so its first use
            // below throws into the catch and the caller gets onFailure(null).
            Request request = null;

            if (HttpMethod.GET == method)
            {
                request = OkGo.get(url).tag(context);
            } else
            {
                if (HttpMethod.POST == method)
                {
                    request = OkGo.post(url).tag(context);
                } else if (HttpMethod.PUT == method)
                {
                    request = OkGo.put(url).tag(context);
                } else if (HttpMethod.DELETE == method)
                {
                    request = OkGo.delete(url).tag(context);
                }

                // GET 请求不带请求体
                if (isJson)
                {
                    // Values keep their JSON types here, unlike the form branch, which accepts
                    // only Strings.
                    Gson gson = new Gson();
                    String json = gson.toJson(bodyParams);
                    ((BodyRequest) request).upJson(json);
                } else
                {

                    // Form branch: values must be Strings and empty ones are left out; a null map
                    // gives an empty form body.
                    FormBody.Builder mBuilder = new FormBody.Builder();
                    if (bodyParams != null)
                    {
                        for (String key : bodyParams.keySet())
                        {
                            String value = (String) bodyParams.get(key);
                            if (!TextUtils.isEmpty(value))
                            {
                                mBuilder.add(key, value);
                            }

                        }
                    }
                    ((BodyRequest) request).upRequestBody(mBuilder.build());
                }
            }

            // Non-String header values make the cast below throw, which the catch turns into
            // onFailure(null).
            if (headers != null && headers.size() > 0)
            {
                for (String key : headers.keySet())
                {
                    String value = (String) headers.get(key);
                    request.getHeaders().put(key, value);
                }
            }
            // The catch covers only building and starting the request; replies and network errors
            // arrive later through MyAbsCallback.
            request.execute(new MyAbsCallback(context, request, clazz, okHttpCallBack));

        } catch (Exception e)
        {
            e.printStackTrace();
            if (okHttpCallBack != null)
            {
                okHttpCallBack.onFailure(null);
            }
        }
    }

    static class MyAbsCallback extends AbsCallback<BaseResponce>
    {
        Context context;
        OkHttpCallBack callBack;
        Request request;
        int times = 0;
        Class<? extends BaseResponce> responseClass;

        public MyAbsCallback(Context context, Request request, Class<? extends BaseResponce> responseClass, OkHttpCallBack callBack)
        {
            this.request = request;
            this.context = context;
            this.responseClass = responseClass;
            this.callBack = callBack;
        }

        @Override
        public BaseResponce convertResponse(okhttp3.Response response) throws Throwable
        {
            // The body stream is read once here; the raw text is kept on the returned object's
            // result field.
            String result = response.body().string();
            BaseResponce responce;
            // If the body does not fit responseClass, Gson throws and the plain BaseResponce parse
            // is tried; if that also fails, the exception leaves this method. An empty body makes
            // Gson return null, so the result assignment below throws.
            if (responseClass != null)
            {
                try
                {
                    responce = new Gson().fromJson(result, responseClass);
                } catch (Exception e)
                {
                    responce = new Gson().fromJson(result, BaseResponce.class);
                    e.printStackTrace();
                }
            } else
            {
                // Without a response class any reply counts as success, and only the raw text is
                // returned.
                responce = new BaseResponce();
                responce.status = BaseResponce.Status_Success;
            }
            responce.result = result;
            return responce;
        }

        @Override
        public void onSuccess(Response<BaseResponce> response)
        {
            if (callBack == null)
                return;
            //200 解析
            BaseResponce responce = response.body();
            // Exceptions thrown inside the caller's onSuccess are caught here too and reported
            // through onFailure on the same callback.
            try
            {
                if (responce == null)
                {
                    callBack.onFailure(responce);
                } else if ("401".equals(responce.status))
                {
                    //登录状态错误  重新登录
                    callBack.onFailure(responce);
                    // The caller hears the failure first; then the stored token and user info are
                    // cleared and Event_Logout is posted before showLogin runs.
                    CommToast.showToast(context, "登录状态已失效，请重新登录");
                    UserManager.logout(context);
                    UserManager.showLogin((Activity) context);
                } else
                    callBack.onSuccess(responce);

            } catch (Exception e)
            {
                e.printStackTrace();
                callBack.onFailure(responce);
            }

        }


        @Override
        public void onError(Response<BaseResponce> response)
        {
            // Calls the base class first; the body may be null here, and any exception from the
            // caller's onFailure is swallowed.
            super.onError(response);
            try
            {
                BaseResponce responce = response.body();
                if (callBack != null)
                {
                    callBack.onFailure(responce);
                }
            } catch (Exception e)
            {
            }
        }
    }
}
