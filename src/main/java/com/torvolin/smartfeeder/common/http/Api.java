/*
 * Builds the backend URLs as plain strings by appending path segments and query parameters to the
 * mutable API_HOST. The private api() adds the "/api" prefix, kind() adds a per-baby collection
 * path, and range() adds a start/end query. Bottle feeds hang off a device id, while the other
 * record kinds, summaries and statistics hang off a member (baby) id. Ids and query values are
 * concatenated unescaped, so callers must pass values without "/", "?", "&" or spaces.
 */
package com.torvolin.smartfeeder.common.http;

/**
 * URLs of the backend. Every URL is built on API_HOST, which a debug build may change at run time
 * (LoginFragment, SettingActivity, TheApplication). Times are epoch seconds. The server side of
 * this scheme is stubs/server (server.StubServer).
 */
public class Api {

    /**
     * Read again on every call through api(), so assigning a new host changes every URL built
     * afterwards; URLs already built and stored keep the old host.
     */
    public static String API_HOST = "http://api.vendor.example:8086";

    private static String api() {
        return API_HOST + "/api";
    }

    /**
     * Starts the query string with "?", so it must be the first query part appended; no check that
     * startSec is before endSec. E.g. (100, 200) gives "?start=100&end=200".
     */
    private static String range(long startSec, long endSec) {
        return "?start=" + startSec + "&end=" + endSec;
    }

    // ---------------------------------------------------------------- account

    public static String loginApi() {
        return api() + "/accounts/login";
    }

    public static String registerBySMSApi() {
        return api() + "/accounts/register/sms";
    }

    public static String registerApi() {
        return api() + "/accounts/register";
    }

    public static String resetPasswordGetSMSCodeApi() {
        return api() + "/accounts/password/reset/sms";
    }

    public static String resetpasswordVerifcicationApi() {
        return api() + "/accounts/password/reset";
    }

    public static String modifyPassword() {
        return api() + "/accounts/password";
    }

    public static String modifyUserNickNameApi() {
        return api() + "/accounts/nickname";
    }

    /** id of the account or of a baby */
    public static String modifyPortraitApi(String id) {
        return api() + "/avatars/" + id;
    }

    public static String postLogoutApi() {
        return api() + "/accounts/logout";
    }

    public static String userAllDataApi() {
        return api() + "/accounts/data";
    }

    // ---------------------------------------------------------------- babies and sharing

    public static String createNewBabyApi(String userId) {
        return api() + "/accounts/" + userId + "/members";
    }

    /**
     * Same URL as deleteBabyApi; the URL alone does not tell an edit from a delete.
     */
    public static String modifyBabyApi(String memberId) {
        return api() + "/members/" + memberId;
    }

    public static String deleteBabyApi(String memberId) {
        return api() + "/members/" + memberId;
    }

    public static String postReminderFeedApi(String memberId) {
        return api() + "/members/" + memberId + "/reminder";
    }

    public static String shareBabyQrCodeApi(String memberId) {
        return api() + "/members/" + memberId + "/share";
    }

    public static String getSharedBabyByQrApi() {
        return api() + "/shares/claim";
    }

    /**
     * The path puts memberId before accountId, the reverse of the parameter order, e.g. ("a1",
     * "m2") gives ".../members/m2/shares/a1".
     */
    public static String cancelShareBabyApi(String accountId, String memberId) {
        return api() + "/members/" + memberId + "/shares/" + accountId;
    }

    // ---------------------------------------------------------------- devices

    public static String addBindDeviceApi(String memberId, String sn) {
        // The serial number sn becomes the last path segment, e.g. ("m2", "SN9") gives
        // ".../members/m2/devices/SN9".
        return api() + "/members/" + memberId + "/devices/" + sn;
    }

    public static String modifyDeviceNameApi(String devId) {
        return api() + "/devices/" + devId + "/name";
    }

    public static String deleteDeviceApi(String devId) {
        return api() + "/devices/" + devId;
    }

    /**
     * Same URL as undoDevsApi; only the request made with it differs.
     */
    public static String assignedDevsApi(String memberId, String devId) {
        return api() + "/members/" + memberId + "/assigned/" + devId;
    }

    public static String undoDevsApi(String memberId, String devId) {
        return api() + "/members/" + memberId + "/assigned/" + devId;
    }

    public static String uploadRecordApi(String devId) {
        return api() + "/devices/" + devId + "/upload";
    }

    // ---------------------------------------------------------------- bottle feeds (per device)

    public static String uploadRecordByUserApi(String devId) {
        // Bottle feed records are addressed by device id, unlike the other record kinds below,
        // which are addressed by member id.
        return api() + "/devices/" + devId + "/feeds";
    }

    /**
     * E.g. devId "A1" and id 7 give API_HOST + "/api/devices/A1/feeds/7"; deleteRecordApi builds
     * the identical URL.
     */
    public static String modifyRecordApi(String devId, int id) {
        return api() + "/devices/" + devId + "/feeds/" + id;
    }

    public static String deleteRecordApi(String devId, int id) {
        return api() + "/devices/" + devId + "/feeds/" + id;
    }

