/*
 * Declares device, client and remote-control requests, each paired with a nested listener that
 * receives an int code plus an optional payload such as a fastjson JSONObject, a list of client
 * beans or a boolean. In several listeners a default method forwards to an abstract one, so the
 * implementer writes only the abstract method and the interface can still be a lambda target.
 * Every listener except ValueListener extends BaseCallback.StatusCode. Three requests take no
 * listener and report nothing back through this interface.
 */
package app.callback;

import com.alibaba.fastjson.JSONObject;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.TvSettingsInfo;

import java.util.List;

public interface DeviceListener {

    interface ConfigListener extends BaseCallback.StatusCode {

        void onConfig(int code, JSONObject config);
    }

    interface EnableListener extends BaseCallback.StatusCode {

        void onEnable(int code, boolean enabled);
    }

    /**
     * The screens override onProvincesLoaded; onClientBeans hands the result over to it.
     */
    interface ClientBeanListener extends BaseCallback.StatusCode {

        /**
         * Being default, this leaves onProvincesLoaded as the only abstract method, so a lambda
         * can implement the interface; calling either name reaches the same code.
         */
        default void onClientBeans(int code, List<com.ixtetro.client.bean.Province> provinces) {
            onProvincesLoaded(code, provinces);
        }

        void onProvincesLoaded(int code, List<com.ixtetro.client.bean.Province> provinces);
    }

    /**
     * The screens override onMessages; onRemoteList hands the result over to it.
     */
    interface RemoteListListener extends BaseCallback.StatusCode {
        /**
         * Here the list comes before the code, the reverse of the other callbacks in this file,
         * and onMessages keeps that order.
         */
        default void onRemoteList(List<com.ixtetro.client.bean.Advertisement> advertisements, int code) {
            onMessages(advertisements, code);
        }

        void onMessages(List<com.ixtetro.client.bean.Advertisement> advertisements, int code);
    }

    interface JsonResultListener extends BaseCallback.StatusCode {
        void onJsonResult(int code, JSONObject result);
    }

    /**
     * Three abstract callbacks, so this cannot be implemented by a lambda; an implementer must
     * supply all three.
     */
    interface InfoListener extends BaseCallback.StatusCode {
        void onScenes(int code, List<Scene> scenes);

        void onTvSettings(int code, TvSettingsInfo settings);

        void onPlugs(int code, List<PlugInfo> plugs);
    }

    interface FlagListener extends BaseCallback.StatusCode {
        void onFlag(int code);
    }

    interface StringListener extends BaseCallback.StatusCode {
        void onString(int code, String value);
    }

    /**
     * The screens override onTextResult; onText hands the result over to it.
     */
    interface TextListener extends BaseCallback.StatusCode {
        default void onText(int code, String text) {
            onTextResult(code, text);
        }

        void onTextResult(int code, String text);
    }

    /**
     * The screens override onAreasLoaded; onBeanList hands the result over to it.
     */
    interface BeanListListener extends BaseCallback.StatusCode {
        default void onBeanList(int code, List<com.ixtetro.client.bean.Area> areas) {
            onAreasLoaded(code, areas);
        }

        void onAreasLoaded(int code, List<com.ixtetro.client.bean.Area> areas);
    }

    /**
     * The screens override onCitiesLoaded; onDeviceList hands the result over to it.
     */
    interface DeviceListListener extends BaseCallback.StatusCode {
        default void onDeviceList(int code, List<com.ixtetro.client.bean.City> cities) {
            onCitiesLoaded(code, cities);
        }

        void onCitiesLoaded(int code, List<com.ixtetro.client.bean.City> cities);
    }

    interface BindListener extends BaseCallback.StatusCode {
        void onBind(int code, com.ixtetro.client.bean.ClientInfo info);
    }

    interface ModelListener extends BaseCallback.StatusCode {
        void onModel(int code, com.ixtetro.icontrol.entity.ModelInfo model);
    }

    /**
     * The screens override onResult; onState hands the result over to it.
     */
    interface StateListener extends BaseCallback.StatusCode {
        /**
         * onResult(int) has the same signature as in CodeListener, so one class implementing both
         * gets a single onResult receiving both results with no way to tell them apart.
         */
        default void onState(int code) {
            onResult(code);
        }

