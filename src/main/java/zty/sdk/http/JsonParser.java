/*
 * ResponseParser that turns the response text into an instance of the class given at construction,
 * using fastjson's JSON.parseObject.
 */
package zty.sdk.http;

import com.alibaba.fastjson.JSON;

/**
 * 用fastjson把响应解析为给定的类
 */
public class JsonParser<T> implements ResponseParser<T> {
    private Class<T> clazz;

    public JsonParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T getResponse(String response) {
        return JSON.parseObject(response, clazz);
    }
}
