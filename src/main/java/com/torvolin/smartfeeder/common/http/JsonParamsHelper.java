/*
 * Builds the JSON request bodies sent with the URLs of Api. Each public method passes alternating
 * key/value arguments to body(), which starts from a fresh JsonNecessaryParamHelper.getSignJson()
 * object and adds the pairs through put(); nested objects and array items are built with put()
 * alone, so only the top level carries the session keys. The modify* methods delegate to their
 * add* counterparts and produce identical bodies; which operation happens is set by the URL used.
 */
package com.torvolin.smartfeeder.common.http;

import com.torvolin.smartfeeder.record.bean.UploadRecordBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Request bodies. Keys are the field names the response beans use for the same data
 * (MembersBean, ExtraInfosBean, RemindBean, RecordRowBean, DevsBean, UploadRecordBean); each body
 * also carries the session keys of JsonNecessaryParamHelper.getSignJson(). A null value leaves
 * its key out.
 */
public class JsonParamsHelper {

    /** The sign keys plus the given key/value pairs. */
    private static JSONObject body(Object... keyValues) {
        // A new sign object per call, so every body gets its own fresh nonce; a later pair with
        // key "token" or "nonce" would replace the session value, since JSONObject.put overwrites.
        JSONObject json = JsonNecessaryParamHelper.getSignJson();
        put(json, keyValues);
        return json;
    }

