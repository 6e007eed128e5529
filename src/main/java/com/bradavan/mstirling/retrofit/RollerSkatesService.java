/*
 * Sends each of the app's server requests as a POST, parses the JSON reply with Gson and reports
 * it through a ServiceCallBack. getPostValue does the blocking form POST with up to three
 * attempts. getDefaultUrlPostValue fixes its URL to boloyu.php on Constants.HOST, and uploadFile
 * sends a multipart body once. Each callback method starts a new Thread, runs one of these
 * helpers, parses the reply into its own result class and posts onSuccess or onError through
 * App.getHandler(). Calls share no state apart from that handler and Constants.HOST, so they may
 * overlap and their callbacks arrive in the order the requests finish.
 */
package com.bradavan.mstirling.retrofit;

import com.bradavan.mstirling.common.Constants;
import com.bradavan.mstirling.result.Advertisement;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.BindData;
import com.bradavan.mstirling.result.CaptChaResult;
import com.bradavan.mstirling.result.DeviceInfo;
import com.bradavan.mstirling.result.DeviceTrack;
import com.bradavan.mstirling.result.EquipmentListResult;
import com.bradavan.mstirling.result.FamilyList;
import com.bradavan.mstirling.result.FenceResult;
import com.bradavan.mstirling.result.LoginResult;
import com.bradavan.mstirling.result.NewPosition;
import com.bradavan.mstirling.result.OrderResult;
import com.bradavan.mstirling.result.PayHistoryResult;
import com.bradavan.mstirling.result.RegisterResult;
import com.bradavan.mstirling.result.ScheduleResult;
import com.bradavan.mstirling.result.SportData;
import com.bradavan.mstirling.result.TrackDetail;
import com.bradavan.mstirling.result.UpdateData;
import com.bradavan.mstirling.result.UploadImageResult;
import com.bradavan.mstirling.result.UserResult;
import com.bradavan.mstirling.result.Weather;
import com.bradavan.smartshoe.App;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

/**
 * Has only static members and no fields, so every request builds its own OkHttpClient, thread and
 * Gson instance. The callback methods all share one shape and differ only in the class passed to
 * fromJson. setDeviceAdminInfoIcon also differs in its URL and helper. None of them delegates to a
 * common parser, so a change to the shared behaviour (retries, threading, error reporting) has to
 * be made in every copy.
 */
public class RollerSkatesService {

    /**
     * @param strUrl 网络url
     * @param params 需要传参的数据
     * @Title: getPostValue
     * @Description: 上传数据
     */
    static String getPostValue(String strUrl, Map<String, String> params) {
        // Tries the POST at most three times and returns as soon as one attempt yields a non-empty
        // body. For example, if the first attempt times out and the second returns a JSON object,
        // the method returns after two requests and the third is never sent. The HTTP status code
        // is never looked at, so a non-empty error page counts as a result and is handed to the
        // caller's parser.
        for (int i = 0; i < 3; i++) {
            // A fresh client per attempt means no connection pool or setting carries over between
            // attempts or between calls. The timeouts are OkHttp's defaults, so a dead network can
            // take about three timeout periods before the empty string comes back.
            OkHttpClient client = new OkHttpClient();
            // The body is rebuilt from params on every attempt, so each retry sends whatever the
            // map holds at that moment, not a snapshot taken when the call began.
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are dropped rather than sent, because
                // FormBody.Builder.add would throw on a null name or value. A map like {a=1,
                // b=null} posts only a=1, URL-encoded as application/x-www-form-urlencoded.
                if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            RequestBody body = builder.build();
            // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse. That
            // happens outside the try, so it ends the calling thread instead of counting as one
            // failed attempt.
            Request request = new Request.Builder().url(strUrl).post(body).build();

            try {
                // execute() blocks the current thread until the reply arrives or the call fails,
                // which is why every public method runs this on its own background Thread. An
                // IOException lands in the catch and the loop moves on to the next attempt.
                Response response = client.newCall(request).execute();
                // string() reads the entire body into memory as text and closes it, so the full
                // reply exists as one String before any parsing.
                String strResult = response.body().string();
                // An empty body is treated the same as a thrown exception and leads to another
                // attempt; only a body of at least one character ends the loop early.
                if (strResult != null && strResult.length() > 0) {
                    return strResult;
                }
            } catch (Exception e) {
                // The failure is only printed to standard error. The caller learns about it only
                // through the empty string returned after the last attempt.
                e.printStackTrace();
            }
        }
        // Reached only when all three attempts threw or returned an empty body. Callers take this
        // empty string as the signal to call onError with a bare Throwable. Because of this line
        // and the check above, the method never returns null.
        return "";
    }

