/*
 * Holds app-wide identifiers, local storage paths and every server endpoint URL. The two base
 * addresses are read from the postUrl preference when the class first loads. Each endpoint is
 * built at that same moment by appending its path to URL_PUBLIC, so a later change to postUrl does
 * not reach these strings while the process lives. PreferencesUtil therefore has to be usable
 * before any field of this class is first touched.
 */
package com.user.dogoingforgoods.constant;

import android.os.Environment;

import com.user.dogoingforgoods.utils.PreferencesUtil;

import java.io.File;

public class ConstantUtil {


    /**
     * 全局使用的常量
     */
    public static final String APP_ID = "1";
    public static final String APP_CATEFORY = "1";
    public static final String CACHE_PAHT = "DoGoing/CacheData/Other";
    public static final String SHAREDPREFERENCE_FILENAME = "MOBILE_EDUORG";
    /**
     * Resolved against external storage once, at class load; its relative part matches
     * IMAGE_CACHE_PATH.
     */
    public static final File PHOTO_PATH_DIR = new File(Environment.getExternalStorageDirectory() + "/" + "DoGoing/CacheData/Img");
    /**
     * Unlike PHOTO_PATH_DIR, this path stays relative and the field is not final.
     */
    public static String IMAGE_CACHE_PATH = "DoGoing/CacheData/Img";


    /**
     * The default host is used when no postUrl is stored, and port 889 is added for the API. For
     * example, with no stored value URL_PUBLIC is the default host followed by :889/, and LOGIN
     * adds api/UserInfo/login to that.
     */
    public static String URL_PUBLIC = PreferencesUtil.getString("postUrl", "http://www.cargo-service.example") + ":889/";
    /**
     * Shares the host but uses port 888; only URL_PUBLIC prefixes the endpoints below.
     */
    public static String URL_MAP_QUERY = PreferencesUtil.getString("postUrl", "http://www.cargo-service.example") + ":888/";


    /**
     * 检查更新
     */
    public static String CHECK_UPDATE = URL_PUBLIC + "api/Common/CheckAppEdition/%s";
    /**
     * 登录注册
     */
    public static String LOGIN = URL_PUBLIC + "api/UserInfo/login";
    public static String REGIST = URL_PUBLIC + "api/UserInfo/Regist";
    public static String GET_VERIFY_CODE = URL_PUBLIC + "api/UserInfo/GetAuthenCode/%s";
    public static String REST_PWD_GET_CODE = URL_PUBLIC + "api/UserInfo/GetAuthenCodeForResetassword/%s";
    public static String REST_PWD = URL_PUBLIC + "api/UserInfo/RestPassword";


    /**
     * 货主认证
     */
    public static String GET_GOODS_OWNER_AUTH = URL_PUBLIC + "api/GoodsOwner/GetGoodsOwnerInfo";
    public static String SEND_GOODS_OWNER_AUTH_INFO = URL_PUBLIC + "api/GoodsOwner/GoodsOwnerAuthen";


    /**
     * 地址选择
     */
    public static String GET_RECIVER_ADDRESS = URL_PUBLIC + "api/CommonConsignee/GetAllCommonConsignee";
    public static String GET_SEND_ADDRESS = URL_PUBLIC + "api/CommonShipper/GetAllCommonShipper";
    public static String ADD_RECIVER_ADDRESS = URL_PUBLIC + "api/CommonConsignee/CreateUpdateCommonConsignee";
    public static String ADD_SEND_ADDRESS = URL_PUBLIC + "api/CommonShipper/CreateUpdateCommonShipper";
    public static String GET_CITY_LIST = URL_PUBLIC + "api/Common/GetRegionsByParam";
    /**
     * A path ending in %s takes one value as its last segment; for example, formatting
     * DELETE_RECIVER with 15 gives a path ending in DeleteById/15.
     */
    public static String DELETE_RECIVER = URL_PUBLIC + "api/CommonConsignee/DeleteById/%s";
    public static String DELETE_SEND = URL_PUBLIC + "api/CommonShipper/DelCommonShipperById/%s";


    /**
     * 发单
     */
    public static String GET_CODE_TYPE = URL_PUBLIC + "api/SysCode/GetSysCodeByCodeType/%s";
    public static String GET_CAR_LENGTH = URL_PUBLIC + "api/Common/GetTruckLength";
    public static String SEND_ALL_CAR = URL_PUBLIC + "api/OrderInfo/AddWholeOrder";


