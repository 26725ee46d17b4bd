/*
 * Wraps a Retrofit service interface so the rest of the app can reach several backend hosts
 * through plain blocking calls. The constructor builds one Retrofit, and one service proxy, for
 * each base URL from BaseUrlHolder, and keys both maps by that URL string. Most methods look up a
 * proxy with a urlHolder getter, call execute(), which runs on the calling thread, and check the
 * reply with isResponseValid. Some methods instead call createServiceApi, which builds a fresh
 * client for each call. Failures come back as null, or as a ResponseApp/ResponseArrayApp wrapper
 * holding a parsed error or the caught exception.
 */
package com.talnemex.tele2.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galbero.logger.Logger;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talnemex.tele2.models.app.AppMenuItem;
import com.talnemex.tele2.models.app.BannerInfoBradbury;
import com.talnemex.tele2.models.app.BaseUrlHolder;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.LocalTimeZone;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.models.bradbury.ConfigParam;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.Msisdn;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.models.bradbury.RequiredAppVersion;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.models.ivi.AppVersionIvi;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.NoMoneyException;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.talnemex.tele2.util.network.InstallIdInterceptor;
import com.talnemex.tele2.util.network.RetrofitUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

public class BradburyApiClient extends BradburyDataProvider {
	/**
	 * One service proxy per base URL string, filled by the constructor. Lookups through urlHolder
	 * getters need those URLs to be keys here.
	 */
	private Map<String, BradburyServiceApi> serviceApis = new HashMap<>();
	/**
	 * Kept after construction so that error bodies can be decoded with the converters of the
	 * Retrofit that belongs to a given base URL.
	 */
	private Map<String, Retrofit> retrofits;
	/**
	 * Supplies the base-URL strings used as keys into both maps, so it must be the same holder
	 * that the Retrofits were created from.
	 */
	private final BaseUrlHolder urlHolder;
    @NonNull
    private final Logger logger;

	/**
	 * Builds one Retrofit per base URL through RetrofitUtils, then creates a BradburyServiceApi
	 * proxy from each one under the same key. The map is sized to the number of Retrofits because
	 * there is exactly one proxy per entry.
	 */
	public BradburyApiClient(Context context, BaseUrlHolder baseUrlHolder, String appKey, String deviceId, @NonNull Logger logger) {
		super(context, appKey, deviceId);
		urlHolder = baseUrlHolder;
        this.logger = logger;
		retrofits = RetrofitUtils.createRetrofits(context, baseUrlHolder, logger);
		serviceApis  = new HashMap<>(retrofits.size());
		for(Map.Entry<String, Retrofit> entry: retrofits.entrySet()) {
			BradburyServiceApi serviceApi = entry.getValue().create(BradburyServiceApi.class);
			serviceApis.put(entry.getKey(), serviceApi);
		}
	}

