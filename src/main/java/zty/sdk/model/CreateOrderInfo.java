/*
 * Bean filled from the order-creation response, with result, sign, publicKey, product_id and
 * pay_no all as strings. fastjson matches JSON keys through the setter names, so setProduct_id and
 * setPay_no read the snake_case keys product_id and pay_no; renaming them changes which response
 * keys are read.
 */
package zty.sdk.model;

/**
 * 下单接口返回的订单
 */
public class CreateOrderInfo {
    private String result;
    private String sign;
    private String publicKey;
    private String product_id;
    private String pay_no;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getPay_no() {
        return pay_no;
    }

    public void setPay_no(String pay_no) {
        this.pay_no = pay_no;
    }
}
