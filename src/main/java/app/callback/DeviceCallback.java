/*
 * Declares request methods that each return void and hand their outcome to a listener argument,
 * together with the nested listener interfaces those arguments use. Every nested listener extends
 * BaseCallback.StatusCode, and each method declared in a listener here takes an int status code
 * first and the payload after it. Several listeners offer two or more entry points in which a
 * default method forwards to the next, so the delivering side can call the outer name while a
 * screen overrides an inner one. Many requests share one listener type, and some pairs share
 * identical parameter lists while reporting to different listeners.
 */
package app.callback;

import com.alibaba.fastjson.JSONObject;
import com.ixtetro.client.bean.ClientInfo;
import com.ixtetro.icontrol.entity.DeviceInfo;
import com.ixtetro.mall.entity.ActivityInfo;
import com.ixtetro.mall.entity.AddressInfo;
import com.ixtetro.mall.entity.AddressItem;
import com.ixtetro.mall.entity.AppStore;
import com.ixtetro.mall.entity.Banner;
import com.ixtetro.mall.entity.BannerItem;
import com.ixtetro.mall.entity.CartItem;
import com.ixtetro.mall.entity.Coupon;
import com.ixtetro.mall.entity.CouponGroup;
import com.ixtetro.mall.entity.CouponGroupItem;
import com.ixtetro.mall.entity.CouponInfo;
import com.ixtetro.mall.entity.DetailInfo;
import com.ixtetro.mall.entity.EntityInfo;
import com.ixtetro.mall.entity.ExchangeInfo;
import com.ixtetro.mall.entity.ExchangeItem;
import com.ixtetro.mall.entity.ExchangeReceipt;
import com.ixtetro.mall.entity.ExchangeRecord;
import com.ixtetro.mall.entity.ExchangeRequest;
import com.ixtetro.mall.entity.FreeActivityItem;
import com.ixtetro.mall.entity.FreeBlock;
import com.ixtetro.mall.entity.FreeGoodsDetail;
import com.ixtetro.mall.entity.GoodsComment;
import com.ixtetro.mall.entity.GoodsEntity;
import com.ixtetro.mall.entity.GoodsRequest;
import com.ixtetro.mall.entity.GoodsTag;
import com.ixtetro.mall.entity.IssueInfo;
import com.ixtetro.mall.entity.JoinedFreeGoodsIssue;
import com.ixtetro.mall.entity.Keyword;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.mall.entity.MallGoods;
import com.ixtetro.mall.entity.MallItem;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.MallOrderInfo;
import com.ixtetro.mall.entity.MallProduct;
import com.ixtetro.mall.entity.Order;
import com.ixtetro.mall.entity.OrderGoods;
import com.ixtetro.mall.entity.OrderRequest;
import com.ixtetro.mall.entity.Participant;
import com.ixtetro.mall.entity.PayParams;
import com.ixtetro.mall.entity.PayRequest;
import com.ixtetro.mall.entity.Payment;
import com.ixtetro.mall.entity.PaymentInfo;
import com.ixtetro.mall.entity.PrepayInfo;
import com.ixtetro.mall.entity.PrizeItem;
import com.ixtetro.mall.entity.RedPacketPwd;
import com.ixtetro.mall.entity.ProductGroup;
import com.ixtetro.mall.entity.ReturnInfo;
import com.ixtetro.mall.entity.Shop;
import com.ixtetro.mall.entity.ShopInfo;
import com.ixtetro.mall.entity.Ticket;
import com.ixtetro.mall.entity.TimeSlot;
import com.ixtetro.remote.entity.RemoteItem;

import java.util.List;

/**
 * DeviceCallback does not itself extend BaseCallback, unlike TaskCallback; its listeners reach
 * BaseCallback only through StatusCode. The final modifiers on these abstract parameters are not
 * part of any signature, so implementations need not repeat them.
 */
public interface DeviceCallback {

    /**
     * ResultCode carries the status code alone, with no payload.
     */
    void loadResultCode(final ResultCode callback);

    /**
     * MallProductsCallback receives the code and a List of MallProduct; getMallProducts reports
     * through the same type, so one listener class serves both requests.
     */
    void loadProducts(final boolean flag, final long id, final MallProductsCallback callback);

    /**
     * Same parameters and listener as loadProducts.
     */
    void getMallProducts(final boolean flag, final long id, final MallProductsCallback callback);

    /**
     * BoolIntResult hands back a boolean and an int beside the code.
     */
    void loadBoolInt(final long id, final BoolIntResult callback);

    void loadDeviceInfo(final DeviceInfoResult callback);

    void loadShops(final long id, final ShopListResult callback);

