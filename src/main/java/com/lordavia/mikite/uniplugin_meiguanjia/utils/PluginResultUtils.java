package com.lordavia.mikite.uniplugin_meiguanjia.utils;

import com.alibaba.fastjson.JSONObject;

public class PluginResultUtils {

  /**
   * 返回结果Json
   * @param code 结果码，"0"表示成功
   * @param msg 错误消息
   * @param data 数据
   * @return JSONObject
   */
  public static JSONObject makeResult(String code, String msg, JSONObject data) {
    JSONObject result = new JSONObject();
    result.put("code", code);
    result.put("msg", msg);
    // When data is null the "data" field is left out entirely, not stored as null.
    if (data != null) {
      result.put("data", data);
    }
    return result;
  }

  /**
   * 返回错误结果，dataKey 不为空时以 "dataKey|code" 作为结果码
   * @param dataKey 数据键
   * @param code 错误码
   * @param msg 错误消息
   * @return JSONObject
   */
  public static JSONObject makeError(String dataKey, String code, String msg) {
    // A null dataKey leaves the code as given; otherwise "img" and "404" become "img|404".
    if (dataKey != null) {
      code = dataKey + "|" + code;
    }
    return makeResult(code, msg, null);
  }


  /**
   * 按照约定返回数据：
   * @param data 数据
   * @return JSONObject
   */
  public static JSONObject makeSuccess(JSONObject data) {
    return makeResult("0", "success", data);
  }

  /**
   * 返回用户取消消息
   * @return JSONObject
   */
  public static JSONObject makeUserCancel() {
    return makeResult("event_cancel", "user cancel", null);
  }

}