        void onResult(int code);
    }

    /**
     * The screens override onSwitchResult; onSwitch hands the result over to it.
     */
    interface SwitchListener extends BaseCallback.StatusCode {
        default void onSwitch(int code, boolean on) {
            onSwitchResult(code, on);
        }

        void onSwitchResult(int code, boolean on);
    }

    /**
     * The screens override onResult; onValue hands the result over to it.
     */
    interface ValueListener {
        /**
         * ValueListener does not extend StatusCode, so code inside an implementation cannot refer
         * to the STATUS constants unqualified.
         */
        default void onValue(int code, int value) {
            onResult(code, value);
        }

        void onResult(int code, int value);
    }

    /**
     * The screens override onResult; onCode hands the code over to it.
     */
    interface CodeListener extends BaseCallback.StatusCode {
        default void onCode(int code) {
            onResult(code);
        }

        void onResult(int code);
    }

    interface ToggleListener extends BaseCallback.StatusCode {
        void onToggle(int code, boolean on);
    }

    interface TaskListener extends BaseCallback.StatusCode {
        void onTask(int code);
    }

    void queryStatus(String key, TaskListener listener);

    /**
     * listBeans and fetchBeans share this exact signature; both deliver areas through
     * BeanListListener's onAreasLoaded.
     */
    void listBeans(int id, BeanListListener listener);

    void requestFlag(com.ixtetro.client.bean.FlagRequest request, FlagListener listener);

    void setToggle(ToggleListener listener);

    /**
     * Takes no listener, so the caller gets no result back through this interface; sendTimed and
     * updateValue are the same.
     */
    void removeDevice(String id);

    /**
     * Results arrive through RemoteListListener, whose list-first argument order differs from the
     * rest of this file.
     */
    void fetchRemotes(com.ixtetro.icontrol.entity.LocationInfo location, List<Integer> types, RemoteListListener listener);

    void bindDevice(String mac, BindListener listener);

    void requestDevices(int id, DeviceListListener listener);

    void setSwitch(SwitchListener listener);

    /**
     * updateVoid and sendVoid report through DeviceCallback.VoidResult instead of a listener
     * nested here.
     */
    void updateVoid(long id, String value, DeviceCallback.VoidResult listener);

    /**
     * reportJson, fetchJsonList, fetchJson and fetchJsonAgain each take only a JsonResultListener,
     * so callers tell them apart solely by which method they call.
     */
    void reportJson(JsonResultListener listener);

    void fetchText(com.ixtetro.client.bean.ClientInfo info, TextListener listener);

    void fetchValue(long id, ValueListener listener);

    void fetchConfig(ConfigListener listener);

    void sendCode(String key, int type, String value, CodeListener listener);

    /**
     * Takes a value that checkEnable lacks; both answer through EnableListener with a boolean.
     */
    void sendEnable(String key, String value, long id, EnableListener listener);

    void checkEnable(String key, long id, EnableListener listener);

    void fetchState(com.ixtetro.icontrol.entity.StateRequest request, StateListener listener);

    /**
     * Shares JsonResultListener with the argument-free JSON fetches but adds an id and a type.
     */
    void fetchJsonById(long id, int type, JsonResultListener listener);

    void fetchClientBeans(ClientBeanListener listener);

    void fetchBeans(int id, BeanListListener listener);

    void fetchModel(ModelListener listener);

    void fetchInfo(String key, InfoListener listener);

    void sendVoid(com.ixtetro.icontrol.entity.SubmitRequest request, DeviceCallback.VoidResult listener);

    void sendTimed(String key, int type, long time, String value);

    void fetchJsonList(JsonResultListener listener);

    void fetchJson(JsonResultListener listener);

    void updateValue(int type, long id, String value);

    void fetchJsonAgain(JsonResultListener listener);

    /**
     * Answers through DeviceCallback.ResultListener, declared outside this interface.
     */
    void queryResult(String key, long id, DeviceCallback.ResultListener listener);
}