    /**
     * Whichever DuobaoGoodsIdCallback method the delivering side calls, an override of
     * onGotGoodsId receives the ids, because onDuobaoGoodsIds only forwards to it.
     */
    void loadDuobaoGoodsIds(final long id, final DuobaoGoodsIdCallback callback);

    /**
     * loadMallItems and loadEntities both take a List of MallItem and report an EntityInfo through
     * EntityResult; loadEntities adds an int type after the id.
     */
    void loadMallItems(final long id, final List<MallItem> items, final EntityResult callback);

    /**
     * loadStringIds and loadStringIdWithAmount share StringIdResult, whose payload is a String
     * rather than a number.
     */
    void loadStringIds(final long id, final String text, final List<Long> ids, final StringIdResult callback);

    /**
     * VoidResult delivers only the code; many requests below share it, so a listener cannot tell
     * from its type which request answered.
     */
    void loadScanResult(final long id, final String text, final VoidResult callback);

    /**
     * BannerResult passes two lists and then a total as the last argument.
     */
    void loadBannerItem(final long id, final BannerResult callback);

    void loadAddressList(final AddressListResult callback);

    void loadDeviceEvent(final long id, final VoidResult callback);

    void loadFreeActivity(final long id, final long targetId, final FreeActivityResult callback);

    /**
     * ItemPageResult passes page, pageSize and total as three ints in a row before the list, so an
     * implementation that swaps their order still compiles.
     */
    void loadItemPage(final long id, final ItemPageResult callback);

    /**
     * loadDelete and loadEmpty both take an int type and answer through VoidResult; loadDelete
     * also takes an id first.
     */
    void loadDelete(final long id, final int type, final VoidResult callback);

    /**
     * loadAddressInfo and loadPayRequest take different inputs but both report a DetailInfo
     * through OrderInfoResult.
     */
    void loadAddressInfo(final AddressInfo addressInfo, final OrderInfoResult callback);

    /**
     * loadObject and loadObjectByName both deliver a ClientInfo through ObjectResult; loadObject
     * adds two ints after the text.
     */
    void loadObject(final long id, final String text, final int first, final int second, final ObjectResult callback);

    /**
     * PrepayResult hands back two objects, a PrepayInfo and a GoodsComment, in one call.
     */
    void loadPrepay(final PrepayResult callback);

    /**
     * CommentListCallback passes the total after the list, unlike ItemPageResult, which puts its
     * counts first.
     */
    void loadComments(final long id, final long targetId, final int page, final CommentListCallback callback);

    void loadFreeGoodsDetail(final long id, final FreeGoodsDetailResult callback);

    void loadJoinedIssues(final long id, final JoinedIssueResult callback);

    /**
     * loadPay and loadGoodsRequest both answer through PayResult, so both may receive any of the
     * PAY_CODE constants.
     */
    void loadPay(final long id, final int first, final int second, final PayResult callback);

    /**
     * OrderRequestResult returns an OrderRequest with its List of OrderGoods, while
     * loadOrderRequest below goes the other way: it sends an OrderRequest and receives a long.
     */
    void loadOrderRequestInfo(final long id, final OrderRequestResult callback);

    void loadEmpty(final int type, final VoidResult callback);

    void loadActivityInfo(final long id, final ActivityInfoResult callback);

    /**
     * JsonResult delivers a fastjson JSONObject rather than a typed entity, so its fields are read
     * by key at run time and a renamed key fails only there.
     */
    void loadJson(final long id, final long targetId, final JsonResult callback);

    /**
     * OrderResult delivers a PaymentInfo; FreeGoodsResult delivers one too, together with a
     * Payment.
     */
    void loadOrder(final boolean flag, final OrderResult callback);

    /**
     * loadPrePayDetail takes exactly the same parameter list as loadOrderCreated (an int, two
     * doubles, two longs, an int count, a long and a String) but reports through
     * OnPrePayOrderListener instead of OnOrderCreatedListener; the adjacent doubles and longs
     * compile in either order.
     */
    void loadPrePayDetail(final int type, final double first, final double second, final long id, final long targetId, final int count, final long extraId, final String text, final OnPrePayOrderListener callback);

    /**
     * IntegerResult passes a boxed Integer, so a listener that unboxes it into an int throws
     * NullPointerException when it is null.
     */
    void loadIntegerById(final long id, final IntegerResult callback);

    void loadShop(final long id, final ShopResult callback);

    /**
     * loadTripleInt sends three ints, yet TripleIntResult hands back only two beside the code.
     */
    void loadTripleInt(final long id, final int first, final int second, final int third, final TripleIntResult callback);

    void loadExchangeList(final ExchangeListResult callback);

    /**
     * loadEvent, bindEvent and unbindEvent share the same (long, long, VoidResult) signature, so
     * calling the wrong one still compiles.
     */
    void loadEvent(final long id, final long targetId, final VoidResult callback);

