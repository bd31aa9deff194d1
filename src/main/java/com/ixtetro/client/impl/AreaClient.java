package com.ixtetro.client.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.bean.Area;
import com.ixtetro.client.bean.City;
import com.ixtetro.client.bean.Province;
import com.ixtetro.client.bean.ShareConfigRequest;
import com.ixtetro.icontrol.entity.LocationInfo;

import java.util.List;

import app.callback.DeviceCallback;
import app.callback.DeviceListener;

/**
 * Where the user is and what the app is told from the server: provinces, cities and districts,
 * app parameters, messages and banners, the force-login switch, customer service numbers, share
 * codes of the user's settings, and the reports the app sends (remotes the library lacks, calls to
 * a brand's service line, chats with customer service).
 *
 * Every request goes to "area/&lt;route&gt;"; success is code 0, except the force-login switch
 * and the count of remotes, which answer 10000.
 */
public class AreaClient extends BaseClient {

    public AreaClient(Context context) {
        super(context);
    }

    public void loadProvinces(final DeviceListener.ClientBeanListener listener) {
        post("area/loadProvinces", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onClientBeans(code, list(reply, Province.class));
            }
        });
    }

    public void loadCities(int provinceId, final DeviceListener.DeviceListListener listener) {
        post("area/loadCities", body("province_id", provinceId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onDeviceList(code, list(reply, City.class));
            }
        });
    }

    /**
     * The districts of a province that has no cities (Beijing, Shanghai...).
     */
    public void loadProvinceAreas(int provinceId, final DeviceListener.BeanListListener listener) {
        post("area/loadAreas", body("province_id", provinceId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onBeanList(code, list(reply, Area.class));
            }
        });
    }

    public void loadCityAreas(int cityId, final DeviceListener.BeanListListener listener) {
        post("area/loadAreas", body("city_id", cityId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onBeanList(code, list(reply, Area.class));
            }
        });
    }

    public void fetchAppParams(final DeviceListener.JsonResultListener listener) {
        post("area/fetchAppParams", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onJsonResult(code, reply.getJSONObject("data"));
            }
        });
    }

    /**
     * The customer service config: "customer_qq", the QQ numbers to chat with.
     */
    public void loadCustomerConfig(final DeviceListener.JsonResultListener listener) {
        post("area/loadCustomerConfig", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onJsonResult(code, reply.getJSONObject("data"));
            }
        });
    }

    /**
     * Whether the user must log in (10000 when the switch was read).
     */
    public void getForceLoginSwitch(final DeviceListener.SwitchListener listener) {
        post("area/getForceLoginSwitch", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onSwitch(code, reply.getBooleanValue("data"));
            }
        });
    }

    /**
     * The messages running now for the user's types (the bit mask of EventBus.getMessageType:
     * messages tagged for other user types are left out), for the user's location when it is
     * known.
     */
    public void fetchMessages(LocationInfo location, int userTypes, final DeviceListener.RemoteListListener listener) {
        post("area/fetchMessages", body("location", location, "user_types", userTypes), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onRemoteList(list(reply, Advertisement.class), code);
            }
        });
    }

    /**
     * The number of remotes the user put in the library (10000 with the count).
     */
    public void queryAreaRemoteCount(long userId, final DeviceListener.ValueListener listener) {
        post("area/queryAreaRemoteCount", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onValue(code, reply.getIntValue("data"));
            }
        });
    }

    /**
     * Stores the user's cloud settings under a new share code and answers with the code.
     */
    public void requestShareCode(ShareConfigRequest request, final DeviceListener.TextListener listener) {
        post("area/requestShareCode", request, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onText(code, reply.getString("data"));
            }
        });
    }

    /**
     * The configuration stored under a share code: "scenes" (rooms with their remotes, without
     * keys) and "tv_settings".
     */
    public void fetchShareConfig(String shareCode, final DeviceListener.JsonResultListener listener) {
        post("area/fetchShareConfig", body("code", shareCode), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onJsonResult(code, reply == null ? null : reply.getJSONObject("data"));
            }
        });
    }

    /**
     * Reports that matching found no remote for the appliance type and brand.
     */
    public void updateArea(int applianceType, long brandId, final DeviceListener.CodeListener listener) {
        post("area/reportMatchFailure", body("appliance_type", applianceType, "brand_id", brandId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                if (listener != null) {
                    listener.onCode(code);
                }
            }
        });
    }

    public void queryArea(int applianceType, long brandId, DeviceListener.CodeListener listener) {
        updateArea(applianceType, brandId, listener);
    }

    /**
     * Reports a model the library lacks.
     */
    public void reportMissingModel(int applianceType, long brandId, String model) {
        post("area/reportMissingModel", body("appliance_type", applianceType, "brand_id", brandId, "model", model), null);
    }

    /**
     * Reports a call to a brand's service line about a remote.
     */
    public void reportServicePhoneCall(String brandName, int applianceType, String model, final DeviceListener.CodeListener listener) {
        post("area/reportServicePhoneCall", body("brand_name", brandName, "appliance_type", applianceType, "model", model), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onCode(code);
            }
        });
    }

    /**
     * Reports that the user opened a chat with the customer service QQ number.
     */
    public void reportCustomerQq(long userId, String qq, final DeviceCallback.VoidResult listener) {
        post("area/reportCustomerQq", body("user_id", userId, "qq", qq), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onVoidResult(code);
            }
        });
    }
}