    // ---------------------------------------------------------------- other kinds (per baby)

    private static String kind(String memberId, String kind) {
        return api() + "/members/" + memberId + "/" + kind;
    }

    public static String addLactationApi(String memberId) {
        // Collection URL used for creating; the modify and delete variants append "/" + id and so
        // give identical URLs for the same id.
        return kind(memberId, "lactations");
    }

    public static String modifyLactationApi(String memberId, int id) {
        return kind(memberId, "lactations") + "/" + id;
    }

    public static String deleteLactationApi(String memberId, int id) {
        return kind(memberId, "lactations") + "/" + id;
    }

    public static String addSideDishApi(String memberId) {
        return kind(memberId, "sidedishes");
    }

    public static String modifySideDishApi(String memberId, int id) {
        return kind(memberId, "sidedishes") + "/" + id;
    }

    public static String deleteSideDishApi(String memberId, int id) {
        return kind(memberId, "sidedishes") + "/" + id;
    }

    public static String addSleepApi(String memberId) {
        return kind(memberId, "sleeps");
    }

    public static String modifySleepApi(String memberId, int id) {
        return kind(memberId, "sleeps") + "/" + id;
    }

    public static String deleteSleepApi(String memberId, int id) {
        return kind(memberId, "sleeps") + "/" + id;
    }

    public static String addShitApi(String memberId) {
        return kind(memberId, "stools");
    }

    public static String modifyShitApi(String memberId, int id) {
        return kind(memberId, "stools") + "/" + id;
    }

    public static String deleteShitApi(String memberId, int id) {
        return kind(memberId, "stools") + "/" + id;
    }

    public static String addGrowUpApi(String memberId) {
        return kind(memberId, "growths");
    }

    public static String modifyGrowUpApi(String memberId, int id) {
        return kind(memberId, "growths") + "/" + id;
    }

    public static String deleteGrowUpApi(String memberId, int id) {
        return kind(memberId, "growths") + "/" + id;
    }

    public static String addCryApi(String memberId) {
        return kind(memberId, "cries");
    }

    public static String modifyCryApi(String memberId, int id) {
        return kind(memberId, "cries") + "/" + id;
    }

    public static String deleteCryApi(String memberId, int id) {
        return kind(memberId, "cries") + "/" + id;
    }

    public static String addTempApi(String memberId) {
        return kind(memberId, "temperatures");
    }

    public static String modifyTempApi(String memberId, int id) {
        return kind(memberId, "temperatures") + "/" + id;
    }

    public static String deleteTempApi(String memberId, int id) {
        return kind(memberId, "temperatures") + "/" + id;
    }

    public static String addMedicineApi(String memberId) {
        return kind(memberId, "medicines");
    }

    public static String modifyMedicineApi(String memberId, int id) {
        return kind(memberId, "medicines") + "/" + id;
    }

    public static String deleteMedicineApi(String memberId, int id) {
        return kind(memberId, "medicines") + "/" + id;
    }

    // ---------------------------------------------------------------- queries

    /** one day's bottle feeds, grouped */
    public static String getRowRecordApiNew(String memberId, long startSec, long endSec) {
        // Feeds here are read per member, although they are written per device through
        // uploadRecordByUserApi.
        return kind(memberId, "feeds") + range(startSec, endSec);
    }

    /** types: CSV of dataTypes; page from 1, or -1 (with pageSize -1) for everything */
    public static String getRecordDetailsApiNew(String memberId, long startSec, long endSec, String types,
                                                int page, int pageSize) {
        return kind(memberId, "records") + range(startSec, endSec) + "&types=" + types.replace(",", "%2C")
                + "&page=" + page + "&pageSize=" + pageSize;
    }

    public static String getHomeBabyRecordApi(String memberId, long dayStartSec, long nowSec) {
        // The range runs from the start of the day to the given current time rather than to the
        // day's end.
        return kind(memberId, "summary") + range(dayStartSec, nowSec);
    }

    public static String getStatisticsApi(String memberId, long startSec, long endSec) {
        // Bottle feed statistics are under "statistics/feeds" for the member, the same per-baby
        // scheme as the other statistics.
        return kind(memberId, "statistics/feeds") + range(startSec, endSec);
    }

    public static String getLactationStatisticsApi(String memberId, long startSec, long endSec) {
        return kind(memberId, "statistics/lactations") + range(startSec, endSec);
    }

    public static String getSideDishStatisticsApi(String memberId, long startSec, long endSec) {
        return kind(memberId, "statistics/sidedishes") + range(startSec, endSec);
    }

    public static String getSleepStatisticsApi(String memberId, long startSec, long endSec) {
        return kind(memberId, "statistics/sleeps") + range(startSec, endSec);
    }

    public static String getShitStatisticsApi(String memberId, long startSec, long endSec) {
        return kind(memberId, "statistics/stools") + range(startSec, endSec);
    }

    public static String getCryStatisticsApi(String memberId, long startSec, long endSec) {
        return kind(memberId, "statistics/cries") + range(startSec, endSec);
    }

    /** a JSON file {"video": url} */
    public static String getHelpVideoList() {
        return api() + "/help/video";
    }
}