    void loadObjectByName(final long id, final String name, final ObjectResult callback);

    /**
     * loadCouponGroup, loadCouponGroupList and loadCouponGroupsById use three different listeners;
     * only CouponGroupResult adds a list of CouponGroupItem lists beside the groups.
     */
    void loadCouponGroup(final long id, final CouponGroupResult callback);

    /**
     * Keywords go out as plain Strings and come back as Keyword objects.
     */
    void loadKeywords(final long id, final List<String> keywords, final KeywordListResult callback);

    /**
     * EmptyResult carries only the code, like VoidResult, but it is a separate type and cannot be
     * passed where VoidResult is expected.
     */
    void loadCartItem(final CartItem cartItem, final EmptyResult callback);

    void loadOrderCreated(final int type, final double first, final double second, final long id, final long targetId, final int count, final long extraId, final String text, final OnOrderCreatedListener callback);

    /**
     * BoolResult, BooleanResult, FlagResult and FreeActivityFlagResult all deliver a code and a
     * boolean but are distinct types, each tied to its own request.
     */
    void loadBoolById(final long id, final BoolResult callback);

    /**
     * confirmById, cancelById and removeById share the signature (long, VoidResult); only the
     * method name separates them.
     */
    void confirmById(final long id, final VoidResult callback);

    /**
     * loadId takes no input and IdResult delivers a long.
     */
    void loadId(final IdResult callback);

    void loadCouponGroupList(final CouponGroupListResult callback);

    void loadOrderRequest(final OrderRequest request, final LongValueResult callback);

    /**
     * loadHistory takes page and pageSize as two adjacent ints, and HistoryListCallback returns
     * records without a total.
     */
    void loadHistory(final int page, final int pageSize, final HistoryListCallback callback);

    /**
     * submitReportWithType takes the same arguments plus an int type placed just before the
     * listener.
     */
    void submitReport(final long id, final int first, final int second, final String text, final String extra, final VoidResult callback);

    void loadShopInfo(final long id, final long targetId, final ShopInfoResult callback);

    void loadPayParams(final long id, final PayParamsResult callback);

    /**
     * loadCountInt sends two longs, an int, a String and a List of Strings, and CountIntResult
     * returns one int count.
     */
    void loadCountInt(final long id, final long targetId, final int type, final String text, final List<String> values, final CountIntResult callback);

    /**
     * loadStringListener and loadStringByType have identical parameters and the same listener
     * type, the nested StringListener of DeviceListener.
     */
    void loadStringListener(final String text, final int type, final DeviceListener.StringListener callback);

    void loadEntities(final long id, final int type, final List<MallItem> items, final EntityResult callback);

    void loadOrderDetail(final long id, final String text, final OrderDetailResult callback);

    /**
     * loadSimpleExtended adds an extraId between targetId and type; SimpleResult carries only the
     * code.
     */
    void loadSimple(final long id, final long targetId, final int type, final SimpleResult callback);

    void cancelById(final long id, final VoidResult callback);

    /**
     * loadOrderCreatedEvent has the same parameter list as loadPrePayOrder, with a single double
     * amount and no count, compared with loadOrderCreated and loadPrePayDetail; the two differ
     * only in their listener type.
     */
    void loadOrderCreatedEvent(final int type, final double amount, final long id, final long targetId, final long extraId, final String text, final OnOrderCreatedListener callback);

    /**
     * ItemListResult passes the total before the list of ProductGroup.
     */
    void loadItemList(final long id, final ItemListResult callback);

    void loadFreeFlag(final long id, final FreeActivityFlagResult callback);

    void loadStats(final long id, final StatsCallback callback);

    void loadBoolean(final long id, final BooleanResult callback);

    /**
     * loadEntityEvent takes the text before the id, as loadCouponById does, while most requests
     * here take the id first.
     */
    void loadEntityEvent(final String text, final long id, final GoodsEntityResult callback);

    /**
     * loadGoodsListListener and loadGoodsList share OnGoodsListListener; only the first takes an
     * id.
     */
    void loadGoodsListListener(final long id, final OnGoodsListListener callback);

    void loadFlagById(final long id, final FlagResult callback);

    void loadPayOrder(final long id, final OnPayOrderListener callback);

    void bindEvent(final long id, final long targetId, final VoidResult callback);

    void loadGoodsTagList(final GoodsTagListResult callback);

    /**
     * loadFreeGoods takes a String and delivers both a Payment and a PaymentInfo.
     */
    void loadFreeGoods(final String text, final FreeGoodsResult callback);

    /**
     * loadMallOrderList returns a list of MallOrder, while loadMallOrder returns one.
     */
    void loadMallOrderList(final long id, final MallOrderListResult callback);