    /**
     * @param strUrl 网络url
     * @param params 需要传参的数据
     * @Title: uploadFile
     * @Description: 上传文件
     */
    static String uploadFile(String strUrl, Map<String, RequestBody> params, MultipartBody.Part file) {
        // Sends the multipart request exactly once, with no retry loop as in getPostValue. Returns
        // the reply text, or an empty string if anything in the call throws.
        OkHttpClient client = new OkHttpClient();
        // The no-argument builder picks a random boundary, and setType(FORM) makes the body
        // multipart/form-data instead of OkHttp's default multipart/mixed.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (Map.Entry<String, RequestBody> entry : params.entrySet()) {
            // Each map entry becomes a form-data part named by its key with a null filename, so it
            // is sent as a plain field rather than as a file. The media type of each RequestBody
            // is kept as the caller built it.
            builder.addFormDataPart(entry.getKey(), null, entry.getValue());
        }
        // The file part goes in last, after all fields. The caller must build it with its own
        // form-data name and filename, since this method adds no headers to it.
        builder.addPart(file);

        // MultipartBody.Builder.build() needs at least one part; the file part added just above
        // meets that even when params is empty.
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(strUrl).post(requestBody).build();
        // Starts empty so that any failure, including an exception that skips the assignment
        // below, returns an empty string and sends the caller down its error branch.
        String strResult = "";
        try {
            Response response = client.newCall(request).execute();
            strResult = response.body().string();
        } catch (Exception e) {
        }
        return strResult;
    }

    /**
     * 默认使用boloyu的方式访问
     * @param params
     */
    static String getDefaultUrlPostValue(Map<String, String> params){
        // Every callback method except setDeviceAdminInfoIcon posts to this one URL through the
        // same helper, so their requests differ only in the params map. Anything that tells the
        // server which action is wanted must therefore be inside params. The URL is the http
        // scheme, Constants.HOST and the fixed path, with no query string.
        String url = "http://" + Constants.HOST + "/boloyu.php";
        return getPostValue(url, params);
    }


    /**
     * @Title: register
     * @Description: 注册账号
     */
    public static void register(final Map<String, String> params, final ServiceCallBack cb) {
        // Starts a new, unpooled thread because getPostValue blocks. register itself returns at
        // once, before any network work starts, and the outcome arrives only through cb.
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker thread for up to three attempts. The value is either a
                // non-empty reply or the empty string.
                final String strResult = getDefaultUrlPostValue(params);
                // Separates a reply from total network failure: an empty string skips parsing and
                // goes straight to the else branch.
                if (strResult != null && strResult.length() > 0) {
                    // A new Gson per request means nothing is shared between worker threads.
                    Gson gson = new Gson();
                    try {
                        // fromJson throws JsonSyntaxException for text that is not valid JSON for
                        // RegisterResult, and the catch below turns that into onError. Unknown
                        // fields are ignored and missing ones keep their defaults, so any
                        // well-formed JSON object, including a refusal, reaches onSuccess. Callers
                        // must check the parsed fields to tell success from a server-side error.
                        final RegisterResult result = gson.fromJson(strResult, RegisterResult.class);
                        // If the reply is the JSON literal null, fromJson returns null and no
                        // callback fires at all. A null cb likewise makes the call
                        // fire-and-forget.
                        if (result != null && cb != null) {
                            // Wrapping lets every method call the same raw ServiceCallBack. The
                            // receiver must cast getOb() to RegisterResult.
                            final HttpResult<RegisterResult> tResult = new HttpResult<>(result);
                            // Delivery goes through the handler from App.getHandler(), so
                            // onSuccess runs where that handler dispatches, not on this worker. An
                            // exception thrown inside the callback therefore never reaches the
                            // catch below.
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Any exception from parsing, wrapping or posting ends up here. It is
                        // passed to onError together with the unparsed reply, so the caller can
                        // see exactly what the server sent.
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // strResult and e are declared final so the anonymous Runnable
                                    // can capture them.
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The network-failure path: strResult is the empty string from
                                // getPostValue and the Throwable carries no message or cause.
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: captcha
     * @Description: 获取验证码
     */
    public static void captcha(final Map<String, String> params, final ServiceCallBack cb) {
        // Same thread, request and delivery steps as register; only the reply type differs, here
        // CaptChaResult.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final CaptChaResult result = gson.fromJson(strResult, CaptChaResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<CaptChaResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    // The caller hears of a total failure only after the last of three attempts
                    // has failed. With OkHttp's default timeouts, that can be several times longer
                    // than a single request.
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: login
     * @Description: 登录
     */
    public static void login(final Map<String, String> params, final ServiceCallBack cb) {
        // Parses into LoginResult, the same type thirdLogin produces, so one callback
        // implementation can handle either login path.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final LoginResult result = gson.fromJson(strResult, LoginResult.class);
                        if (result != null && cb != null) {
                            // Because cb is a raw ServiceCallBack, nothing checks at compile time
                            // that the caller's callback expects HttpResult<LoginResult>. A
                            // mismatched generic type only fails, with ClassCastException, when
                            // the caller uses getOb().
                            final HttpResult<LoginResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: resetPassword
     * @Description: 重置密码
     */
    public static void resetPassword(final Map<String, String> params, final ServiceCallBack cb) {
        // Parses into the general BaseResult, the type used by most calls here that change
        // something instead of fetching data.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        // Reply fields that BaseResult does not declare are dropped during
                        // parsing, so any extra data the server returns never reaches the
                        // callback.
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: changePassword
     * @Description: 修改密码
     */
    public static void changePassword(final Map<String, String> params, final ServiceCallBack cb) {
        // Apart from the params the caller supplies, this sends the same request as resetPassword:
        // same URL, same helper, and a reply parsed into BaseResult.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    // An empty reply body and a network failure look the same here. Both leave
                    // strResult empty and produce a Throwable with no message.
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: getUserInfo
     * @Description: 获取用户数据
     */
    public static void getUserInfo(final Map<String, String> params, final ServiceCallBack cb) {
        // A fetch whose reply becomes a UserResult, handed over as HttpResult<UserResult>.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final UserResult result = gson.fromJson(strResult, UserResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<UserResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // The exception here is usually Gson's JsonSyntaxException, for example
                        // when the server answers with an HTML page instead of JSON.
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: setUserInfo
     * @Description: 更新用户数据
     */
    public static void setUserInfo(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. There is no ordering between this and getUserInfo, since each runs
        // on its own thread; a read started right after this write may finish first.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: feedback
     * @Description: 意见反馈
     */
    public static void feedback(final Map<String, String> params, final ServiceCallBack cb) {
        // Posts the params map and reports a BaseResult. Each entry travels as one URL-encoded
        // form field, and nothing here limits the length of the text sent.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * @Title: uploadFile
     * @Description: 上传图片
     */
    public static Observable<BaseResult> uploadFile(@PartMap Map<String, RequestBody> params,
                                                    @Part MultipartBody.Part file) {
        return null;
    }

    /**
     * @Title: getEquipmentList
     * @Description: 设备列表
     */
    public static void getEquipmentList(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into EquipmentListResult. If a field in the JSON has a different
        // shape than the class declares, for example a string where an object is expected,
        // fromJson throws and the catch reports onError.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final EquipmentListResult result = gson.fromJson(strResult, EquipmentListResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<EquipmentListResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: bindData
     * @Description: 绑定数据
     */
    public static void bindData(final Map<String, String> params, final ServiceCallBack cb) {
        // Parses into BindData rather than BaseResult, so the callback receives
        // HttpResult<BindData>. Its counterpart unBindData reports only a BaseResult.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BindData result = gson.fromJson(strResult, BindData.class);
                        if (result != null && cb != null) {
                            final HttpResult<BindData> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: unBindData
     * @Description: 取消绑定
     */
    public static void unBindData(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. A null cb still sends the request, so passing null performs the
        // call with no report of its outcome.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: getDeviceInfo
     * @Description: 获取设备信息
     */
    public static void getDeviceInfo(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into DeviceInfo. Threads started here are neither tracked nor
        // cancellable: once started, the request runs to completion and cb is called even if the
        // caller no longer needs the answer.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final DeviceInfo result = gson.fromJson(strResult, DeviceInfo.class);
                        if (result != null && cb != null) {
                            final HttpResult<DeviceInfo> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: setDeviceInfo
     * @Description: 设置设备信息
     */
    public static void setDeviceInfo(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. Only the params map distinguishes this request from
        // getDeviceInfo's, since both post to the same URL through the same helper.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: setDeviceInfoIcon
     * @Description: 设置设备图标
     */
    public static Observable<BaseResult> setDeviceInfoIcon(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file) {
        return null;
    }

    /**
     * @Title: setDeviceUpLoadType
     * @Description: 设置设备数据上传
     */
    public static void setDeviceUpLoadType(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. If an attempt fails after the server has already handled it, the
        // next attempt sends the same form again, so the server may receive this setting more than
        // once.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: setDeviceSleepType
     * @Description: 设置设备休眠
     */
    public static void setDeviceSleepType(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. Handler.post queues each Runnable, so the callback runs only after
        // whatever is already waiting on that handler.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: getDeviceFamilyList
     * @Description: 家庭成员列表
     */
    public static void getDeviceFamilyList(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into FamilyList and passed to onSuccess as HttpResult<FamilyList>.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final FamilyList result = gson.fromJson(strResult, FamilyList.class);
                        if (result != null && cb != null) {
                            final HttpResult<FamilyList> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: deviceFamilyOperation
     * @Description: 家庭成员相关操作
     */
    public static void deviceFamilyOperation(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. The request carries nothing but params, so any distinction between
        // different member actions has to be inside that map.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: deviceSetLightType
     * @Description: 设置设备灯光模式
     */
    public static void deviceSetLightType(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. JSON parsing happens on this worker thread, so only the finished
        // object crosses to the handler's thread.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: setDeviceAdminInfoIcon
     * @Description: 设备管理者头像上传
     */
    public static void setDeviceAdminInfoIcon(final Map<String, RequestBody> params,
                                              final MultipartBody.Part file,
                                              final ServiceCallBack cb) {
        // The one callback method here that sends a file. It posts a multipart body through
        // uploadFile to fileupload.php instead of a form to boloyu.php, and parses the reply into
        // UploadImageResult.
        new Thread() {
            @Override
            public void run() {
                // Built here instead of through getDefaultUrlPostValue, because that helper is
                // fixed to boloyu.php and to form encoding.
                String url = "http://" + Constants.HOST + "/fileupload.php";
                // uploadFile makes a single attempt, so one network error already leads to the
                // else branch and onError with a bare Throwable. The form calls, by contrast,
                // retry up to three times.
                final String strResult = uploadFile(url, params, file);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        // The callback receives HttpResult<UploadImageResult>, built from the
                        // upload endpoint's reply.
                        final UploadImageResult result = gson.fromJson(strResult, UploadImageResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<UploadImageResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: getDeviceStep
     * @Description: 获取运动步数
     */
    public static void getDeviceStep(final Map<String, String> params, final ServiceCallBack cb) {
   // The reply is parsed into SportData. params is read on the worker thread, not when this method
   // is called, so changes the caller makes to the map afterwards can still end up in the request.
   new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final SportData result = gson.fromJson(strResult, SportData.class);
                        if (result != null && cb != null) {
                            final HttpResult<SportData> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: deviceNewPosition
     * @Description: 获取设备最新位置
     */
    public static void deviceNewPosition(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into NewPosition. Each call is a single request, so repeated polling
        // means calling this again, and each call starts yet another thread.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final NewPosition result = gson.fromJson(strResult, NewPosition.class);
                        if (result != null && cb != null) {
                            final HttpResult<NewPosition> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: accuratePosition
     * @Description: 设备精准定位
     */
    public static void accuratePosition(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into BaseResult, so only that class's fields reach the callback; any
        // other data in the reply is dropped.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: getFence
     * @Description: 手机端获取电子围栏数据
     */
    public static void getFence(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into FenceResult. setFence, setDeviceFence, setFenceSwitch and
        // deleteFence all parse into BaseResult, so this is the one fence call that hands back
        // FenceResult.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final FenceResult result = gson.fromJson(strResult, FenceResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<FenceResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: setFence
     * @Description: 手机端设置围栏数据
     */
    public static void setFence(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. params is a flat Map<String, String>, so any nested data must be
        // encoded into strings by the caller before it is posted.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: setDeviceFence
     * @Description: 设备手环设置围栏
     */
    public static void setDeviceFence(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. The request differs from setFence only in params, since both use
        // the same URL and helper.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: setFenceSwitch
     * @Description: 设备手环打开或关闭围栏
     */
    public static void setFenceSwitch(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. The form fields go out in the map's iteration order; with a
        // HashMap that is not the order in which they were put.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: getDeviceTrack
     * @Description: 获取设备行走轨迹
     */
    public static void getDeviceTrack(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into DeviceTrack. getTrackDetail parses the same endpoint's reply
        // into a separate TrackDetail type.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final DeviceTrack result = gson.fromJson(strResult, DeviceTrack.class);
                        if (result != null && cb != null) {
                            final HttpResult<DeviceTrack> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: getTrackDetail
     * @Description: 获取设备轨迹详情
     */
    public static void getTrackDetail(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into TrackDetail. getPostValue reads the whole reply into a String
        // before parsing starts, so memory use grows with the size of the reply.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final TrackDetail result = gson.fromJson(strResult, TrackDetail.class);
                        if (result != null && cb != null) {
                            final HttpResult<TrackDetail> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @Title: deviceShutdown
     * @Description: 设备关机
     */
    public static void deviceShutdown(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. The method returns before the request is even sent, so returning
        // from deviceShutdown says nothing about the outcome; only the callback does.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: getWeather
     * @Description: 获取天气预报
     */
    public static void getWeather(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into Weather. Nothing is added to the request here, so any place or
        // time the caller wants must already be in params.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final Weather result = gson.fromJson(strResult, Weather.class);
                        if (result != null && cb != null) {
                            final HttpResult<Weather> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: sendInvitationSms
     * @Description: 发送邀请码
     */
    public static void sendInvitationSms(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. getPostValue skips null values, so a field whose value is null is
        // left out of the form rather than sent empty.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: thirdLogin
     * @Description: 第三方登录
     */
    public static void thirdLogin(final Map<String, String> params, final ServiceCallBack cb) {
        // Parses into LoginResult like login; the two requests differ only in the params the
        // caller provides.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final LoginResult result = gson.fromJson(strResult, LoginResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<LoginResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }

    /**
     * @Title: updateApp
     * @Description: 更新软件
     */
    public static void updateApp(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into UpdateData. This method only fetches that object; nothing here
        // downloads or installs anything.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final UpdateData result = gson.fromJson(strResult, UpdateData.class);
                        if (result != null && cb != null) {
                            final HttpResult<UpdateData> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();


    }


    /**
     * @Title: deleteFence
     * @Description: 删除围栏
     */
    public static void deleteFence(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. A getFence started afterwards on another thread may finish before
        // this one, so its result can still include the fence being deleted.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * @Title: getAdvertisement
     * @Description: 获取广告图片
     */
    public static void getAdvertisement(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into Advertisement. Nothing beyond the JSON reply is downloaded
        // here.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final Advertisement result = gson.fromJson(strResult, Advertisement.class);
                        if (result != null && cb != null) {
                            final HttpResult<Advertisement> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * @Title: doSchedule
     * @Description: 日程相关操作
     */
    public static void doSchedule(final Map<String, String> params, final ServiceCallBack cb) {
        // Every call is parsed into ScheduleResult, whatever action params selects, so callers
        // always receive HttpResult<ScheduleResult>.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final ScheduleResult result = gson.fromJson(strResult, ScheduleResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<ScheduleResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * @Title: doWithAuthor
     * @Description: 授权相关操作
     */
    public static void doWithAuthor(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. An exception thrown by getDefaultUrlPostValue itself, such as one
        // from a null params map, happens outside the try and ends this thread without any
        // callback.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * @Title: getPayOrder
     * @Description: 创建支付订单
     */
    public static void getPayOrder(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into OrderResult. A failed attempt is retried with the same form, so
        // a request that reached the server but lost its reply is sent again and the server sees
        // it twice.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final OrderResult result = gson.fromJson(strResult, OrderResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<OrderResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * @Title: getPayHistory
     * @Description: 获取支付记录
     */
    public static void getPayHistory(final Map<String, String> params, final ServiceCallBack cb) {
        // The reply is parsed into PayHistoryResult. Like every method here, this keeps no cache,
        // so each call goes to the network.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final PayHistoryResult result = gson.fromJson(strResult, PayHistoryResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<PayHistoryResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * @Title: submitException
     * @Description: 提交异常反馈
     */
    public static void submitException(final Map<String, String> params, final ServiceCallBack cb) {
        // Reports a BaseResult. Like the rest, this runs on its own thread, so it can be called
        // from any thread; the report is lost if the process ends before the request completes.
        new Thread() {
            @Override
            public void run() {
                final String strResult = getDefaultUrlPostValue(params);
                if (strResult != null && strResult.length() > 0) {
                    Gson gson = new Gson();
                    try {
                        final BaseResult result = gson.fromJson(strResult, BaseResult.class);
                        if (result != null && cb != null) {
                            final HttpResult<BaseResult> tResult = new HttpResult<>(result);
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onSuccess(tResult);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (cb != null) {
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onError(strResult, e);
                                }
                            });
                        }
                    }
                } else {
                    if (cb != null) {
                        App.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onError(strResult, new Throwable());
                            }
                        });
                    }
                }
            }
        }.start();
    }


    /**
     * 请求结果回调
     */
    public interface ServiceCallBack<T extends HttpResult> {

        /**
         * Called through App.getHandler() with the parsed reply wrapped in HttpResult. The type
         * inside depends on which request method was used, for example HttpResult<LoginResult>
         * from login or thirdLogin.
         */
        void onSuccess(T result);

        /**
         * Called through the same handler in two cases. When JSON parsing fails, it gets the raw
         * reply and the parsing exception. When no non-empty reply arrived, it gets an empty
         * string and a bare Throwable. Neither callback fires when cb is null or the reply parses
         * to null.
         */
        void onError(String strResult,Throwable e);
    }

    /**
     * 请求结果包装
     **/
    public static class HttpResult<T> {

        /**
         * Holds what fromJson returned; the request methods never wrap a null result because they
         * check for null first.
         */
        private T ob;

        public HttpResult(T t) {
            ob = t;
        }

        public T getOb() {
            return ob;
        }

        /**
         * Replaces the wrapped object. The request methods above never call this, so a callback
         * sees the parsed object unless something else changes it.
         */
        public void setOb(T t) {
            this.ob = t;
        }
    }
}
