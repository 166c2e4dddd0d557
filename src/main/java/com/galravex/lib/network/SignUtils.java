/*
 * Builds signed request headers. xSign copies the caller's parameters into a key-sorted map and
 * adds app id, algorithm, nonce and timestamp entries. It then hashes three fence strings, every
 * sorted key=value pair and the app key, and stores the MD5 hex digest as the sign entry. md5 and
 * StringJoin are the helpers on that signing path.
 */
package com.galravex.lib.network;

import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.bean.InitParameter;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.util.log.GMLogUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * @description 签名工具类，用于加密header请求头
 */
public class SignUtils {


    /**
     * 加密header请求头
     *
     * @param firstPaths  第一个围栏
     * @param secondPaths 第二个围栏
     * @param lastPaths   第三个围栏
     * @param map         参数
     * @return 请求头
     */
    public static Map<String, String> xSign(String appid,String firstPaths, String secondPaths, final String lastPaths, Map<String, String> map) {
        //将map转成treeMap
        Map<String, String> outMap = new TreeMap<>(map);
        //添加appid，加密算法，随机数，时间
        outMap.put("x-996sdk-appid", appid);
        outMap.put("x-996sdk-algo", "MD5");
        // The nonce is a UUID whose high 64 bits are the device ID's hash and whose low 64 bits
        // are the current millisecond time, so two calls in the same millisecond on one device
        // give the same nonce.
        outMap.put("x-996sdk-nonce", new UUID(DeviceInfoConstant.INSTANCE.getID().hashCode(), System.currentTimeMillis()).toString());
        // The timestamp is in whole seconds taken from a separate clock read: 12345678 ms becomes
        // 12345.
        outMap.put("x-996sdk-timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        InitParameter initParameter = GMSDKUtil.getInitParameter(appid);
        // When no InitParameter is registered for this app id, appKey keeps its initial value and
        // the last signed line is just key=.
        String appKey = "";
        if (initParameter != null) {
            appKey = initParameter.getAppKey();
        }
        GMLogUtils.INSTANCE.sdkLog("xSign,appId:"+appid);
        //依次添加第一个围栏，第二个围栏，map本身的key/value键值对，第三个围栏，key=appKey
        final List<String> srcList = new ArrayList<>();
        srcList.add(firstPaths);
        srcList.add(secondPaths);
        //遍历map,对map本身的key/value键值对处理
        for (Map.Entry<String, String> entry : outMap.entrySet()) {
            String keyValueStr = entry.getKey() + "=" + entry.getValue();
            srcList.add(keyValueStr);
        }
        //添加第三个围栏
        srcList.add(lastPaths);
        //添加key=appKey
        srcList.add("key=" + appKey);
        //对srcList转换为string，并用MD5加密
        outMap.put("x-996sdk-sign", md5(StringJoin("\n", srcList)));
        //返回整个header
        return outMap;
    }

    /**
     * md5加密，已重载
     *
     * @param data 待加密的字符串
     * @return 加密后的字符串
     */
    public static String md5(String data) {
        // Converts the text to bytes with the platform default charset.
        return md5(data.getBytes());
    }

    /**
     * md5加密，已重载
     *
     * @param data 待加密的字符串的byte数组
     * @return 加密后的字符串
     */
    public static String md5(byte[] data) {
        String result = "";
        try {
            //指定加密算法
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //加密数据
            md5.update(data);
            //处理加密结果
            result = "00000000000000000000000000000000" + new BigInteger(1, md5.digest()).toString(16);
            //返回加密结果
            result = result.substring(result.length() - 32);
        } catch (NoSuchAlgorithmException e) {
            //返回空
        }
        // If MD5 is unavailable, the initial result is returned unchanged.
        return result;
    }

    /**
     * 拼接字符，已重载
     *
     * @param delimiter 拼接间隔符号
     * @param elements  待拼接的CharSequence
     * @return 拼接结果
     */
    public static String StringJoin(String delimiter, CharSequence... elements) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence element : elements) {
            sb.append(element);
            sb.append(delimiter);
        }
        String str = sb.toString();
        // Each element is followed by the delimiter, and the trailing one is cut off: a and b with
        // "," build "a,b," and return "a,b".
        return str.substring(0, sb.length() - delimiter.length());
    }

    /**
     * 拼接字符，已重载
     *
     * @param delimiter 拼接间隔符号
     * @param elements  待拼接的Iterable
     * @return 拼接结果
     */
    public static String StringJoin(String delimiter, Iterable<? extends CharSequence> elements) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence element : elements) {
            sb.append(element);
            sb.append(delimiter);
        }
        String str = sb.toString();
        // Same trimming as the varargs overload, for any Iterable such as the list built in xSign.
        return str.substring(0, sb.length() - delimiter.length());
    }


}