    void loadCoupons(final long id, final CouponsResult callback);

    void submitText(final long id, final String text, final VoidResult callback);

    void loadDoubleById(final long id, final DoubleResult callback);

    void loadGoodsList(final OnGoodsListListener callback);

    void loadParticipants(final String text, final ParticipantListResult callback);

    /**
     * RemoteItemListResult passes a boolean before the list of RemoteItem.
     */
    void loadRemoteItems(final RemoteItemListResult callback);

    /**
     * CountResult carries the code only, although the request takes an id.
     */
    void loadCount(final long id, final CountResult callback);

    void loadPrePayOrder(final int type, final double amount, final long id, final long targetId, final long extraId, final String text, final OnPrePayOrderListener callback);

    void loadPayRequest(final PayRequest payRequest, final OrderInfoResult callback);

    void loadErrorCode(final long id, final long targetId, final ErrorCodeResult callback);

    void loadGoodsRequest(final GoodsRequest request, final PayResult callback);

    /**
     * loadExchangeDetail takes the int type and the int count on either side of a double amount;
     * ExchangeDetailResult answers with an ExchangeInfo and a list of TimeSlot.
     */
    void loadExchangeDetail(final long id, final int type, final double amount, final int count, final ExchangeDetailResult callback);

    /**
     * CouponInfoResult and CouponResult both deliver a CouponInfo but are distinct types;
     * loadCouponById uses the second.
     */
    void loadCouponInfo(final long id, final long targetId, final CouponInfoResult callback);

    void removeById(final long id, final VoidResult callback);

    /**
     * PurchaseResult passes a String and two ints after the code.
     */
    void loadPurchase(final PurchaseResult callback);

    void loadCouponById(final String text, final long id, final CouponResult callback);

    void loadToast(final ToastResult callback);

    void loadTicketList(final long id, final TicketListResult callback);

    void updateState(final long id, final int state, final VoidResult callback);

    /**
     * loadIssueInfo takes the int type before the id.
     */
    void loadIssueInfo(final int type, final long id, final IssueInfoResult callback);

    void loadMallOrder(final long id, final MallOrderResult callback);

    void submitReportWithType(final long id, final int first, final int second, final String text, final String extra, final int type, final VoidResult callback);

    void loadText(final TextResult callback);

    /**
     * MallAccountResult and OnScoreLoadedListener both deliver a MallAccount.
     */
    void loadAccount(final MallAccountResult callback);

    void loadCouponGroupsById(final long id, final CouponGroupsResult callback);

    void loadStringIdWithAmount(final long id, final String text, final double amount, final StringIdResult callback);

    void loadReturnInfo(final long id, final ReturnInfoResult callback);

    void loadStringByType(final String text, final int type, final DeviceListener.StringListener callback);

    void loadExchange(final ExchangeRequest request, final ExchangeReceiptResult callback);

    /**
     * GoodsTagResult delivers the tag as a String, while GoodsTagListResult delivers GoodsTag
     * objects.
     */
    void loadGoodsTag(final long id, final GoodsTagResult callback);

    /**
     * loadActions takes three Strings and a double, and StringResult returns a single String.
     */
    void loadActions(final String first, final String second, final String third, final double amount, final StringResult callback);

    void unbindEvent(final long id, final long targetId, final VoidResult callback);

    void loadSimpleExtended(final long id, final long targetId, final long extraId, final int type, final SimpleResult callback);

    interface StringResult extends BaseCallback.StatusCode {
        void onStringResult(final int code, final String value);
    }

    interface ReturnInfoResult extends BaseCallback.StatusCode {
        void onReturnInfo(final int code, final ReturnInfo returnInfo);
    }

    interface ItemPageResult extends BaseCallback.StatusCode {
        void onItemPage(final int code, final int page, final int pageSize, final int total, final List<PrizeItem> items);
    }

    interface TripleIntResult extends BaseCallback.StatusCode {
        void onTripleInt(final int code, final int first, final int second);
    }

    interface ObjectResult extends BaseCallback.StatusCode {
        void onObject(final int code, final ClientInfo clientInfo);
    }

    interface ItemListResult extends BaseCallback.StatusCode {
        void onItemList(final int code, final int total, final List<ProductGroup> groups);
    }

    /**
     * FreeGoodsResult passes the Payment before the PaymentInfo.
     */
    interface FreeGoodsResult extends BaseCallback.StatusCode {
        void onFreeGoods(final int code, final Payment payment, final PaymentInfo paymentInfo);
    }

    interface OrderResult extends BaseCallback.StatusCode {
        void onOrder(final int code, final PaymentInfo paymentInfo);
    }

    interface TextResult extends BaseCallback.StatusCode {
        void onText(final int code, final String text);
    }

