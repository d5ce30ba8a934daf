package zty.sdk.model;

/**
 * 支付方式请求的响应
 */
public class PayPreMessage {
}