	/**
	 * Returns the server's programme list for one channel, requested with the device's UTC offset,
	 * or null when the response is invalid or parsing or I/O fails.
	 */
	@Override
	public List<EpgItem> getEpg(String channelId) {
		List<EpgItem> res = null;
		try {
			String offset = getUtcOffsetString();
			Response<ResponseArrayApp<EpgItem>> response = serviceApis.get(urlHolder.getEpgUrl()).requestEpg(channelId, offset).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public List<EpgItem> getCurrentEpg(String ids, long periodFrom, int periodPast, int periodFuture) {
		List<EpgItem> res = null;
		try {
			String offset = getUtcOffsetString();
			Response<ResponseApp<Map<String, List<EpgItem>>>> response = serviceApis.get(urlHolder.getEpgUrl()).requestCurrentEpg(ids, periodFrom, periodPast, periodFuture, offset).execute();
			if (isResponseValid(response)) {
				Map<String, List<EpgItem>> results = response.body().getResult();
				if (results != null && !results.isEmpty()) {
					res = results.get(ids);
				}
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public List<BannerInfoBradbury> getBanners() {
		List<BannerInfoBradbury> res = null;
		try {
			Response<ResponseArrayApp<BannerInfoBradbury>> response = serviceApis.get(urlHolder.getScreenUrl()).requestBanners(getDeviceId()).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public PageScreen getPageScreen(String id) {
		PageScreen res = null;
		try {
			Response<ResponseApp<PageScreen>> response = serviceApis.get(urlHolder.getScreenUrl()).requestPageScreen(getDeviceId(), id).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public ResponseArrayApp<AppMenuItem> getMenu(String layout) {
		// Starts as an empty string so the contains() check in the catch block also works when the
		// failure happened before any body was read.
		String body = "";
		try {
			Response<ResponseBody> response = serviceApis.get(urlHolder.getScreenUrl()).requestMenu(getDeviceId()).execute();
			if (isResponseValid(response)) {
				// string() consumes the body stream, so it is read only once and kept in body for
				// both parsing and the check below.
				body = Strings.nullToEmpty(response.body().string());
				return new Gson().fromJson(body, new TypeToken<ResponseArrayApp<AppMenuItem>>() {}.getType());
			}
			// Reached only when the response was not valid; the helper reacts to an
			// unavailable-for-legal-reasons reply before the empty wrapper is returned.
			LegalRestrictionHelper.handleUnavailableResponse(getContext(), response);
		} catch (JsonSyntaxException| IOException e) {
			// a payment page instead of JSON means the account has run out of money
			if (e instanceof JsonSyntaxException
					&& body.contains("<title>\u041f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 \u0441\u0447\u0435\u0442\u0430 \u0431\u0435\u0437 \u043a\u043e\u043c\u0438\u0441\u0441\u0438\u0438</title>")) {
				// The exception is reported to crash reporting and also stored in the returned
				// wrapper, so callers can tell this case apart from a generic parse error.
				NoMoneyException noMoneyException = new NoMoneyException();
				CrashReporter.logException(noMoneyException);
				return new ResponseArrayApp<>(noMoneyException);
			}
			CrashReporter.logException(e);
			return new ResponseArrayApp<>(e);
		}
		return new ResponseArrayApp<>();
	}
	
	@Override
	public boolean isLiked(String feedbackType, String json) {
		boolean res = false;

		try {
			Response<ResponseApp<Boolean>> response = serviceApis.get(urlHolder.getTele2Url()).sendFeedback(feedbackType, json).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException | IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public List<EpgItem> getEpgByChannel(String id, long periodFrom, long periodTo) {
		List<EpgItem> res = null;
		try {
			String offset = getUtcOffsetString();
			Response<ResponseApp<List<EpgItem>>> response = serviceApis.get(urlHolder.getEpgUrl()).requestEpgByChannel(id, periodFrom, periodTo, offset).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public List<ChannelItem> getLiveChannels() {
		List<ChannelItem> res = null;
		try {
			String offset = getUtcOffsetString();
			Response<ResponseArrayApp<ChannelItem>> response = serviceApis.get(urlHolder.getEpgUrl()).requestLive(offset).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (NumberFormatException | JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	/**
	 * Builds the offset string sent with EPG requests from the stored time zone, falling back to 0
	 * when none is saved. Milliseconds are converted to whole hours, truncating, and then padded
	 * to two digits. For example, 10800000 gives "+03", -18000000 gives "-05" (DecimalFormat adds
	 * the minus sign itself), 19800000 gives "+05", and no stored zone gives "+00".
	 */
	private String getUtcOffsetString() {
		LocalTimeZone timeZone = AppPreferences.getTimeZone(getContext());
		int offsetInMillis = timeZone != null ? timeZone.getRawOffset() : 0;
		return String.format("%1$s%2$s", offsetInMillis >= 0 ? "+" : "",
			new DecimalFormat("00").format(TimeUnit.HOURS.convert(offsetInMillis, TimeUnit.MILLISECONDS)));
	}

	@Override
	public LikeInfo addLike2(String name, String type, String unique, int index) {
		LikeInfo res = null;
		try {
			Response<ResponseApp<LikeInfo>> response = serviceApis.get(urlHolder.getLikeUrl()).addLike(name, unique, type, new AppVersionIvi(index)).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public boolean removeLike2(String name, String type, String unique) {
		boolean res = false;
		try {
			Response<ResponseApp<Boolean>> response = serviceApis.get(urlHolder.getLikeUrl()).removeLike(name, unique, type).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public ResponseArrayApp<LikeInfo> getLikedItemsByType(String unique) {
		ResponseArrayApp<LikeInfo> responseArrayApp = new ResponseArrayApp<>();
		try {
			Response<ResponseArrayApp<LikeInfo>> response = serviceApis.get(urlHolder.getLikeUrl()).requestLikedItems(unique, "live").execute();
			if (isResponseValid(response)) {
				responseArrayApp.setHeaders(response.headers());
				responseArrayApp.setResult(response.body().getResult());
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			responseArrayApp.setException(e);
		}
		return responseArrayApp;
	}

	@Override
	public ResponseArrayApp<LikeInfo> getLikedItems(String unique, String type) {
		ResponseArrayApp<LikeInfo> responseArrayApp = new ResponseArrayApp<>();
		try {
			Response<ResponseArrayApp<LikeInfo>> response = serviceApis.get(urlHolder.getLikeUrl()).requestLikedItems(unique, type).execute();
			if (isResponseValid(response)) {
				responseArrayApp.setHeaders(response.headers());
				responseArrayApp.setResult(response.body().getResult());
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			responseArrayApp.setException(e);
		}
		return responseArrayApp;
	}

	@Override
	public Msisdn getMsisdn() {
		Msisdn res = null;
		try {
			Response<ResponseApp<Msisdn>> response = serviceApis.get(urlHolder.getTele2Url()).requestMsisdn().execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			} else {
				LegalRestrictionHelper.handleUnavailableResponse(getContext(), response);
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public ResponseApp<Boolean> makeReadMessage2(String messageId) {
		ResponseApp<Boolean> response = null;
		try {
			response = new ResponseApp<>();
			Msisdn msisdnParam = new Msisdn(messageId);
			Response retrofitResponse = serviceApis.get(urlHolder.getTele2Url()).requestPassword(getAppKey(), msisdnParam).execute();
			if(retrofitResponse != null) {
                if(isResponseValid(retrofitResponse)) {
                    response.setResult(((ResponseApp<Boolean>) retrofitResponse.body()).getResult());
                } else {
					LegalRestrictionHelper.handleUnavailableResponse(getContext(), retrofitResponse);
                    // Error bodies are decoded through the account host's shared Retrofit, so its
                    // converters must match the server's error format.
                    response.setError(RetrofitUtils.parseErrorResponse(retrofitResponse,
                            retrofitResponse.code(), retrofits.get(urlHolder.getTele2Url())));
                }

            } else {
				// A null Retrofit response maps to a null return value, not to an empty wrapper.
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			response = new ResponseApp<>(e);
		}
		return response;
	}

	@Override
	public ResponseApp<UserInfo> requestUserInfo2(DeviceRegistrationModel deviceRegistrationModel) {
		ResponseApp<UserInfo> response = null;
		try {
			response = new ResponseApp<>();
			Response<ResponseApp<UserInfo>> retrofitResponse = createServiceApi().requestUserInfoByMsisdn(getAppKey(), deviceRegistrationModel).execute();
			if(retrofitResponse != null) {
				if(isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					response.setError(RetrofitUtils.parseErrorResponse(
							retrofitResponse, retrofitResponse.code(), retrofits.get(urlHolder.getTele2Url())));
				}

			} else {
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			response = new ResponseApp<>(e);
		}
		return response;
	}

	@Override
	public ResponseApp<UserInfo> registerDeviceByMsisdn(DeviceRegistrationModel deviceRegistrationModel) {
		ResponseApp<UserInfo> response = null;
		try {
			response = new ResponseApp<>();
			Response<ResponseApp<UserInfo>> retrofitResponse = createServiceApi().requestUserInfo(getAppKey(), deviceRegistrationModel).execute();
			if(retrofitResponse != null) {
				if(isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					response.setError(RetrofitUtils.parseErrorResponse(
							retrofitResponse, retrofitResponse.code(), retrofits.get(urlHolder.getTele2Url())));
				}

			} else {
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			response = new ResponseApp<>(e);
		}
		return response;

	}

	/**
	 * Builds a new OkHttp client and Retrofit every time it is called, using timeouts of 20 and
	 * 20, the logger, and the debug-build flag. It adds InstallIdInterceptor as a network
	 * interceptor. The proxies from the constructor's map do not get this interceptor from here.
	 */
	private BradburyServiceApi createServiceApi() {
		String baseUrl = urlHolder.getTele2Url();
		final OkHttpClient client =
				NetworkUtils2.createHttpClient(20, 20, logger, BradburyLogger.isDebugGradleBuildEnable())
						.newBuilder()
						.addNetworkInterceptor(new InstallIdInterceptor(getContext()))
						.build();

		return RetrofitUtils.buildRetrofit(baseUrl, new Gson(), client).create(BradburyServiceApi.class);
	}

	@Override
	public ResponseApp<UserInfo> getUserInfo2() {
		ResponseApp<UserInfo> response = new ResponseApp<>();
		try {
			Response<ResponseApp<UserInfo>> retrofitResponse = serviceApis.get(urlHolder.getTele2Url()).getUserInfo(getAppKey()).execute();
			if(retrofitResponse != null) {
				if(isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					response.setError(RetrofitUtils.parseErrorResponse(
                            retrofitResponse, retrofitResponse.code(), retrofits.get(urlHolder.getTele2Url())));
				}

			} else {
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			CrashReporter.logException(e);
			response = new ResponseApp<>(e);
		}
		return response;
	}

	@Override
	public ResponseApp<UserInfo> updateUserInfo2(String deviceName, Boolean sendLog, String deviceToken) {
		ResponseApp<UserInfo> res = null;
		try {
			Response<ResponseApp<UserInfo>> response = serviceApis.get(urlHolder.getTele2Url()).updateUserInfo(deviceName, sendLog, deviceToken).execute();
			if (isResponseValid(response)) {
				res = response.body();
			} else {
				res = new ResponseApp<>();
				res.setError(RetrofitUtils.parseErrorResponse(response,
                        response.code(), retrofits.get(urlHolder.getTele2Url())));
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public ResponseArrayApp<WelcomeScreen> getWelcomeBanners(String layout) {
		ResponseArrayApp<WelcomeScreen> app = null;
		try {
			Response<ResponseArrayApp<WelcomeScreen>> response = serviceApis.get(urlHolder.getScreenUrl()).requestWelcomeBanners(layout).execute();
			if(response != null) {
				app = new ResponseArrayApp<>();
				if(isResponseValid(response)) {
					app.setResult(response.body().getResult());
				} else {
					app.setError(RetrofitUtils.parseErrorResponse(response,
                            response.code(), retrofits.get(urlHolder.getTele2Url())));
				}
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			app = new ResponseArrayApp<>(e);
		}
		return app;
	}

	@Override
	public Message getMessage(String messageId) {
		Message res = null;
		try {
			String token = getAppKey();
			Response<ResponseApp<Message>> response = serviceApis.get(urlHolder.getTele2Url()).requestMessage(token, messageId).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public Message getMessages() {
		Message res = null;
		try {
			String token = getAppKey();
			Response<ResponseApp<Message>> response = serviceApis.get(urlHolder.getTele2Url()).requestMessages(token).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public boolean enableLogging2(String argument) {
		boolean res = false;
		try {
			String token = getAppKey();
			Response<ResponseApp<Boolean>> response = serviceApis.get(urlHolder.getTele2Url()).makeReadMessage(token, argument).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public List<EpgItem> getRecommendedLive(int count) {
		List<EpgItem> res = null;
		try {
			String offset = getUtcOffsetString();
			Response<ResponseArrayApp<EpgItem>> response = serviceApis.get(urlHolder.getEpgUrl()).requestRecommendedLive(count, offset).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			} else {
				LegalRestrictionHelper.handleUnavailableResponse(getContext(), response);
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public Map<Integer, Double> getLiveRatings(String path) {
		Map<Integer, Double> res = null;
		try {
			Response<ResponseApp<Map<Integer, Double>>> response = serviceApis.get(urlHolder.getVangaUrl()).requestLiveRating(path).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	@Nullable public RequiredAppVersion getRequiredAppVersion() throws Exception {
		try {
			final Response<ResponseApp<RequiredAppVersion>> response = serviceApis.get(urlHolder.getTele2Url()).requestRequiredAppVersion(getAppKey()).execute();
			if (isResponseValid(response)) {
				final ResponseApp<RequiredAppVersion> body = response.body();
				return body != null ? body.getResult() : null;
			} else if (LegalRestrictionHelper.isUnavailableForLegalReasons(response)) {
				throw new UnavailableForLegalReasonsException();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return null;
	}

	@Override
	public List<ServiceItem> getServices() {
		List<ServiceItem> res = null;
		try {
			Response<ResponseArrayApp<ServiceItem>> response = createServiceApi().requestServices().execute();
			if (response != null && response.isSuccessful()) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

    @Override
    public List<Indent> requestIndentList(boolean activeOnly) {
        ResponseArrayApp<Indent> indents = requestIndents(activeOnly);
        // Collapses any error or exception into null; use requestIndents to see what went wrong.
        return indents != null && indents.isSuccessful() ? indents.getResult() : null;
    }

	@Override
	public ResponseArrayApp<Indent> requestIndents(boolean activeOnly) {
		ResponseArrayApp<Indent> response = null;
		try {
			response = new ResponseArrayApp<>();
			Response<ResponseArrayApp<Indent>> retrofitResponse = createServiceApi().requestIndents(activeOnly ? 1 : 0).execute();
			if(retrofitResponse != null) {
				if(isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					response.setError(RetrofitUtils.parseErrorResponse(retrofitResponse,
							retrofitResponse.code(), retrofits.get(urlHolder.getTele2Url())));
					LegalRestrictionHelper.handleUnavailableResponse(getContext(), retrofitResponse);
				}
			} else {
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			CrashReporter.logException(e);
			response = new ResponseArrayApp<>(e);
		}
		return response;
	}

	@Override
	public Indent requestIndent(int indentId) {
		Indent res = null;
		try {
			Response<ResponseApp<Indent>> response = createServiceApi().requestIndentById(indentId).execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			} else {
				LegalRestrictionHelper.handleUnavailableResponse(getContext(), response);
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

    @Override
    public List<ServiceContent> requestServiceContents() {
        ResponseArrayApp<ServiceContent> serviceContents = requestServiceContentsResponse();
        // Collapses any error or exception into null; use requestServiceContentsResponse for details.
        return serviceContents != null && serviceContents.isSuccessful() ? serviceContents.getResult() : null;
    }

    @Override
	public ResponseArrayApp<ServiceContent> requestServiceContentsResponse() {
		ResponseArrayApp<ServiceContent> response = null;
		try {
			response = new ResponseArrayApp<>();
			Response<ResponseArrayApp<ServiceContent>> retrofitResponse = createServiceApi().requestServiceContents().execute();
			if(retrofitResponse != null) {
				if(isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					response.setError(RetrofitUtils.parseErrorResponse(retrofitResponse,
							retrofitResponse.code(), retrofits.get(urlHolder.getTele2Url())));
				}	
			} else {
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			response = new ResponseArrayApp<>(e);
		}
		return response;
	}

    @Override
    public ResponseApp<Indent> requestDeactivateService(int indentId) {
        ResponseApp<Indent> response = null;
		try {
			response = new ResponseApp<>();
			Response<ResponseApp<Indent>> retrofitResponse = createServiceApi().requestActivateService(indentId).execute();
			if(retrofitResponse != null) {
				if(isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					response.setError(RetrofitUtils.parseErrorBody(retrofitResponse.errorBody().string(), retrofitResponse.code()));
				}
			} else {
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			response = new ResponseApp<>(e);
		}
		return response;
	}

    @Override
    public ResponseApp<Indent> requestActivateService(ServiceItem serviceItem) {
        ResponseApp<Indent> response = null;
		try {
			response = new ResponseApp<>();
			Response<ResponseApp<Indent>> retrofitResponse = createServiceApi()
					.requestDeactivateService(serviceItem.getId()).execute();
			if(retrofitResponse != null) {
				if(isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					response.setError(RetrofitUtils.parseErrorResponse(retrofitResponse,
							retrofitResponse.code(), retrofits.get(urlHolder.getTele2Url())));
				}
			} else {
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			response = new ResponseApp<>(e);
		}
		return response;
	}

    @Override
    public ResponseApp<Indent> requestCancelIndent(int indentId) {
        ResponseApp<Indent> response = null;
		try {
			response = new ResponseApp<>();
			Response<ResponseApp<Indent>> retrofitResponse = createServiceApi()
					.requestRefreshPurchase(indentId).execute();
			if(retrofitResponse != null) {
				if(isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					// Same direct decoding of the error body as requestDeactivateService.
					response.setError(RetrofitUtils.parseErrorBody(retrofitResponse.errorBody().string(), retrofitResponse.code()));
				}
			} else {
				response = null;
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			response = new ResponseApp<>(e);
		}
		return response;
	}

	@Override
	public List<Indent> getPurchasedIndents() {
		List<Indent> res = null;
		try {
			Response<ResponseArrayApp<Indent>> response = serviceApis.get(urlHolder.getTele2Url()).requestAllIndents().execute();
			if (isResponseValid(response)) {
				res = response.body().getResult();
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public ResponseApp<Indent> requestBuyIviContent2(int id, int type, String currency, int completePercent, String token) {
		ResponseApp<Indent> response = null;
		try {
			response = new ResponseApp<>();
			Response<ResponseApp<Indent>> retrofitResponse = serviceApis.get(urlHolder.getTele2Url()).requestBuyIviContent(id, type, currency, completePercent, token).execute();
			if (retrofitResponse != null) {
				if (isResponseValid(retrofitResponse)) {
					response.setResult(retrofitResponse.body().getResult());
				} else {
					response.setError(RetrofitUtils.parseErrorResponse(
                            retrofitResponse, retrofitResponse.code(), retrofits.get(urlHolder.getTele2Url())));
				}
			} else {
				response = null;
			}
		} catch (JsonSyntaxException | IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			response = new ResponseApp<>(e);
		}
		return response;
	}

	@Override
	public ResponseApp<String> getCasToken(String contentId) {
		ResponseApp<String> res = null;
		try {
			res = new ResponseApp<>();
			Retrofit retrofit = RetrofitUtils.createRetrofit(urlHolder.getTele2Url(), logger);
			BradburyServiceApi serviceApi = retrofit.create(BradburyServiceApi.class);
			Response<ResponseApp<String>> response = serviceApi.requestCasToken(contentId).execute();

			if (isResponseValid(response)) {
				res.setResult(response.body().getResult());
				res.setHeaders(response.headers());
			} else {
				res = null;
			}
		} catch (JsonSyntaxException | IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			res = new ResponseApp<String>(e);
		}
		return res;
	}

	@Nullable
	@Override
	public DeviceConfig getDeviceConfig(@NonNull String deviceModel, @NonNull String deviceName, @NonNull String version) {
		DeviceConfig res = null;
		try {
			Response<ResponseArrayApp<DeviceConfig>> response = serviceApis.get(urlHolder.getTele2Url())
					.requestDeviceConfig(getDeviceIdentifier(), deviceModel, deviceName, version).execute();
			if (isResponseValid(response)) {
				List<DeviceConfig> items = response.body().getResult();
				res = CollectionUtils.isEmpty(items) ? null : items.get(0);
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Override
	public boolean setLike(@NonNull String unique, @NonNull String type, @NonNull String name, boolean isLike) {
		boolean res = false;
		try {
			ConfigParam param = new ConfigParam("sendlog", isLike ? 1 : 0);
			Response<ResponseApp<Boolean>> response = serviceApis.get(urlHolder.getTele2Url()).enableLogging(getDeviceIdentifier(), param).execute();
			if (response.isSuccessful() && response.body().getResult() != null && response.body().getResult()) {
				res = true;
			}
		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return res;
	}

	@Nullable
	@Override
	public Boolean sendUserRating(int rating, String mail) {
		try {
			final Response<ResponseApp<Boolean>> response =
					serviceApis.get(urlHolder.getTele2Url()).sentUserRating(rating, mail).execute();

			if (isResponseValid(response)) {
				return response.body().getResult();
			}

		} catch (JsonSyntaxException| IOException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		return null;
	}

	/**
	 * Checks three things: a response exists, its status is successful, and its body is present.
	 * Retrofit gives a null body for 204 and 205 replies, so those count as invalid even though
	 * they are successful.
	 */
	private <T> boolean isResponseValid(Response<T> response) {
		return (response != null && response.isSuccessful() && response.body() != null);
	}
}