    /**
     * Reads keyValues as key, value, key, value; an odd trailing key has no value and is skipped
     * by the loop condition. Every key must be a String or the cast throws ClassCastException,
     * which is not caught.
     */
    private static JSONObject put(JSONObject json, Object... keyValues) {
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                // a float is sent with its own decimal digits (36.6, not 36.599998)
                if (value instanceof Float) {
                    // E.g. 36.6f widened directly would become 36.599998474121094, but its
                    // toString is "36.6", which parses to the double 36.6. A NaN or infinite float
                    // stays non-finite and makes put throw JSONException.
                    value = Double.valueOf(value.toString());
                }
                json.put((String) keyValues[i], value);
            }
        } catch (JSONException e) {
            // A failing pair ends the loop: pairs before it stay in the object, the failing pair
            // and all after it are dropped, and the partial object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    // ---------------------------------------------------------------- account

    public static JSONObject loginJson(String phoneNum, String password) {
        return body("phoneNum", phoneNum, "password", password);
    }

    public static JSONObject registerBySMSCodeJson(String phoneNum) {
        return body("phoneNum", phoneNum);
    }

    public static JSONObject registerJson(String phoneNum, String smsCode, String password, String nickName) {
        return body("phoneNum", phoneNum, "smsCode", smsCode, "password", password, "nickName", nickName);
    }

    public static JSONObject resetPasswordGetSMSCodeJson(String phoneNum) {
        return body("phoneNum", phoneNum);
    }

    public static JSONObject resetpasswordVerifcicationJson(String phoneNum, String smsCode, String password) {
        return body("phoneNum", phoneNum, "smsCode", smsCode, "password", password);
    }

    public static JSONObject modifyPasswordJson(String oldPassword, String password) {
        return body("oldPassword", oldPassword, "password", password);
    }

    public static JSONObject modifyUserNicknameJson(String nickName) {
        return body("nickName", nickName);
    }

    // ---------------------------------------------------------------- babies and sharing

    /** All values as the form gives them (strings, null when empty); birth in epoch seconds. */
    public static JSONObject addBabyJson(String name, String gender, String gestationalDays, String birth,
                                         String weightOnBirth, String heightOnBirth, String headCircumferenceOnBirth) {
        // Built with put rather than body, so the nested object has no session keys; if every
        // value is null it is still sent as an empty object {}.
        JSONObject extraInfos = put(new JSONObject(), "gender", gender, "gestationalDays", gestationalDays,
                "birth", birth, "weightOnBirth", weightOnBirth, "heightOnBirth", heightOnBirth,
                "headCircumferenceOnBirth", headCircumferenceOnBirth);
        return body("name", name, "extraInfos", extraInfos);
    }

    public static JSONObject modifyBabyJson(String name, String gender, String gestationalDays, String birth,
                                            String weightOnBirth, String heightOnBirth, String headCircumferenceOnBirth) {
        return addBabyJson(name, gender, gestationalDays, birth, weightOnBirth, heightOnBirth, headCircumferenceOnBirth);
    }

    /** interval in seconds; start and end in seconds of the day */
    public static JSONObject postReminderFeedJson(int interval, int start, int end, boolean onOff) {
        // E.g. a reminder every 3 hours from 08:00 to 22:00 is interval 10800, start 28800, end
        // 79200.
        JSONObject timerange = put(new JSONObject(), "start", start, "end", end);
        return body("interval", interval, "timerange", timerange, "onOff", onOff);
    }

    public static JSONObject shareBabyQrCodeJson(String qrCode) {
        return body("qrCode", qrCode);
    }

    public static JSONObject getSharedBabyByQrJson(String qrCode) {
        return body("qrCode", qrCode);
    }

    // ---------------------------------------------------------------- devices

    /** cid: Base64 of the device's info characteristic (D601) */
    public static JSONObject addBindDeviceJson(String type, String name, int secret, String cid) {
        // secret is sent as its decimal text, e.g. 1234 becomes "1234" and a negative value keeps
        // its minus sign.
        return body("type", type, "name", name, "secret", String.valueOf(secret), "cid", cid);
    }

    public static JSONObject modifyDeviceNameJson(String name) {
        return body("name", name);
    }

    public static JSONObject assignedDevsJson() {
        // Only the token and nonce; the member and device are carried by the URL from
        // Api.assignedDevsApi.
        return body();
    }

    /** packets as read from the feeder (UploadRecordBean: epoch, deviceData) and its system info */
    public static JSONObject uploadRecordJson(List<UploadRecordBean> records, String systemData) {
        // A null list still sends "records" as an empty array; a null element in the list throws
        // NullPointerException.
        JSONArray array = new JSONArray();
        if (records != null) {
            for (UploadRecordBean bean : records) {
                // Each item is built with put, so array items carry only epoch and deviceData and
                // no session keys.
                array.put(put(new JSONObject(), "epoch", bean.getEpoch(), "deviceData", bean.getBase64Value()));
            }
        }
        return body("records", array, "systemData", systemData);
    }

    // ---------------------------------------------------------------- records

    /** a manual bottle feed: recordType 1 milk, 2 water; duration in seconds, amount in mL */
    public static JSONObject modifyRecordJson(int startEpoch, int recordType, int duration, int amount, String comment) {
        // All numbers go in as ints unchanged; only a null comment is left out.
        return body("startEpoch", startEpoch, "recordType", recordType, "duration", duration,
                "amount", amount, "comment", comment);
    }

    public static JSONObject addLactationJson(int startEpoch, int duration, String nipple, String comment) {
        return body("startEpoch", startEpoch, "duration", duration, "nipple", nipple, "comment", comment);
    }

    public static JSONObject modifyLactationJson(int startEpoch, int duration, String nipple, String comment) {
        // Same body as addLactationJson; the update is selected by Api.modifyLactationApi's URL
        // carrying the record id.
        return addLactationJson(startEpoch, duration, nipple, comment);
    }

    public static JSONObject addSideDishJson(int startEpoch, String diet, String comment) {
        return body("startEpoch", startEpoch, "diet", diet, "comment", comment);
    }

    public static JSONObject modifySideDishJson(int startEpoch, String diet, String comment) {
        return addSideDishJson(startEpoch, diet, comment);
    }

    public static JSONObject addSleepJson(int startEpoch, int endEpoch, String comment) {
        return body("startEpoch", startEpoch, "endEpoch", endEpoch, "comment", comment);
    }

    public static JSONObject modifySleepJson(int startEpoch, int endEpoch, String comment) {
        return addSleepJson(startEpoch, endEpoch, comment);
    }

    public static JSONObject addShitJson(int startEpoch, String shape, String color, String comment) {
        return body("startEpoch", startEpoch, "shape", shape, "color", color, "comment", comment);
    }

    public static JSONObject modifyShitJson(int startEpoch, String shape, String color, String comment) {
        return addShitJson(startEpoch, shape, color, comment);
    }

    public static JSONObject addGrowUpJson(int startEpoch, float height, float weight, float headCircumference,
                                           float bodyMass, String comment) {
        // The four float measurements pass through put's Float-to-Double conversion, so e.g.
        // weight 3.2f is sent as 3.2.
        return body("startEpoch", startEpoch, "height", height, "weight", weight,
                "headCircumference", headCircumference, "bodyMass", bodyMass, "comment", comment);
    }

    public static JSONObject modifyGrowUpJson(int startEpoch, float height, float weight, float headCircumference,
                                              float bodyMass, String comment) {
        return addGrowUpJson(startEpoch, height, weight, headCircumference, bodyMass, comment);
    }

    public static JSONObject addCryJson(int startEpoch, String comment) {
        return body("startEpoch", startEpoch, "comment", comment);
    }

    public static JSONObject modifyCryJson(int startEpoch, String comment) {
        return addCryJson(startEpoch, comment);
    }

    public static JSONObject addTempJson(int startEpoch, float temperature, String comment) {
        // E.g. temperature 37.5f with startEpoch 1000 gives the session keys plus
        // {"startEpoch":1000,"temperature":37.5}, and "comment" when it is not null.
        return body("startEpoch", startEpoch, "temperature", temperature, "comment", comment);
    }

    public static JSONObject modifyTempJson(int startEpoch, float temperature, String comment) {
        return addTempJson(startEpoch, temperature, comment);
    }

    public static JSONObject addMedicineJson(int startEpoch, String name, String dosage, String comment) {
        return body("startEpoch", startEpoch, "name", name, "dosage", dosage, "comment", comment);
    }

    public static JSONObject modifyMedicineJson(int startEpoch, String name, String dosage, String comment) {
        // Same body as addMedicineJson; the edit differs only by the URL from
        // Api.modifyMedicineApi.
        return addMedicineJson(startEpoch, name, dosage, comment);
    }
}
