package com.aldelin.volunteer.hexi.api;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature added by JsonRequest. The rule, which the server checks the same way:
 * <ul>
 * <li>string parameters (GET query, or a POST body without object parameters): the parameters in
 * key order (the TreeMap order, which includes the default appKey) joined as
 * "k1=v1&amp;k2=v2&amp;...", without URL encoding; the signature is the lower-case hex MD5 of
 * the UTF-8 bytes of that text. For a GET that text is the query string just as sent, before
 * "&amp;sign=". In a POST body the signature is the "sign" field, left out of the text.</li>
 * <li>a POST body with object parameters: the lower-case hex MD5 of the UTF-8 bytes of the JSON
 * text of the body, exactly as it is sent; it travels in the "sign" header.</li>
 * </ul>
 */
public class HttpSign {

    private static final String CHARSET = "UTF-8";

    public static String sign(JSONObject obj) throws IOException {
        return md5Hex(obj.toString());
    }

    public static String sign(TreeMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return md5Hex(sb.toString());
    }

    private static String md5Hex(String text) throws IOException {
        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(text.getBytes(CHARSET));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int v = b & 0xff;
            if (v < 0x10) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(v));
        }
        return hex.toString();
    }
}