    interface ExchangeListResult extends BaseCallback.StatusCode {
        void onExchangeList(final int code, final int total, final List<ExchangeItem> items);
    }

    interface BoolResult extends BaseCallback.StatusCode {
        void onBool(final int code, final boolean value);
    }

    interface OrderInfoResult extends BaseCallback.StatusCode {
        void onOrderInfo(final int code, final DetailInfo detailInfo);
    }

    interface EntityResult extends BaseCallback.StatusCode {
        void onEntity(final int code, final EntityInfo entityInfo);
    }

    interface CouponGroupListResult extends BaseCallback.StatusCode {
        void onCouponGroupList(final int code, final List<CouponGroup> groups);
    }

    interface LongValueResult extends BaseCallback.StatusCode {
        void onLongValue(final int code, final long value);
    }

    interface OrderRequestResult extends BaseCallback.StatusCode {
        void onOrderRequest(final int code, final OrderRequest request, final List<OrderGoods> goods);
    }

    interface GoodsEntityResult extends BaseCallback.StatusCode {
        void onGoodsEntity(final int code, final GoodsEntity entity);
    }

    interface ShopInfoResult extends BaseCallback.StatusCode {
        void onShopInfo(final int code, final ShopInfo shopInfo);
    }

    /**
     * The items argument is a list of lists of CouponGroupItem, separate from the groups list.
     */
    interface CouponGroupResult extends BaseCallback.StatusCode {
        void onCouponGroup(final int code, final List<CouponGroup> groups, final List<List<CouponGroupItem>> items);
    }

    interface CouponGroupsResult extends BaseCallback.StatusCode {
        void onCouponGroups(final int code, final List<CouponGroup> groups);
    }

    interface FlagResult extends BaseCallback.StatusCode {
        void onFlag(final int code, final boolean flag);
    }

    interface BoolIntResult extends BaseCallback.StatusCode {
        void onBoolInt(final int code, final boolean flag, final int value);
    }

    interface IntValueResult extends BaseCallback.StatusCode {
        void onIntValue(final int code, final int value);
    }

    interface DoubleResult extends BaseCallback.StatusCode {
        void onDouble(final int code, final double value);
    }

    interface FreeActivityFlagResult extends BaseCallback.StatusCode {
        void onFreeActivityFlag(final int code, final boolean flag);
    }

    interface GoodsTagResult extends BaseCallback.StatusCode {
        void onGoodsTag(final int code, final String tag);
    }

    interface BannerResult extends BaseCallback.StatusCode {
        void onBanners(final int code, final List<Banner> banners, final List<BannerItem> items, final int total);
    }

    interface RemoteItemListResult extends BaseCallback.StatusCode {
        void onRemoteItems(final int code, final boolean flag, final List<RemoteItem> remotes);
    }

    interface DeviceInfoResult extends BaseCallback.StatusCode {
        void onDeviceInfo(final int code, final List<DeviceInfo> devices);
    }

    /**
     * The screens know this result under several names (onResult, onGoldSandLoaded); onStats hands
     * it down that chain, so any one of them may be overridden.
     */
    interface StatsCallback extends BaseCallback.StatusCode {
        /**
         * A listener that overrides onStats without calling super cuts off any onResult or
         * onGoldSandLoaded override it also has.
         */
        default void onStats(final int code, final int value) {
            onResult(code, value);
        }

        default void onResult(final int code, final int value) {
            onGoldSandLoaded(code, value);
        }

        /**
         * The last link has an empty body, so a StatsCallback that overrides none of the three
         * methods receives the result and silently drops it.
         */
        default void onGoldSandLoaded(final int code, final int value) {
        }
    }

    interface MallProductsCallback extends BaseCallback.StatusCode {
        void onMallProducts(final int code, final List<MallProduct> products);
    }

    interface AddressListResult extends BaseCallback.StatusCode {
        void onAddressList(final int code, final List<AddressItem> addresses);
    }

    interface MallOrderResult extends BaseCallback.StatusCode {
        void onMallOrder(final int code, final MallOrder order);
    }

    interface MallOrderListResult extends BaseCallback.StatusCode {
        void onMallOrderList(final int code, final List<MallOrder> orders);
    }

    /**
     * The same seven numbers appear on OnPrePayOrderListener and OnOrderCreatedListener, so
     * PAY_CODE_17000 equals PRE_PAY_CODE_17000 and ORDER_CREATED_CODE_17000; ErrorCodeResult's
     * 17003 is not among them.
     */
    interface PayResult extends BaseCallback.StatusCode {
        int PAY_CODE_17000 = 17000;
        int PAY_CODE_17001 = 17001;
        int PAY_CODE_17004 = 17004;
        int PAY_CODE_10703 = 10703;
        int PAY_CODE_10704 = 10704;
        int PAY_CODE_17006 = 17006;
        int PAY_CODE_17007 = 17007;

