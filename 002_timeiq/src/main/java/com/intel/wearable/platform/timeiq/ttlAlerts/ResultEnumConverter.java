/*
 * Maps a ResultCode from an alert update to the UpdateAlertResultType it reports; only two codes
 * end the alert, and every other code, or a null code, yields null.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

public class ResultEnumConverter {

	
	public static UpdateAlertResultType convert(ResultCode resultCode ){
		UpdateAlertResultType res=null;
		if(resultCode!=null){
			switch(resultCode){ 
			case LOCATION_IS_NULL:
			case LOCATION_NO_ACCURACY:
			case LOCATION_INSUFFICIENT_ACCURACY:
			case LOCATION_TOO_OLD:
			case LOCATION_RETRY:
			case LOCATION_UNRESOLVED:
			case MOT_MODULE_IS_DISABLED:
			case MOT_IS_NULL:
			case NETWORK_HTTP_NO_CONTENT:
			case NETWORK_HTTP_INTERNAL_ERROR:
				// Location, mode-of-transport and network failures give null, so no terminating
				// result is reported for them.
				break;
			case TTL_IS_OVERDUE:
				res=UpdateAlertResultType.AlertTerminated_EventIsOverdue;
				break;
			case TTL_CANNOT_REACH_DESTINATION_IN_TIME:
				res=UpdateAlertResultType.AlertTerminated_CannotReachDestinationInTime;
				break;
			case TTL_NO_ROUTE_TO_DESTINATION:
			case TTL_DESTINATION_TOO_FAR_FOR_NAVIGATION:
			case TTL_NO_NEED_TO_WAKE_UP_AGAIN:
			case TTL_ALERT_ALREADY_NOTIFIED:
			default:

				break;
				
			
			}
		}
		return res;
	}
}
