/*
 * Decides whether this login integration is enabled. A stored "in4u_integration" preference of "1"
 * or "0" decides it. When that preference is empty, the "app_has_inforyou_login" app setting equal
 * to "yes" (in any case) enables it.
 */
package com.zentetix.v2.activities.loginregistration;

import android.content.Context;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.AppPreference;

import org.apache.commons.lang3.StringUtils;

public class InforYouLoginHelper {
	public static boolean hasInForYouLogin(final Context context){
		if(context != null){
			String inforYouIntegration = AppPreference.getInstance(context).getString("in4u_integration");
			if(StringUtils.isNotEmpty(inforYouIntegration)){
				// Any other non-empty preference, for example "2", returns false without
				// consulting the app setting.
				if(inforYouIntegration.equals("1")){
					return true;
				} else if(inforYouIntegration.equals("0")){
					return false;
				}
			} else {
				if(IPConstants.app_settings != null && IPConstants.app_settings.size() > 0 && IPConstants.app_settings.containsKey("app_has_inforyou_login")){
					String bool = IPConstants.app_settings.get("app_has_inforyou_login");
					if(StringUtils.isNotEmpty(bool) && bool.equalsIgnoreCase("yes")){
						return true;
					}
				}
			}
		}
		return false;
	}
}