        /**
         * onPay delivers both the Order and its PayParams; onOrderCreated delivers only the Order.
         */
        void onPay(final int code, final Order order, final PayParams payParams);
    }

    interface ExchangeReceiptResult extends BaseCallback.StatusCode {
        void onExchangeReceipt(final int code, final ExchangeReceipt receipt);
    }

    interface FreeActivityResult extends BaseCallback.StatusCode {
        void onFreeActivity(final int code, final FreeActivityItem item);
    }

    interface IdResult extends BaseCallback.StatusCode {
        void onId(final int code, final long id);
    }

    interface GoodsTagListResult extends BaseCallback.StatusCode {
        void onGoodsTagList(final int code, final List<GoodsTag> tags);
    }

    interface KeywordListResult extends BaseCallback.StatusCode {
        void onKeywordList(final int code, final List<Keyword> keywords);
    }

    /**
     * The screens override onPayOrderLoaded; onPayOrder hands the result over to it.
     */
    interface OnPayOrderListener extends BaseCallback.StatusCode {
        /**
         * Overriding onPayOrder without calling super bypasses onPayOrderLoaded.
         */
        default void onPayOrder(final int code, final MallOrderInfo orderInfo) {
            onPayOrderLoaded(code, orderInfo);
        }

        void onPayOrderLoaded(final int code, final MallOrderInfo orderInfo);
    }

    interface JsonResult extends BaseCallback.StatusCode {
        void onJson(final int code, final JSONObject json);
    }

    interface ResultCode extends BaseCallback.StatusCode {
        void onResultCode(final int code);
    }

    /**
     * The screens override onResult; onVoidResult hands the code over to it.
     */
    interface VoidResult extends BaseCallback.StatusCode {
        /**
         * A VoidResult that overrides onVoidResult without calling super never reaches its own
         * onResult.
         */
        default void onVoidResult(final int code) {
            onResult(code);
        }

        void onResult(final int code);
    }

    interface OrderDetailResult extends BaseCallback.StatusCode {
        void onOrderDetail(final int code, final Order order);
    }

    /**
     * The screens override onGotGoodsId; onDuobaoGoodsIds hands the ids over to it.
     */
    interface DuobaoGoodsIdCallback extends BaseCallback.StatusCode {
        default void onDuobaoGoodsIds(final int code, final List<Long> ids) {
            onGotGoodsId(code, ids);
        }

        void onGotGoodsId(final int code, final List<Long> ids);
    }

    interface StringIdResult extends BaseCallback.StatusCode {
        void onStringId(final int code, final String value);
    }

    interface SimpleResult extends BaseCallback.StatusCode {
        void onSimple(final int code);
    }

    interface ActivityInfoResult extends BaseCallback.StatusCode {
        void onActivityInfo(final int code, final ActivityInfo info);
    }

    interface FreeGoodsDetailResult extends BaseCallback.StatusCode {
        void onFreeGoodsDetail(final int code, final FreeGoodsDetail detail);
    }

    interface JoinedIssueResult extends BaseCallback.StatusCode {
        void onJoinedIssues(final int code, final List<JoinedFreeGoodsIssue> issues);
    }

    interface CouponsResult extends BaseCallback.StatusCode {
        void onCoupons(final int code, final List<Coupon> coupons);
    }

    interface TicketListResult extends BaseCallback.StatusCode {
        void onTicketList(final int code, final List<Ticket> tickets);
    }

    interface ParticipantListResult extends BaseCallback.StatusCode {
        void onParticipantList(final int code, final List<Participant> participants);
    }

    interface CouponResult extends BaseCallback.StatusCode {
        void onCoupon(final int code, final CouponInfo couponInfo);
    }

    interface IssueInfoResult extends BaseCallback.StatusCode {
        void onIssueInfo(final int code, final IssueInfo issueInfo);
    }

    interface CouponInfoResult extends BaseCallback.StatusCode {
        void onCouponInfo(final int code, final CouponInfo couponInfo);
    }

    interface PurchaseResult extends BaseCallback.StatusCode {
        void onPurchase(final int code, final String text, final int first, final int second);
    }

    interface ToastResult extends BaseCallback.StatusCode {
        void onToast(final int code, final String text, final int value);
    }

    interface PrepayResult extends BaseCallback.StatusCode {
        void onPrepay(final int code, final PrepayInfo prepayInfo, final GoodsComment comment);
    }

    interface MallAccountResult extends BaseCallback.StatusCode {
        void onMallAccount(final int code, final MallAccount account);
    }

