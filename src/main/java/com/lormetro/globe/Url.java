/*
 * Holds the backend addresses as string constants, all built from one base address when the class
 * loads. Endpoints under api/ and pages under html/ share that base. The ending of each constant
 * shows what must follow it: a bare value, a whole query, or nothing.
 */
package com.lormetro.globe;

/**
 * Addresses of the backend. Every address is built from {@link #baseUrl}, the one setting: it points
 * at the backend stand-in on this machine (stubs/server), on port 8765 unless the system property
 * lormetro.port names another.
 */
public class Url {
    /**
     * The port is read from the lormetro.port system property, with 8765 as the fallback. It is
     * read only once, at class load, so setting lormetro.port later changes no address.
     */
    public static final String baseUrl = "http://127.0.0.1:" + System.getProperty("lormetro.port", "8765") + "/";
    private static final String api = baseUrl + "api/";

    // JSON endpoints
    public static final String index = api + "index";
    /**
     * Constants ending in "=" take the value directly, for example island followed by a user id.
     * Those ending in "?" take a whole query with its own name=value pairs. Those with neither are
     * complete as they stand.
     */
    public static final String island = api + "island?uid=";
    public static final String getVersion = api + "getVersion";
    public static final String statistical = api + "statistical?";
    public static final String greenhousesLand = api + "greenhousesLand";
    public static final String addCart = api + "addCart";
    public static final String productDetail = api + "productDetail?";
    public static final String vegetable = api + "vegetable?uid=";
    public static final String record = api + "record?uid=";
    public static final String getgrowthlist = api + "getgrowthlist?uid=";
    public static final String namedland = api + "namedland?";
    public static final String addToBasket = api + "addToBasket";
    public static final String collectRecord = api + "collectRecord?uid=";
    public static final String getAccessToken = api + "getAccessToken";
    public static final String getPlantsDetails = api + "getPlantsDetails?";
    public static final String sharing = api + "sharing";
    public static final String sendSmsYzm = api + "sendSmsYzm";
    public static final String range = api + "range";
    public static final String saveAgentsApplyfor = api + "saveAgentsApplyfor";
    public static final String getDelivery = api + "getDelivery?";
    public static final String overDeliveryTask = api + "overDeliveryTask";
    public static final String login = api + "login?code=";
    public static final String getBreedTask = api + "getBreedTask?";
    public static final String overBreedTask = api + "overBreedTask";

    // web pages (loaded in WebViews, never parsed)
    public static final String informal01 = baseUrl + "html/informal01.html?uid=";
    /**
     * The page addresses follow the same rule: usercenter ends in uid= and takes the id directly,
     * while find, menu and share carry no query.
     */
    public static final String usercenter = baseUrl + "html/usercenter.html?uid=";
    public static final String news = baseUrl + "html/news.html?uid=";
    public static final String find = baseUrl + "html/find.html";
    public static final String landCart = baseUrl + "html/landCart.html";
    public static final String searchCxe = baseUrl + "html/searchCxe.html?type=";
    public static final String menu = baseUrl + "html/menu.html";
    public static final String around = baseUrl + "html/around.html?";
    public static final String page = baseUrl + "html/page.html?";
    public static final String agentOrder = baseUrl + "html/agentOrder.html";
    public static final String productdetails = baseUrl + "html/productdetails.html";
    public static final String pengdetails = baseUrl + "html/pengdetails.html";
    public static final String vedioText = baseUrl + "html/vedioText.html?vId=";
    public static final String share = baseUrl + "html/share.html";
    public static final String bShare = baseUrl + "html/bShare.html?uid=";
    public static final String shareIcon = baseUrl + "img/shareIcon.png";
    public static final String plantsDetails = baseUrl + "html/plantsDetails.html?id=";
}
