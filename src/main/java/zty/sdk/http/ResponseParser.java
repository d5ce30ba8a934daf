/*
 * Turns raw response text into a result object of type T.
 */
package zty.sdk.http;

/**
 * 把响应文本解析为结果对象
 */
public interface ResponseParser<T> {
    T getResponse(String response);
}
