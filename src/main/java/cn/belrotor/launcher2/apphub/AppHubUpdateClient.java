/*
 * Fetches app update info from the hub server using a query built from static client state. init
 * fills that state and has to run first; AppHubManager's constructor calls it, and before that the
 * defaults are used. Two fetch paths exist: one reads through HttpHelper's stream, the other uses
 * DeviceUtils.httpGet with the stored context and returns null when it gets no content.
 */
package cn.belrotor.launcher2.apphub;

import android.content.Context;

import cn.belrotor.common.device.DeviceUtils;
import cn.belrotor.launcher2.ChannelUtils;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;

public class AppHubUpdateClient {
	static final String logTag = AppHubUpdateClient.class.getName();

	protected static String clientId = "111111";
	protected static String packName = "mobi.espier.launcher6";
	protected static String secretKey = "0";

	protected static String locale = "en";

	protected static String channelId;
	

	public static Context context;
	
	public static void init(Context context)
	{
		locale = Locale.getDefault().toString();
		AppHubUpdateClient.context = context;
		clientId = DeviceUtils.getClientId(context);		
		secretKey = HttpHelper.computeSecretKey(packName, "<SECRET_KEY_SEED>");
		channelId = ChannelUtils.getChannelId(context);
	}

	/**
	 * Produces "clientID=…&packName=…&locale=…&secretKey=…&channelID=…" in that fixed order, from
	 * whatever init last stored.
	 */
	protected static String buildQueryString() {
		StringBuilder sb = new StringBuilder();
		sb.append("clientID").append("=").append(clientId);
		sb.append("&").append("packName").append("=").append(packName);
		sb.append("&").append("locale").append("=").append(locale);
		sb.append("&").append("secretKey").append("=").append(secretKey);
		sb.append("&").append("channelID").append("=").append(channelId);
		return sb.toString();
	}

	public static HubResponse fetchUpdateInfo()
			throws JSONException {

		InputStream is = null;
		String content = null;
		String query = buildQueryString();

		try
		{

			is = HttpHelper.openStream("http://m.launcher-hub.example/index.php/tools/fetch_app_update_info.php", query);
			try {
				content = HttpHelper.readString(is);
			} finally {
				// The stream is closed even if reading throws.
				is.close();
			}
		}catch(Exception e)
		{
			
		}
		
		// Content stays null if opening or reading fails, and the response is built from it all
		// the same.
		HubResponse result = new HubResponse(content);			
		return result;

	}
	
	public static HubResponse fetchUpdateInfoByContext()
			throws JSONException {

		String query = buildQueryString();
		
		String content = null;
		try{
			
			content = DeviceUtils.httpGet("http://m.launcher-hub.example/index.php/tools/fetch_app_update_info.php?" + query, context);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		HubResponse result = null;
		// Unlike fetchUpdateInfo, this path returns null instead of building a response when no
		// content came back.
		if(content != null)
		{
			
			result = new HubResponse(content);
			
		}
		
		return result;

	}
}
