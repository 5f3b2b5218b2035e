package app.sdk.common.net.event;

import app.kit.base.net.message.ApiEvent;

/**
 * A reply of the JSON "app" API: data holds the reply's payload (a JSONObject, a JSONArray or a
 * String), code its result (0 = success).
 */
public class ApiReply extends ApiEvent {
}