    /**
     * 订单
     */
    public static String GET_ORDER_LIST = URL_PUBLIC + "api/OrderInfo/GetOrderListForCustomer";
    public static String GET_ORDER_DETAILS = URL_PUBLIC + "api/OrderInfo/GetOrderInfoById/%s";
    public static String CANCLE_ORDER = URL_PUBLIC + "api/OrderInfo/CancelOrder";
    public static String GET_ORDER_OFFER = URL_PUBLIC + "api/OrderInfo/GetOrderLowPrice/%s";
    public static String GET_SUPPORT_VALUE = URL_PUBLIC + "api/FeeRate/GetAllFeeRate";
    public static String SEND_FIGHT_CAR = URL_PUBLIC + "api/OrderInfo/CreateUpdatePieceOrder";
    public static String GET_FIGHT_ORDER_REVIEW_INFO = URL_PUBLIC + "api/OrderInfo/GetCheckedPiceOrderByOrderId/%s";
    public static String GET_CROSS_RETURN = URL_PUBLIC + "api/Common/GetOrderReturnType";
    public static String CONFIG_ORDER = URL_PUBLIC + "api/OrderInfo/ConfirmOrderInfo";
    public static String CONFIRM_ORDER_PAY = URL_PUBLIC + "api/OrderInfo/ConfirmPayModel";
    public static String PAY_FINISH = URL_PUBLIC + "api/OrderInfo/IsPayComplate";
    public static String ADD_INVOICE = URL_PUBLIC + "api/Invoice/CreateUpdateInvoice";
    public static String GET_INVOICE_TYPE = URL_PUBLIC + "api/Common/GetInvoiceType";
    public static String GET_INVOICE_PRICE = URL_PUBLIC + "api/Invoice/GetGoodsOwnerInvoiceMoney";
    public static String QRDER_QUERY_BY_ORDER_NUM = URL_PUBLIC + "api/OrderInfo/QueryOrderByCode";
    public static String REPEAT_ADD_ORDER = URL_PUBLIC + "api/OrderInfo/RepeatAddOrder";
    public static String REVIEW_FIGHT_ORDER = URL_PUBLIC + "api/OrderReview/ConfirmOrderReview/%s";
    public static String GET_INVOICE_HISTORY = URL_PUBLIC + "api/Invoice/Query";
    public static String GET_MESSAGE_CENTER = URL_PUBLIC + "api/MessageInfo/GetJPushInfoList";
    public static String ADD_FEED_BACK = URL_PUBLIC + "api/Suggestion/AddSuggestionInfo";
    public static String TRANSPORT_REQUEIR = URL_PUBLIC + "mobile/page/agreement.html ";
    public static String PRODUCT_INTRODUCTION = URL_PUBLIC + "mobile/page/companyDetails.html";
    public static String USER_AGGREMMENT = URL_PUBLIC + "mobile/page/owneragreement.html";
    public static String GET_PICK_UP_TIME = URL_PUBLIC + "api/Common/GetPickUpTime";
    public static String GET_ORDER_LIST_COUNT = URL_PUBLIC + "api/OrderInfo/GetGoodsOwnerBigState/%s";
    public static String GET_ORDER_CAN_SELECT_TIME = URL_PUBLIC + "api/OrderInfo/GetCountDownByOrderId/%s";
    public static String GET_MESG_STATUS = URL_PUBLIC + "api/MessageInfo/GetJPushInfoReadState";
    public static String CHECK_ADDRESS_IS_CAN_SEND = URL_PUBLIC + "api/OrderInfo/IsRangeOfNetwork";
    public static String ORDER_IS_WAIT_PAY = URL_PUBLIC + "api/OrderInfo/IsWaitingPay/%s";
    public static String ORDER_SURE_GET = URL_PUBLIC + "api/OrderInfo/ReceiveConfirm/%s";
    public static String UPLOAD_EXCEPTION = URL_PUBLIC + "api/Common/AddPhoneExceptionLog";
    public static String SEND_FIGHT_CAR_LIST = URL_PUBLIC + "api/OrderInfo/BatchPieceOrderList";


    /**
     * 地图 地址解析
     */
    public static String LOCATION_GECODEING_NORMAL = "http://api.map.baidu.com/geocoder/v2/?address=%s&output=json&ak=YOUR_BAIDU_MAP_AK";
    /**
     * Every field built from URL_PUBLIC must stay below its declaration, because static fields are
     * initialised in textual order.
     */
    public static String CHECK_PRICE = URL_PUBLIC + "api/OrderInfo/CheckPriced";
}