    /**
     * A null value is passed through as is; unboxing it is left to the listener.
     */
    interface IntegerResult extends BaseCallback.StatusCode {
        void onInteger(final int code, final Integer value);
    }

    interface PayParamsResult extends BaseCallback.StatusCode {
        void onPayParams(final int code, final PayParams payParams);
    }

    interface CountResult extends BaseCallback.StatusCode {
        void onCount(final int code);
    }

    /**
     * The screens override onCommentsLoaded; onCommentList hands the result over to it.
     */
    interface CommentListCallback extends BaseCallback.StatusCode {
        /**
         * An override of onCommentList without super skips onCommentsLoaded.
         */
        default void onCommentList(final int code, final List<GoodsComment> comments, final int total) {
            onCommentsLoaded(code, comments, total);
        }

        void onCommentsLoaded(final int code, final List<GoodsComment> comments, final int total);
    }

    interface CountIntResult extends BaseCallback.StatusCode {
        void onCountInt(final int code, final int count);
    }

    /**
     * The screens override onHistoryLoaded; onHistoryList hands the result over to it.
     */
    interface HistoryListCallback extends BaseCallback.StatusCode {
        default void onHistoryList(final int code, final List<ExchangeRecord> records) {
            onHistoryLoaded(code, records);
        }

        void onHistoryLoaded(final int code, final List<ExchangeRecord> records);
    }

    interface ErrorCodeResult extends BaseCallback.StatusCode {
        /**
         * 17003 is declared only here; compare an ErrorCodeResult code against this constant, not
         * against the PayResult codes.
         */
        int ERROR_CODE_17003 = 17003;

        void onErrorCode(final int code);
    }

    interface EmptyResult extends BaseCallback.StatusCode {
        void onEmpty(final int code);
    }

    interface ShopResult extends BaseCallback.StatusCode {
        void onShop(final int code, final Shop shop);
    }

    interface ShopListResult extends BaseCallback.StatusCode {
        void onShopList(final int code, final List<Shop> shops);
    }

    interface ExchangeDetailResult extends BaseCallback.StatusCode {
        /**
         * 18000 is declared only on ExchangeDetailResult.
         */
        int EXCHANGE_CODE_18000 = 18000;

        void onExchangeDetail(final int code, final ExchangeInfo info, final List<TimeSlot> slots);
    }

    interface BooleanResult extends BaseCallback.StatusCode {
        void onBoolean(final int code, final boolean value);
    }

    /**
     * Same numbers as the PayResult codes.
     *
     * The screens override onPrePayOrderCreated; onPrePayOrder hands the result over to it. The
     * donation screen overrides onPrePayOrder itself, so neither is abstract.
     */
    interface OnPrePayOrderListener extends BaseCallback.StatusCode {
        int PRE_PAY_CODE_17000 = 17000;
        int PRE_PAY_CODE_17001 = 17001;
        int PRE_PAY_CODE_17004 = 17004;
        int PRE_PAY_CODE_10703 = 10703;
        int PRE_PAY_CODE_10704 = 10704;
        int PRE_PAY_CODE_17006 = 17006;
        int PRE_PAY_CODE_17007 = 17007;

        /**
         * Because the donation screen overrides this method, its onPrePayOrderCreated does not run
         * unless it calls super.
         */
        default void onPrePayOrder(final int code, final Order order, final PayParams payParams) {
            onPrePayOrderCreated(code, order, payParams);
        }

        /**
         * The empty default means a listener that overrides neither method gets no callback.
         */
        default void onPrePayOrderCreated(final int code, final Order order, final PayParams payParams) {
        }
    }

    /**
     * The codes match those on PayResult and OnPrePayOrderListener.
     */
    interface OnOrderCreatedListener extends BaseCallback.StatusCode {
        int ORDER_CREATED_CODE_17000 = 17000;
        int ORDER_CREATED_CODE_17001 = 17001;
        int ORDER_CREATED_CODE_17004 = 17004;
        int ORDER_CREATED_CODE_10703 = 10703;
        int ORDER_CREATED_CODE_10704 = 10704;
        int ORDER_CREATED_CODE_17006 = 17006;
        int ORDER_CREATED_CODE_17007 = 17007;

        void onOrderCreated(final int code, final Order order);
    }

    /**
     * The screens override onGoodsLoaded; onGoodsList hands the result over to it.
     */
    interface OnGoodsListListener extends BaseCallback.StatusCode {
        default void onGoodsList(final int code, final List<MallGoods> goods) {
            onGoodsLoaded(code, goods);
        }

        void onGoodsLoaded(final int code, final List<MallGoods> goods);
    }

    interface BoughtInfoCallback extends BaseCallback.StatusCode {
        /**
         * hasBought and from come after the code; from is a plain int.
         */
        void onBoughtInfo(final int code, final boolean hasBought, final int from);
    }

    /**
     * CancelOrderCallback, SimpleCallback and ConfirmOrderCallback carry only the code, like
     * VoidResult, but are separate types.
     */
    interface CancelOrderCallback extends BaseCallback.StatusCode {
        void onResult(final int code);
    }

    interface ConfirmOrderCallback extends BaseCallback.StatusCode {
        void onConfirmResult(final int code);
    }

    /**
     * OrderResultCallback declares the same onConfirmResult as ConfirmOrderCallback, so a class
     * that implements both answers both through one method.
     */
    interface OrderResultCallback extends BaseCallback.StatusCode {
        void onConfirmResult(final int code);
    }

    interface SimpleCallback extends BaseCallback.StatusCode {
        void onResult(final int code);
    }

    interface ExchangeCallback extends BaseCallback.StatusCode {
        void onExchangeResult(final int code, final Order order);
    }

    interface FreeActivityCallback extends BaseCallback.StatusCode {
        void onFreeActivityLoaded(final int code, final FreeActivityItem item);
    }

    interface FreeBlockListCallback extends BaseCallback.StatusCode {
        /**
         * jumpType is the last argument, after the block and app lists.
         */
        void onResult(final int code, final List<FreeBlock> blocks, final List<AppStore> appStores, final int jumpType);
    }

    interface FreeGoodsDetailCallback extends BaseCallback.StatusCode {
        void onFreeGoodsResult(final int code, final FreeGoodsDetail detail);
    }

    interface FreeGoodsListCallback extends BaseCallback.StatusCode {
        void onFreeGoodsListLoaded(final int code, final List<JoinedFreeGoodsIssue> issues);
    }

    interface FreeOrderCallback extends BaseCallback.StatusCode {
        /**
         * The second argument is a long, although it is named type.
         */
        void onFreeOrder(final int code, final long type);
    }

    /**
     * GoodsCallback and TicketsCallback both deliver a GoodsEntity but are distinct types.
     */
    interface GoodsCallback extends BaseCallback.StatusCode {
        void onGoodsResult(final int code, final GoodsEntity entity);
    }

    interface TicketsCallback extends BaseCallback.StatusCode {
        void onTicketResult(final int code, final GoodsEntity entity);
    }

    /**
     * Despite the name the value is an int.
     */
    interface LongResult extends BaseCallback.StatusCode {
        void onResult(final int code, final int value);
    }

    interface MallOrderCallback extends BaseCallback.StatusCode {
        /**
         * copyCount comes before the list of RedPacketPwd.
         */
        void onMallOrders(final int code, final int copyCount, final List<RedPacketPwd> pwds);
    }

    interface OnScoreLoadedListener extends BaseCallback.StatusCode {
        void onScoreLoaded(final int code, final MallAccount account);
    }

    /**
     * Serves two requests: loading an order reports through onOrderLoaded, commenting on one
     * through onOrderResult. Each caller overrides only its own method, so both are default.
     */
    interface OrderCallback extends BaseCallback.StatusCode {
        /**
         * Both defaults are empty, so a listener that overrides the method of the other request
         * receives nothing.
         */
        default void onOrderLoaded(final int code, final MallOrder order) {
        }

        default void onOrderResult(final int code, final int assetsIncrease) {
        }
    }

    interface OrderCheckCallback extends BaseCallback.StatusCode {
        void onOrderChecked(final int code, final boolean hasOrder);
    }

    interface OrderListCallback extends BaseCallback.StatusCode {
        void onOrdersLoaded(final int code, final List<MallOrder> orders);
    }

    interface ParticipantsCallback extends BaseCallback.StatusCode {
        /**
         * ParticipantsCallback and SearchCallback both deliver a List of Participant; only their
         * method names differ.
         */
        void onParticipantsResult(final int code, final List<Participant> participants);
    }

    interface SearchCallback extends BaseCallback.StatusCode {
        void onSearchResult(final int code, final List<Participant> participants);
    }

    interface RedPocketCallback extends BaseCallback.StatusCode {
        /**
         * The value is a double.
         */
        void onRedPocketResult(final int code, final double value);
    }

    /**
     * ResultListener declares nothing of its own; it carries only what StatusCode declares.
     */
    interface ResultListener extends BaseCallback.StatusCode {
    }

    interface TicketListCallback extends BaseCallback.StatusCode {
        void onTicketsLoaded(final int code, final List<Ticket> tickets);
    }

    interface OrderFeesResult extends BaseCallback.StatusCode {
        /**
         * OrderFees is named in full because it is not imported, and these parameters lack final,
         * which changes nothing for implementers.
         */
        void onOrderFees(int code, com.ixtetro.mall.entity.OrderFees fees);
    }
}
